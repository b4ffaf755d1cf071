// Stand-in for the app's server: VIP membership and payment. Funs pay, payForOther, getPayLog, getPayForOtherLog;
// pages wx/BuyHLY.aspx, wx/PayForOther.aspx, wx/BuyRecord.aspx, wx/PayFeeList.aspx and wx/PayNotify.aspx, the
// address the payment provider (the PayTask stand-in) reports a paid order to. The server prices every order itself;
// an order string names the order, its sign and the notify address. Only a reported payment extends periodOfUse or
// adds coins or balance; paying for another (payForOther) spends coins or balance so bought.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PayFuns {
	/** Per-account list of the account's orders and pay-for-other records (field kind, see below). */
	static final String ORDERS = "payOrders";
	/** Kinds: VIP for oneself, coins, agent top-up; VIP for another by Alipay, by coins, by the agent balance. */
	static final List<String> OWN = Arrays.asList("buy1", "LYB", "agent");
	static final List<String> FOR_OTHER = Arrays.asList("other", "otherCoins", "otherAgent");
	/** The products (getAllInfo prdList): id, name, description, price (yuan; coins when paid with coins),
	 *  originalPrice, days of VIP. */
	static final Object[][] PRODUCTS = {
			{1, "VIP会员一个月", "31天内使用全部功能", 30, 30, 31},
			{2, "VIP会员半年", "183天内使用全部功能", 150, 180, 183},
			{3, "VIP会员一年", "366天内使用全部功能", 260, 360, 366}};
	/** The coin packages (payLYBSelectAct payType 1..4): yuan paid, coins received. */
	static final int[][] COIN_PACKS = {{5000, 10000}, {9000, 20000}, {20000, 50000}, {35000, 100000}};
	static final long DAY = 24 * 3600 * 1000L;

	static void install(final StubServer s) {
		// {type:"buy1", prdID} | {type:"LYB", payType} | {payAmount} -> a new unpaid order, its order string as sign
		s.fun("pay", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject o;
				if ("LYB".equals(c.str("type"))) {
					int t = num(c.str("payType"));
					if (t < 1 || t > COIN_PACKS.length) {
						return c.fail(0, "没有这个套餐");
					}
					o = order("LYB", "购买鲤鱼币" + COIN_PACKS[t - 1][1] + "个", COIN_PACKS[t - 1][0])
							.put("coins", COIN_PACKS[t - 1][1]);
				} else if ("buy1".equals(c.str("type"))) {
					JSONObject p = product(c.str("prdID"));
					if (p == null) {
						return c.fail(0, "没有这个产品");
					}
					o = order("buy1", p.getString("name"), p.getInt("price")).put("days", p.getInt("days"));
				} else {
					int amount = num(c.str("payAmount"));
					if (amount < 100) {
						return c.fail(0, "一次至少充值100元");
					}
					o = order("agent", "充值" + amount + "元", amount);
				}
				return c.ok().put("sign", orderString(s, c.account, c.store.add(c.account, ORDERS, o)));
			}
		});
		// {tel, name, type:0, prdID}: VIP for the account with that phone, paid with the caller's coins;
		// {tel, name} (agent): the first product, paid from the caller's balance
		s.fun("payForOther", new Fun() {
			public JSONObject call(Call c) throws Exception {
				boolean coins = c.body.has("prdID");
				JSONObject p = coins ? product(c.str("prdID")) : product("" + PRODUCTS[0][0]);
				String why = forOtherRefusal(c.store, c.str("tel"), c.str("name"), p);
				String field = coins ? "myHLYcoins" : "myBalance";
				if (why == null && c.account.profile.optInt(field) < p.getInt("price")) {
					why = coins ? "鲤鱼币不足" : "余额不足";
				}
				if (why != null) {
					return c.fail(0, why);
				}
				c.account.profile.put(field, c.account.profile.optInt(field) - p.getInt("price"));
				JSONObject o = order(coins ? "otherCoins" : "otherAgent", forOtherTitle(c.str("name"), c.str("tel"), p),
						p.getInt("price")).put("unit", coins ? "鲤鱼币" : "元").put("tel", c.str("tel"))
						.put("days", p.getInt("days"));
				paid(c.store, c.account, c.store.add(c.account, ORDERS, o));
				return c.ok().put("message", "代付成功");
			}
		});
		// {type: 1 own purchases, 2 coin purchases} -> list [{title, time, amount}]
		s.fun("getPayLog", new Fun() {
			public JSONObject call(Call c) throws Exception {
				boolean lyb = num(c.str("type")) == 2;
				return c.ok().put("list", records(c.store, c.account, lyb ? Arrays.asList("LYB")
						: Arrays.asList("buy1", "agent")));
			}
		});
		s.fun("getPayForOtherLog", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return c.ok().put("list", records(c.store, c.account, FOR_OTHER));
			}
		});
		s.page("wx/BuyHLY.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return buyPage(s, r);
			}
		});
		s.page("wx/PayForOther.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return forOtherPage(s, r);
			}
		});
		s.page("wx/BuyRecord.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				if (r.account == null) {
					return StubServer.html("购买记录", "<p>请先登录</p>");
				}
				boolean other = "2".equals(r.param("type"));
				StringBuilder b = new StringBuilder("<table>");
				JSONArray list = records(r.store, r.account, other ? FOR_OTHER : OWN);
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					b.append("<tr><td>").append(StubServer.esc(o.getString("title"))).append("</td><td>")
							.append(o.getString("time")).append("</td><td>").append(StubServer.esc(o.getString("amount")))
							.append("</td></tr>");
				}
				return StubServer.html(other ? "代付记录" : "购买记录", list.length() == 0 ? "<p>无记录</p>" : b + "</table>");
			}
		});
		s.page("wx/PayFeeList.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				StringBuilder sb = new StringBuilder("<ul>");
				JSONArray a = products();
				for (int i = 0; i < a.length(); i++) {
					JSONObject p = a.getJSONObject(i);
					sb.append("<li>").append(StubServer.esc(p.getString("name"))).append("：￥").append(p.getInt("price"))
							.append("（原价￥").append(p.getInt("originalPrice")).append("）</li>");
				}
				return StubServer.html("收费标准", sb.append("</ul>").toString());
			}
		});
		// The payment provider's report: out_trade_no, trade_status, sign (as the order string named them)
		s.page("wx/PayNotify.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				String[] no = r.param("out_trade_no").split("-");
				Store.Account a = no.length == 2 && no[0].matches("\\d{1,18}") ? r.store.findByUid(Long.parseLong(no[0]))
						: null;
				JSONObject o = a == null || !no[1].matches("\\d{1,18}") ? null
						: r.store.find(a, ORDERS, Long.parseLong(no[1]));
				if (!r.isPost() || o == null || o.optInt("paid") == 1 || !"TRADE_SUCCESS".equals(r.param("trade_status"))
						|| !o.getString("sign").equals(r.param("sign"))) {
					return "fail";
				}
				paid(r.store, a, o);
				return "success";
			}
		});
	}

	/** The product list as getAllInfo sends it (prdList). */
	public static JSONArray products() throws Exception {
		JSONArray a = new JSONArray();
		for (Object[] p : PRODUCTS) {
			a.put(new JSONObject().put("id", p[0]).put("name", p[1]).put("description", p[2]).put("price", p[3])
					.put("originalPrice", p[4]).put("days", p[5]));
		}
		return a;
	}

	static JSONObject product(String id) throws Exception {
		JSONArray a = products();
		for (int i = 0; i < a.length(); i++) {
			if (("" + a.getJSONObject(i).getInt("id")).equals(id)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	static int num(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
	}

	static JSONObject order(String kind, String title, int amount) throws Exception {
		return new JSONObject().put("kind", kind).put("title", title).put("amount", amount).put("unit", "元")
				.put("paid", 0).put("time", Store.formatDate(new Date()))
				.put("sign", UUID.randomUUID().toString().replace("-", ""));
	}

	/** Why the VIP of the user with this phone cannot be bought, or null. */
	static String forOtherRefusal(Store store, String tel, String name, JSONObject p) {
		if (!tel.matches("\\d{11}") || name.length() == 0) {
			return "请填写11位手机号和姓名";
		}
		if (p == null) {
			return "没有这个产品";
		}
		return store.findByTel(tel) == null ? "手机号 " + tel + " 尚未注册" : null;
	}

	static String forOtherTitle(String name, String tel, JSONObject p) throws Exception {
		return "为" + name + "（" + tel + "）开通" + p.getString("name");
	}

	/** The order string the PayTask stand-in takes, in the provider's key=value&amp;... form. */
	static String orderString(StubServer s, Store.Account a, JSONObject o) throws Exception {
		return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + a.uid + "-" + o.getLong("id") + "&subject="
				+ URLEncoder.encode(o.getString("title"), "UTF-8") + "&total_amount=" + o.getInt("amount") + ".00"
				+ "&notify_url=" + URLEncoder.encode(s.getBaseUrl() + "wx/PayNotify.aspx", "UTF-8")
				+ "&sign=" + o.getString("sign");
	}

	/** Marks the order paid and gives what it bought. */
	static synchronized void paid(Store store, Store.Account a, JSONObject o) throws Exception {
		o.put("paid", 1);
		String kind = o.getString("kind");
		if (kind.equals("LYB")) {
			a.profile.put("myHLYcoins", a.profile.optInt("myHLYcoins") + o.getInt("coins"));
		} else if (kind.equals("agent")) {
			a.profile.put("myBalance", a.profile.optInt("myBalance") + o.getInt("amount"));
		} else {
			Store.Account to = kind.equals("buy1") ? a : store.findByTel(o.getString("tel"));
			long from = Math.max(System.currentTimeMillis(), to.periodOfUse.getTime());
			to.periodOfUse = new Date(from + o.getInt("days") * DAY);
		}
	}

	/** The account's orders of these kinds, newest first, as PayLog reads them. */
	static JSONArray records(Store store, Store.Account a, List<String> kinds) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray all = store.array(a, ORDERS);
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject o = all.getJSONObject(i);
			if (kinds.contains(o.getString("kind"))) {
				list.put(new JSONObject().put("title", o.getString("title") + (o.getInt("paid") == 1 ? "" : "（未支付）"))
						.put("time", o.getString("time")).put("amount", o.getInt("amount") + o.getString("unit")));
			}
		}
		return list;
	}

	/** The script that hands the order to the app (syJsCmd.onJSCmd('pay', orderInfo, orderNo, price, type)). */
	static String payScript(StubServer s, Store.Account a, JSONObject o) throws Exception {
		return "<p>正在打开支付宝支付 ￥" + o.getInt("amount") + "…</p><script>syJsCmd.onJSCmd('pay','"
				+ orderString(s, a, o) + "','" + a.uid + "-" + o.getLong("id") + "','" + o.getInt("amount") + "','"
				+ o.getString("kind") + "');</script>";
	}

	static String productChoice() throws Exception {
		StringBuilder b = new StringBuilder();
		JSONArray a = products();
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			b.append("<p><label><input type=\"radio\" name=\"prdID\" value=\"").append(p.getInt("id")).append('"')
					.append(i == 0 ? " checked" : "").append("> ").append(StubServer.esc(p.getString("name")))
					.append(" ￥").append(p.getInt("price")).append("</label></p>");
		}
		return b.toString();
	}

	/** wx/BuyHLY.aspx: GET shows the period and the products, POST prdID makes the order and hands it to the app. */
	static String buyPage(StubServer s, WebRequest r) throws Exception {
		if (r.account == null) {
			return StubServer.html("购买VIP会员", "<p>请先登录</p>");
		}
		JSONObject p = product(r.param("prdID"));
		if (r.isPost() && p != null) {
			JSONObject o = order("buy1", p.getString("name"), p.getInt("price")).put("days", p.getInt("days"));
			return StubServer.html("购买VIP会员", payScript(s, r.account, r.store.add(r.account, ORDERS, o)));
		}
		Date end = r.account.periodOfUse;
		return StubServer.html("购买VIP会员", "<p>" + (end.getTime() < System.currentTimeMillis() ? "您的VIP会员已过期"
				: "VIP会员有效期至 " + Store.formatDate(end)) + "</p><form method=\"post\" action=\"BuyHLY.aspx\">"
				+ productChoice() + "<p><input type=\"submit\" value=\"支付宝付款\"></p></form>");
	}

	/** wx/PayForOther.aspx[?cusID=N]: the form (filled from that HLY customer); POST makes the order. */
	static String forOtherPage(StubServer s, WebRequest r) throws Exception {
		if (r.account == null) {
			return StubServer.html("代人付款", "<p>请先登录</p>");
		}
		String tel = r.param("tel");
		String name = r.param("name");
		String note = "";
		if (r.isPost()) {
			JSONObject p = product(r.param("prdID"));
			String why = forOtherRefusal(r.store, tel, name, p);
			if (why == null) {
				JSONObject o = order("other", forOtherTitle(name, tel, p), p.getInt("price")).put("tel", tel)
						.put("days", p.getInt("days"));
				return StubServer.html("代人付款", payScript(s, r.account, r.store.add(r.account, ORDERS, o)));
			}
			note = "<p style=\"color:#c00\">" + StubServer.esc(why) + "</p>";
		} else if (r.param("cusID").matches("\\d{1,18}")) {
			JSONObject cus = r.store.find(r.account, Store.HLY_CUSTOMERS, Long.parseLong(r.param("cusID")));
			tel = cus == null ? "" : cus.optString("tel");
			name = cus == null ? "" : cus.optString("name");
		}
		return StubServer.html("代人付款", note + "<form method=\"post\" action=\"PayForOther.aspx\">"
				+ "<p>手机号 <input name=\"tel\" type=\"tel\" value=\"" + StubServer.esc(tel) + "\"></p>"
				+ "<p>姓名 <input name=\"name\" value=\"" + StubServer.esc(name) + "\"></p>" + productChoice()
				+ "<p><input type=\"submit\" value=\"支付宝付款\"></p></form>");
	}
}
