// Stand-in for the app's server (which cannot be had): the data it holds. Accounts with their profile and
// per-account lists, login tokens, stored files and the current app release; in memory, optionally kept in the
// JSON file named by the system property "stubserver.store".
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
	/** Names of the per-account lists. */
	public static final String ARTICLES = "articles";
	public static final String TEMPLATES = "templates";
	public static final String CUSTOMERS = "customers";
	public static final String HLY_CUSTOMERS = "hlyCustomers";

	/** The profile fields the app copies with UserStore.saveAll (besides uid, tel, periodOfUse, token, loginKey). */
	public static final String[] PROFILE_INTS = {"headImg", "WXQRCodeInd", "bannerImg", "isHLYAgent", "authStatus",
			"agentLevel", "closeCard", "openLeaveMsg", "openHomePage", "openReadMe", "switchPicCount", "myBalance", "myHLYcoins"};
	public static final String[] PROFILE_STRINGS = {"myHonor", "videoUrl", "PushTags", "uName", "desc",
			"switchPicName", "userArtADType", "userArtType", "province", "city", "coName"};

	public static class Account {
		public long uid;
		public String tel = "";
		public String pwd = "";
		public Date created = new Date();
		/** Paid up to this moment; a never-paid account's lies in 1970, which the app reads as not bought. */
		public Date periodOfUse = new Date(0);
		public String loginKey = "";
		public String pushKey = "";
		public String systemType = "";
		/** uid of the user whose invite link (U/Register.aspx?u=) was used, 0 if none. */
		public long inviter;
		/** Profile fields (PROFILE_INTS, PROFILE_STRINGS) and any other field later funs keep. */
		public JSONObject profile = new JSONObject();
		final Map<String, List<JSONObject>> lists = new LinkedHashMap<String, List<JSONObject>>();

		public synchronized List<JSONObject> list(String kind) {
			List<JSONObject> l = lists.get(kind);
			if (l == null) {
				l = new ArrayList<JSONObject>();
				lists.put(kind, l);
			}
			return l;
		}

		public String uName() {
			return profile.optString("uName");
		}
	}

	final List<Account> accounts = new ArrayList<Account>();
	final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	long nextUid = 10001;
	long nextId = 10001;
	/** The released app version and its download URL, as getAllInfo reports them (0 / "" = none). */
	public int apkVer;
	public String apkUrl = "";
	private final File file;

	public Store(File file) {
		this.file = file;
		if (file != null && file.exists()) {
			load();
		}
	}

	public static String formatDate(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static Date parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	// ---- accounts ----

	/** Why an account with these fields cannot be made, or null if it can. */
	public synchronized String refusal(String tel, String pwd, String uName) {
		if (empty(tel) || empty(pwd) || empty(uName)) {
			return "手机号、姓名和密码都不能为空";
		}
		if (findByTel(tel.trim()) != null) {
			return "手机号 " + tel.trim() + " 已注册";
		}
		return null;
	}

	/** Creates an account; throws IllegalArgumentException with the refusal message if it cannot. */
	public synchronized Account createAccount(String tel, String pwd, String uName) {
		String why = refusal(tel, pwd, uName);
		if (why != null) {
			throw new IllegalArgumentException(why);
		}
		Account a = new Account();
		a.uid = nextUid++;
		a.tel = tel.trim();
		a.pwd = pwd;
		try {
			for (String f : PROFILE_INTS) {
				a.profile.put(f, 0);
			}
			for (String f : PROFILE_STRINGS) {
				a.profile.put(f, "");
			}
			a.profile.put("switchPicCount", 2);
			a.profile.put("uName", uName.trim());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		accounts.add(a);
		return a;
	}

	static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public synchronized Account findByTel(String tel) {
		for (Account a : accounts) {
			if (a.tel.equals(tel)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account findByUid(long uid) {
		for (Account a : accounts) {
			if (a.uid == uid) {
				return a;
			}
		}
		return null;
	}

	/** A new token for the account (older tokens stay valid). */
	public synchronized String newToken(Account a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a.uid);
		return t;
	}

	/** The account a token belongs to, or null for an unknown or dropped token. */
	public synchronized Account byToken(String token) {
		Long uid = token == null ? null : tokens.get(token);
		return uid == null ? null : findByUid(uid);
	}

	/** Drops all tokens of the account (they then answer 700). */
	public synchronized void dropTokens(Account a) {
		for (Iterator<Long> it = tokens.values().iterator(); it.hasNext(); ) {
			if (it.next() == a.uid) {
				it.remove();
			}
		}
	}

	/** A new login key: the older key no longer gets tokens. */
	public synchronized String newLoginKey(Account a) {
		a.loginKey = UUID.randomUUID().toString().replace("-", "");
		return a.loginKey;
	}

	/** The profile as UserStore.saveAll reads it, with the token the caller uses. */
	public synchronized JSONObject profile(Account a, String token) throws JSONException {
		JSONObject p = new JSONObject();
		for (String f : PROFILE_INTS) {
			p.put(f, a.profile.optInt(f));
		}
		for (String f : PROFILE_STRINGS) {
			p.put(f, a.profile.optString(f));
		}
		p.put("uid", a.uid);
		p.put("tel", a.tel);
		p.put("periodOfUse", formatDate(a.periodOfUse));
		p.put("loginKey", a.loginKey);
		p.put("token", token == null ? "" : token);
		return p;
	}

	// ---- per-account lists ----

	/**
	 * Stores a copy of item in the account's list of that kind: a missing or 0 "id" gets a new one, and the
	 * kind's default fields are filled in where missing. Returns the stored object.
	 */
	public synchronized JSONObject add(Account a, String kind, JSONObject item) {
		try {
			JSONObject o = item == null ? new JSONObject() : new JSONObject(item.toString());
			if (o.optLong("id") <= 0) {
				o.put("id", nextId++);
			}
			JSONObject d = defaults(a, kind);
			for (Iterator<String> it = d.keys(); it.hasNext(); ) {
				String k = it.next();
				if (!o.has(k)) {
					o.put(k, d.get(k));
				}
			}
			List<JSONObject> l = a.list(kind);
			JSONObject old = find(a, kind, o.getLong("id"));
			if (old != null) {
				l.set(l.indexOf(old), o);
			} else {
				l.add(o);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized JSONObject find(Account a, String kind, long id) {
		for (JSONObject o : a.list(kind)) {
			if (o.optLong("id") == id) {
				return o;
			}
		}
		return null;
	}

	public synchronized boolean remove(Account a, String kind, long id) {
		JSONObject o = find(a, kind, id);
		return o != null && a.list(kind).remove(o);
	}

	public synchronized JSONArray array(Account a, String kind) {
		return new JSONArray(a.list(kind));
	}

	/** Fields every stored item of a kind carries (the names the app's entities read). */
	JSONObject defaults(Account a, String kind) throws JSONException {
		JSONObject d = new JSONObject();
		String now = formatDate(new Date());
		if (ARTICLES.equals(kind)) {
			for (String k : new String[]{"title", "description", "imagePath", "source", "videoUrl", "html", "content"}) {
				d.put(k, "");
			}
			for (String k : new String[]{"videoFlag", "isRecommend", "articleCategory", "insInfoCategory",
					"treasureCategory", "crowdCategory", "insTypeCategory", "originId", "state", "type", "sort01"}) {
				d.put(k, 0);
			}
			d.put("userId", a.uid);
			d.put("createTime", now);
		} else if (TEMPLATES.equals(kind)) {
			d.put("title", "").put("description", "").put("imagePath", "").put("sort01", 0);
		} else if (CUSTOMERS.equals(kind)) {
			d.put("name", "").put("nickName", "").put("tel", "").put("desc", "").put("cusType", 1).put("uid", 0)
					.put("headImg", 0).put("homePage", "").put("articleIds", "");
		} else if (HLY_CUSTOMERS.equals(kind)) {
			d.put("name", "").put("tel", "").put("createTime", now).put("userId", 0).put("headType", 0)
					.put("cusType", 1);
		}
		return d;
	}

	public synchronized JSONObject addArticle(Account a, JSONObject article) {
		return add(a, ARTICLES, article);
	}

	public synchronized JSONObject addTemplate(Account a, JSONObject template) {
		return add(a, TEMPLATES, template);
	}

	public synchronized JSONObject addCustomer(Account a, JSONObject customer) {
		return add(a, CUSTOMERS, customer);
	}

	public synchronized JSONObject addHlyCustomer(Account a, JSONObject customer) {
		return add(a, HLY_CUSTOMERS, customer);
	}

	// ---- files (uploaded images and the like), by path under the base URL ----

	public synchronized void putFile(String path, byte[] data) {
		files.put(normalize(path), data);
	}

	public synchronized byte[] getFile(String path) {
		return files.get(normalize(path));
	}

	static String normalize(String path) {
		return path.replaceAll("/+", "/").replaceAll("^/", "");
	}

	// ---- the JSON file ----

	public synchronized void save() {
		if (file == null) {
			return;
		}
		try {
			JSONObject root = new JSONObject();
			root.put("nextUid", nextUid).put("nextId", nextId).put("apkVer", apkVer).put("apkUrl", apkUrl);
			JSONArray accs = new JSONArray();
			for (Account a : accounts) {
				JSONObject o = new JSONObject();
				o.put("uid", a.uid).put("tel", a.tel).put("pwd", a.pwd).put("created", formatDate(a.created))
						.put("periodOfUse", formatDate(a.periodOfUse)).put("loginKey", a.loginKey)
						.put("pushKey", a.pushKey).put("systemType", a.systemType).put("inviter", a.inviter)
						.put("profile", a.profile);
				JSONObject lists = new JSONObject();
				for (Map.Entry<String, List<JSONObject>> e : a.lists.entrySet()) {
					lists.put(e.getKey(), new JSONArray(e.getValue()));
				}
				accs.put(o.put("lists", lists));
			}
			root.put("accounts", accs);
			root.put("tokens", new JSONObject(tokens));
			JSONObject fs = new JSONObject();
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				fs.put(e.getKey(), Base64.getEncoder().encodeToString(e.getValue()));
			}
			root.put("files", fs);
			File tmp = new File(file.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(root.toString(1).getBytes("UTF-8"));
			out.close();
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot replace " + file);
			}
		} catch (Exception e) {
			throw new IllegalStateException("saving " + file + ": " + e, e);
		}
	}

	private void load() {
		try {
			InputStream in = new FileInputStream(file);
			JSONObject root = new JSONObject(new String(StubServer.readAll(in), "UTF-8"));
			in.close();
			nextUid = root.optLong("nextUid", nextUid);
			nextId = root.optLong("nextId", nextId);
			apkVer = root.optInt("apkVer");
			apkUrl = root.optString("apkUrl");
			JSONArray accs = root.optJSONArray("accounts");
			for (int i = 0; accs != null && i < accs.length(); i++) {
				JSONObject o = accs.getJSONObject(i);
				Account a = new Account();
				a.uid = o.getLong("uid");
				a.tel = o.optString("tel");
				a.pwd = o.optString("pwd");
				a.created = parseDate(o.optString("created"));
				a.periodOfUse = parseDate(o.optString("periodOfUse"));
				a.loginKey = o.optString("loginKey");
				a.pushKey = o.optString("pushKey");
				a.systemType = o.optString("systemType");
				a.inviter = o.optLong("inviter");
				a.profile = o.optJSONObject("profile") != null ? o.getJSONObject("profile") : new JSONObject();
				JSONObject lists = o.optJSONObject("lists");
				for (Iterator<String> it = lists == null ? null : lists.keys(); it != null && it.hasNext(); ) {
					String kind = it.next();
					JSONArray arr = lists.getJSONArray(kind);
					for (int k = 0; k < arr.length(); k++) {
						a.list(kind).add(arr.getJSONObject(k));
					}
				}
				accounts.add(a);
			}
			JSONObject ts = root.optJSONObject("tokens");
			for (Iterator<String> it = ts == null ? null : ts.keys(); it != null && it.hasNext(); ) {
				String t = it.next();
				tokens.put(t, ts.getLong(t));
			}
			JSONObject fs = root.optJSONObject("files");
			for (Iterator<String> it = fs == null ? null : fs.keys(); it != null && it.hasNext(); ) {
				String p = it.next();
				files.put(p, Base64.getDecoder().decode(fs.getString(p)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("loading " + file + ": " + e, e);
		}
	}
}
