// Stand-in for the app's server: one call of a server function as the app's HttpRequest sends it: a JSON body
// (types 1, 2) or multipart parts file0..fileN (type 3); the token header names the account.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {
	/** One uploaded multipart part. */
	public static class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final StubServer server;
	public final Store store;
	/** All query parameters (fun, os, v, and any the fun name carries, like "&id=p3img"). */
	public final Map<String, String> query;
	/** The JSON body; empty when there was none or it was not a JSON object. */
	public final JSONObject body;
	public final List<Upload> files = new ArrayList<Upload>();
	/** The token header and the account it belongs to (null if none or unknown). */
	public final String token;
	public final Store.Account account;

	Call(StubServer server, Map<String, String> query, JSONObject body, String token, Store.Account account) {
		this.server = server;
		this.store = server.getStore();
		this.query = query;
		this.body = body;
		this.token = token;
		this.account = account;
	}

	public String str(String key) {
		return body.optString(key).trim();
	}

	public JSONObject ok() throws JSONException {
		return reply(1, "");
	}

	public JSONObject fail(int code, String message) throws JSONException {
		return reply(code, message);
	}

	static JSONObject reply(int code, String message) throws JSONException {
		return new JSONObject().put("result_code", code).put("message", message);
	}
}
