/*
 * Stand-in for the Umeng share SDK's SnsPlatform (com.umeng.socialize.shareboard), which no public
 * Maven repository serves. Our own code, written from the app's callers: one entry of the share
 * board. The app reads the entry's keyword from the field mKeyword.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	/** the keyword: the platform's name in lower case, or the keyword given to addButton */
	public String mKeyword;
	/** the text on the board */
	public String showWord;
	/** the drawable shown beside the text, 0 = none */
	public int icon;

	public SnsPlatform(String keyword, String showWord, int icon) {
		this.mKeyword = keyword;
		this.showWord = showWord;
		this.icon = icon;
	}
}
