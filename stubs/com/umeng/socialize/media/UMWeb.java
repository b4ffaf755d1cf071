/*
 * Stand-in for the Umeng share SDK's UMWeb (com.umeng.socialize.media), which no public Maven
 * repository serves. Our own code, written from the app's callers: a link card (address, title,
 * description, thumbnail).
 */
package com.umeng.socialize.media;

public class UMWeb {
	final String url;
	String title = "";
	String description = "";
	UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	/** sets the title */
	public void setTitle(String title) {
		this.title = title;
	}

	/** sets the description */
	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public String toUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
