// Stand-in for the app's server (which cannot be had), on the JDK's own HTTP server. It answers the server
// functions at Svr/Svr.ashx, Svr/SvrToken.ashx, Svr/SvrFile.ashx and Svr/SvrByte.ashx (?fun=NAME) with JSON
// {result_code, message, ...} computed from the Store, and serves the web pages the app opens and stored files.
// Each area registers its funs and pages in its own class (AccountFuns, SyncFuns, ...; see start()).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	/** Endpoint paths by HttpRequest type (index 1..4). */
	static final String[] ENDPOINTS = {null, "svr/svr.ashx", "svr/svrtoken.ashx", "svr/svrfile.ashx", "svr/svrbyte.ashx"};
	static final String UTF8 = "UTF-8";

	private final HttpServer http;
	private final Store store;
	private final Map<String, Fun> funs = new HashMap<String, Fun>();
	private final Map<String, Fun> openFuns = new HashMap<String, Fun>();
	private final Map<String, Page> pages = new HashMap<String, Page>();

	/** Starts a server on the port (0 = any free port) with a new Store, kept in the file named by the system
	 *  property "stubserver.store" if it is set. */
	public static StubServer start(int port) throws IOException {
		String file = System.getProperty("stubserver.store");
		return start(port, new Store(file == null || file.length() == 0 ? null : new File(file)));
	}

	public static StubServer start(int port, Store store) throws IOException {
		StubServer s = new StubServer(port, store);
		AccountFuns.install(s);
		SyncFuns.install(s);
		ProfileFuns.install(s);
		ArticleEditFuns.install(s);
		PayFuns.install(s);
		CustomerFuns.install(s);
		ArticleShowFuns.install(s);
		s.http.start();
		return s;
	}

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					answer(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					String err = String.valueOf(t).replaceAll("[^\\x20-\\x7e]", "?");
					ex.getResponseHeaders().set("_err_", err);
					send(ex, 500, "text/plain; charset=utf-8", err.getBytes(UTF8));
				} finally {
					ex.close();
				}
			}
		});
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a fun that needs a valid token (SvrToken/SvrFile/SvrByte); without one it answers 700. */
	public void fun(String name, Fun f) {
		funs.put(name.toLowerCase(), f);
	}

	/** Registers a fun that needs no token (type 1, Svr.ashx); it works on every endpoint. */
	public void openFun(String name, Fun f) {
		openFuns.put(name.toLowerCase(), f);
	}

	/** Registers a web page by its path under the base URL (case is ignored, e.g. "p/InfoShow.aspx"). */
	public void page(String path, Page p) {
		pages.put(Store.normalize(path).toLowerCase(), p);
	}

	void answer(HttpExchange ex) throws Exception {
		// From the raw text: the app's image URLs have "//upFile/..." after the host, which URI reads as a host
		String uri = ex.getRequestURI().toString();
		int q = uri.indexOf('?');
		String path = Store.normalize(URLDecoder.decode((q < 0 ? uri : uri.substring(0, q)).replace("+", "%2B"), UTF8));
		Map<String, String> query = parseForm(q < 0 ? null : uri.substring(q + 1));
		byte[] raw = readAll(ex.getRequestBody());
		String token = ex.getRequestHeaders().getFirst("token");
		int type = 0;
		for (int i = 1; i < ENDPOINTS.length; i++) {
			if (ENDPOINTS[i].equals(path.toLowerCase())) {
				type = i;
			}
		}
		if (type > 0) {
			JSONObject reply = callFun(ex, type, query, raw, token);
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
		} else {
			servePage(ex, path, query, raw);
		}
		store.save();
	}

	JSONObject callFun(HttpExchange ex, int type, Map<String, String> query, byte[] raw, String token)
			throws Exception {
		String name = query.containsKey("fun") ? query.get("fun") : "";
		Fun open = openFuns.get(name.toLowerCase());
		Fun f = open != null ? open : funs.get(name.toLowerCase());
		if (f == null) {
			return Call.reply(0, "unknown fun: " + name);
		}
		Store.Account account = type == 1 ? null : store.byToken(token);
		if (open == null && account == null) {
			return Call.reply(700, "身份验证失效，请重新登录！");
		}
		JSONObject body = new JSONObject();
		String text = new String(raw, UTF8).trim();
		if (type != 3 && text.startsWith("{")) {
			body = new JSONObject(text);
		}
		Call call = new Call(this, query, body, token, account);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = ct == null ? null : Pattern.compile("boundary=(.+)$").matcher(ct);
		if (m != null && ct.toLowerCase().startsWith("multipart/") && m.find()) {
			parseMultipart(raw, m.group(1).trim(), call.files);
		}
		return f.call(call);
	}

	void servePage(HttpExchange ex, String path, Map<String, String> query, byte[] raw) throws Exception {
		Page p = pages.get(path.toLowerCase());
		if (p != null) {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form = ct != null && ct.startsWith("application/x-www-form-urlencoded")
					? parseForm(new String(raw, UTF8)) : new HashMap<String, String>();
			String token = cookie(ex.getRequestHeaders().getFirst("Cookie"), "token");
			WebRequest r = new WebRequest(this, ex.getRequestMethod(), query, form, store.byToken(token));
			send(ex, 200, "text/html; charset=utf-8", p.serve(r).getBytes(UTF8));
			return;
		}
		byte[] data = store.getFile(path);
		if (data != null) {
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, 200, type == null ? "application/octet-stream" : type, data);
			return;
		}
		send(ex, 404, "text/html; charset=utf-8", html("页面不存在", "<p>没有这个页面：" + esc(path) + "</p>").getBytes(UTF8));
	}

	// ---- helpers ----

	static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Parses "a=1&b=x%20y" (UTF-8 escapes) into a map; null gives an empty map. */
	static Map<String, String> parseForm(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null) {
			return m;
		}
		for (String pair : s.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8);
				m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
			}
		}
		return m;
	}

	static String cookie(String header, String name) {
		if (header != null) {
			for (String c : header.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
					return c.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/** Splits a multipart body as HttpRequest writes it ("--" boundary CRLF, headers, CRLF CRLF, data, CRLF). */
	static void parseMultipart(byte[] body, String boundary, List<Call.Upload> out) throws IOException {
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		byte[] next = ("\r\n--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			byte[] data = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			out.add(new Call.Upload(attr(head, "filename"), data));
			pos = end + 2;
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : "";
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i + b.length <= a.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A plain page: the title (escaped here) and the body HTML as given. */
	public static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	/** Runs the server by hand: port from args[0] (default 8090); prints the base URL and keeps running. */
	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println(s.getBaseUrl());
		Thread.currentThread().join();
	}
}
