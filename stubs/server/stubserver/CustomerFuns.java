// Stand-in for the app's server: the user's customers. Funs editUserCus, ImpCusAgent, createCusHome (customer list
// and home pages), editHLYCus, delHLYCus, ImpHLYCus (HLY customers) and the customer home page P/UserMain2.aspx.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerFuns {

	static void install(StubServer s) {
		// {id (edit only), name, tel, desc[, cusType]} -> the stored customer as "cus"
		s.fun("editUserCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject cus = edited(c, Store.CUSTOMERS);
				if (cus.has("message")) {
					return cus;
				}
				cus.put("desc", c.str("desc"));
				if (c.body.has("cusType")) {
					cus.put("cusType", c.body.optInt("cusType"));
				}
				return c.ok().put("cus", c.store.addCustomer(c.account, cus));
			}
		});
		// {cusArr:[{name, tel, type}]} -> adds the new numbers, answers the whole list as "list"
		s.fun("ImpCusAgent", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject r = importAll(c, Store.CUSTOMERS);
				return r != null ? r : c.ok().put("list", c.store.array(c.account, Store.CUSTOMERS));
			}
		});
		// {cusID, ids:[article id, ...]} -> the customer's home page holds these articles
		s.fun("createCusHome", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject cus = c.store.find(c.account, Store.CUSTOMERS, c.body.optLong("cusID"));
				JSONArray ids = c.body.optJSONArray("ids");
				if (cus == null) {
					return c.fail(0, "客户不存在");
				}
				if (ids == null || ids.length() < 2) {
					return c.fail(0, "至少要选择2篇文章");
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < ids.length(); i++) {
					if (c.store.find(c.account, Store.ARTICLES, ids.optLong(i)) == null) {
						return c.fail(0, "文章不存在：" + ids.opt(i));
					}
					sb.append(i > 0 ? "," : "").append(ids.optLong(i));
				}
				JSONObject home = new JSONObject(cus.toString()).put("articleIds", sb.toString())
						.put("homePage", "P/UserMain2.aspx?u=" + c.account.uid + "&c=" + cus.getLong("id"));
				c.store.addCustomer(c.account, home);
				return c.ok();
			}
		});
		// {id (edit only), name, tel} -> the stored HLY customer as "cus"
		s.fun("editHLYCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject cus = edited(c, Store.HLY_CUSTOMERS);
				return cus.has("message") ? cus : c.ok().put("cus", c.store.addHlyCustomer(c.account, cus));
			}
		});
		// {id} -> removes the HLY customer
		s.fun("delHLYCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return c.store.remove(c.account, Store.HLY_CUSTOMERS, c.body.optLong("id")) ? c.ok()
						: c.fail(0, "客户不存在");
			}
		});
		// {cusArr:[{name, tel}]} -> adds the new numbers, answers the whole list as "HLYCusList"
		s.fun("ImpHLYCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject r = importAll(c, Store.HLY_CUSTOMERS);
				return r != null ? r : c.ok().put("HLYCusList", c.store.array(c.account, Store.HLY_CUSTOMERS));
			}
		});
		s.page("P/UserMain2.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return cusHome(r);
			}
		});
	}

	/** A copy of the customer named by "id" (new when absent) with name and tel, or a failure reply. */
	static JSONObject edited(Call c, String kind) throws Exception {
		String why = refusal(c.str("name"), c.str("tel"));
		if (why != null) {
			return c.fail(0, why);
		}
		JSONObject cus = new JSONObject();
		long id = c.body.optLong("id");
		if (id > 0) {
			JSONObject old = c.store.find(c.account, kind, id);
			if (old == null) {
				return c.fail(0, "客户不存在");
			}
			cus = new JSONObject(old.toString());
		}
		return cus.put("name", c.str("name")).put("tel", c.str("tel"));
	}

	static String refusal(String name, String tel) {
		if (name.length() == 0) {
			return "请填写客户姓名";
		}
		return tel.matches("\\d{11}") ? null : "手机号应为11位数字：" + tel;
	}

	/** Adds each entry of cusArr whose phone is not stored yet; a failure reply if none was sent. */
	static JSONObject importAll(Call c, String kind) throws Exception {
		JSONArray arr = c.body.optJSONArray("cusArr");
		if (arr == null || arr.length() == 0) {
			return c.fail(0, "没有选择要导入的客户");
		}
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			String name = o.optString("name").trim();
			String tel = o.optString("tel").trim();
			String why = refusal(name, tel);
			if (why != null) {
				return c.fail(0, why);
			}
			boolean known = false;
			for (JSONObject e : c.account.list(kind)) {
				known |= tel.equals(e.optString("tel"));
			}
			if (!known) {
				c.store.add(c.account, kind, new JSONObject().put("name", name).put("tel", tel));
			}
		}
		return null;
	}

	/** P/UserMain2.aspx?u=<agent uid>&c=<customer id>: the agent's articles chosen for this customer. */
	static String cusHome(WebRequest r) throws Exception {
		String u = r.param("u");
		String cid = r.param("c");
		Store.Account a = u.matches("\\d{1,18}") ? r.store.findByUid(Long.parseLong(u)) : null;
		JSONObject cus = a == null || !cid.matches("\\d{1,18}") ? null
				: r.store.find(a, Store.CUSTOMERS, Long.parseLong(cid));
		if (cus == null) {
			return StubServer.html("页面不存在", "<p>没有这位客户。</p>");
		}
		String title = cus.optString("name") + "的专属首页";
		if (cus.optString("homePage").length() == 0) {
			return StubServer.html(title, "<p>" + StubServer.esc(a.uName()) + " 还没有为您定制首页。</p>");
		}
		StringBuilder sb = new StringBuilder("<p>您的保险顾问：" + StubServer.esc(a.uName()) + "</p><ul>");
		for (String id : cus.optString("articleIds").split(",")) {
			JSONObject art = id.matches("\\d{1,18}") ? r.store.find(a, Store.ARTICLES, Long.parseLong(id)) : null;
			if (art != null) {
				sb.append("<li><a href=\"/p/InfoShow.aspx?u=").append(a.uid).append("&amp;id=").append(id).append("\">")
						.append(StubServer.esc(art.optString("title"))).append("</a><br>")
						.append(StubServer.esc(art.optString("description"))).append("</li>");
			}
		}
		return StubServer.html(title, sb.append("</ul>").toString());
	}
}
