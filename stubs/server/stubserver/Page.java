// Stand-in for the app's server: one web page the app opens (a path under the base URL, e.g. "U/Register.aspx"),
// registered with StubServer.page.
package stubserver;

public interface Page {
	/** The page's HTML (see StubServer.html for a plain frame). */
	String serve(WebRequest request) throws Exception;
}
