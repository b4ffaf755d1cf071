// Stand-in for the app's server: one request for a web page (GET, or POST of a plain form); the app's WebViews
// send the cookie token=<t>, which names the account.
package stubserver;

import java.util.Map;

public class WebRequest {
	public final StubServer server;
	public final Store store;
	public final String method;
	public final Map<String, String> query;
	/** Fields of a posted form (application/x-www-form-urlencoded); empty for GET. */
	public final Map<String, String> form;
	public final Store.Account account;

	WebRequest(StubServer server, String method, Map<String, String> query, Map<String, String> form,
			Store.Account account) {
		this.server = server;
		this.store = server.getStore();
		this.method = method;
		this.query = query;
		this.form = form;
		this.account = account;
	}

	/** A form field, else a query parameter, else "" (trimmed). */
	public String param(String key) {
		String v = form.get(key);
		if (v == null) {
			v = query.get(key);
		}
		return v == null ? "" : v.trim();
	}

	public boolean isPost() {
		return "POST".equalsIgnoreCase(method);
	}
}
