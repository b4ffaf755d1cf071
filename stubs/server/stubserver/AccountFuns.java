// Stand-in for the app's server: accounts. Funs login, getTokenByKey, setPushKey and the invite page
// U/Register.aspx (a plain form: phone, name, password).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AccountFuns {

	static void install(StubServer s) {
		// {tel, pwd, SystemType} -> a fresh token, the login key and the profile
		s.openFun("login", new Fun() {
			public JSONObject call(Call c) throws Exception {
				Store.Account a = c.store.findByTel(c.str("tel"));
				if (a == null || c.str("pwd").length() == 0 || !a.pwd.equals(c.str("pwd"))) {
					return c.fail(0, "手机号或密码错误");
				}
				a.systemType = c.str("SystemType");
				if (a.loginKey.length() == 0) {
					c.store.newLoginKey(a);
				}
				return withProfile(c.ok(), c.store, a, c.store.newToken(a));
			}
		});
		// {tel, key, SystemType} -> a fresh token and the profile; a wrong key answers 123321
		s.openFun("getTokenByKey", new Fun() {
			public JSONObject call(Call c) throws Exception {
				Store.Account a = c.store.findByTel(c.str("tel"));
				if (a == null || a.loginKey.length() == 0 || !a.loginKey.equals(c.str("key"))) {
					return c.fail(123321, "登录已失效，请重新登录");
				}
				return withProfile(c.ok(), c.store, a, c.store.newToken(a));
			}
		});
		// {pushKey, SystemType} -> stores the push channel id of the account
		s.fun("setPushKey", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("pushKey").length() == 0) {
					return c.fail(0, "pushKey为空");
				}
				c.account.pushKey = c.str("pushKey");
				c.account.systemType = c.str("SystemType");
				return c.ok();
			}
		});
		s.page("U/Register.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return register(r);
			}
		});
	}

	/** Adds the profile fields (as UserStore.saveAll reads them, with this token) to a reply. */
	public static JSONObject withProfile(JSONObject reply, Store store, Store.Account a, String token)
			throws JSONException {
		JSONObject p = store.profile(a, token);
		for (Iterator<String> it = p.keys(); it.hasNext(); ) {
			String k = it.next();
			reply.put(k, p.get(k));
		}
		return reply;
	}

	/** U/Register.aspx[?u=<inviter uid>]: GET shows the form, POST creates the account. */
	static String register(WebRequest r) {
		String u = r.param("u");
		Store.Account inviter = u.matches("\\d{1,18}") ? r.store.findByUid(Long.parseLong(u)) : null;
		String note = "";
		if (r.isPost()) {
			String why = r.store.refusal(r.param("tel"), r.param("pwd"), r.param("uName"));
			if (why == null) {
				Store.Account a = r.store.createAccount(r.param("tel"), r.param("pwd"), r.param("uName"));
				a.inviter = inviter == null ? 0 : inviter.uid;
				return StubServer.html("注册成功", "<p>手机号 " + StubServer.esc(a.tel) + "（" + StubServer.esc(a.uName())
						+ "）的账号已开通，请在 App 中用手机号和密码登录。</p>");
			}
			note = "<p style=\"color:#c00\">未能注册：" + StubServer.esc(why) + "</p>";
		}
		String invite = inviter == null ? "" : "<p>邀请人：" + StubServer.esc(inviter.uName()) + "</p>";
		return StubServer.html("注册账号", invite + note
				+ "<form method=\"post\" action=\"Register.aspx" + (u.length() > 0 ? "?u=" + StubServer.esc(u) : "")
				+ "\" accept-charset=\"UTF-8\">"
				+ "<p>手机号 <input name=\"tel\" type=\"tel\" value=\"" + StubServer.esc(r.param("tel")) + "\"></p>"
				+ "<p>姓名 <input name=\"uName\" value=\"" + StubServer.esc(r.param("uName")) + "\"></p>"
				+ "<p>密码 <input name=\"pwd\" type=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"注册\"></p></form>");
	}
}
