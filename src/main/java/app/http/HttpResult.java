/*
 * Carries one call's outcome: parsed JSON, numeric code, message and detail text.
 */
package app.http;

public class HttpResult {
	public SafeJsonObject data = null;
	public int code = 0;
	public String message = "";
	public String detail = "";
}
