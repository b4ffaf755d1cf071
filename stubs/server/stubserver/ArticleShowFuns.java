// Stand-in for the app's server: reading and collecting articles. Funs getInfoByType (shared articles of a
// category, from all accounts), reprint and getWebArticleTJ (collect another's article as an own copy),
// addWebInfo1 (the picture post); pages p/HotArtList.aspx (hot articles of a topic, linked as webart:),
// APP/ArtMaterial.aspx (material sections) and APP/UserArtAD1.aspx (the account's ads). Video files
// (video/<id>.h246) are plain stored files. Stored fields of its own: an article's "hotType" (topic 1..16,
// 0 = not hot) and "url" (its web address, else its InfoShow page); material sections are kept as kind
// MATERIALS {type, title, html}, ads as kind ART_ADS {type, title, html}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ArticleShowFuns {
	public static final String MATERIALS = "materials";
	public static final String ART_ADS = "artAds";
	static final int PAGE = 20;

	static void install(StubServer s) {
		// {type, category: column name, e.g. TreasureCategory} -> list: the original articles of all accounts in it
		s.fun("getInfoByType", new Fun() {
			public JSONObject call(Call c) throws Exception {
				String cat = c.str("category");
				if (cat.length() < 2 || !c.str("type").matches("\\d+")) {
					return c.fail(0, "分类不正确");
				}
				String key = Character.toLowerCase(cat.charAt(0)) + cat.substring(1);
				JSONArray list = new JSONArray();
				for (JSONObject a : allArticles(c.store)) {
					if (a.optLong("originId") == 0 && a.optInt(key) == Integer.parseInt(c.str("type"))) {
						list.put(a);
					}
				}
				return c.ok().put("list", list);
			}
		});
		// {ID} -> newID of the account's copy (1), or of the copy it already has (2)
		s.fun("reprint", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject a = findArticle(c.store, c.body.optLong("ID"));
				if (a == null) {
					return c.fail(0, "文章不存在或已被删除");
				}
				JSONObject had = copyOf(c, a.getLong("id"));
				if (had != null) {
					return c.fail(2, "您已收藏过此文章").put("newID", had.getLong("id"));
				}
				return c.ok().put("newID", collect(c, a).getLong("id"));
			}
		});
		// {ID} -> art: the account's copy of the hot article; haveZY 1 when it has a body to show as it is
		s.fun("getWebArticleTJ", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject a = findArticle(c.store, c.body.optLong("ID"));
				if (a == null) {
					return c.fail(0, "文章不存在或已被删除，无法收藏");
				}
				JSONObject copy = copyOf(c, a.getLong("id"));
				if (copy == null) {
					copy = collect(c, a);
				}
				return c.ok().put("art", copy).put("haveZY", copy.optString("html").length() > 0 ? 1 : 0)
						.put("message", "收藏成功，可以编辑了");
			}
		});
		// {type 20/21/22, title, list: [{desc, imgs: [url]}]} -> ID of the new article of the account
		s.fun("addWebInfo1", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONArray secs = c.body.optJSONArray("list");
				if (c.str("title").length() == 0 || secs == null || secs.length() == 0) {
					return c.fail(0, "标题和内容不能为空");
				}
				StringBuilder html = new StringBuilder();
				String img = "";
				for (int i = 0; i < secs.length(); i++) {
					JSONObject sec = secs.getJSONObject(i);
					html.append("<p>").append(StubServer.esc(sec.optString("desc"))).append("</p>");
					JSONArray imgs = sec.optJSONArray("imgs");
					for (int k = 0; imgs != null && k < imgs.length(); k++) {
						html.append("<img src=\"").append(StubServer.esc(imgs.getString(k))).append("\">");
						img = img.length() > 0 ? img : imgs.getString(k);
					}
				}
				JSONObject a = new JSONObject().put("type", c.body.optInt("type")).put("title", c.str("title"))
						.put("description", secs.getJSONObject(0).optString("desc")).put("imagePath", img)
						.put("content", secs.toString()).put("html", html.toString());
				return c.ok().put("ID", "" + c.store.addArticle(c.account, a).getLong("id"));
			}
		});
		s.page("p/HotArtList.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return hotList(r);
			}
		});
		s.page("APP/ArtMaterial.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return materials(r);
			}
		});
		s.page("APP/UserArtAD1.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				if (r.account == null) {
					return StubServer.html("我的广告", "<p>请先登录</p>");
				}
				return StubServer.html("我的广告", ads(r.store, r.account, r.param("type"), true));
			}
		});
	}

	static List<JSONObject> allArticles(Store store) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		synchronized (store) {
			for (Store.Account a : store.accounts) {
				l.addAll(a.list(Store.ARTICLES));
			}
		}
		return l;
	}

	static JSONObject findArticle(Store store, long id) {
		for (JSONObject a : allArticles(store)) {
			if (a.optLong("id") == id) {
				return a;
			}
		}
		return null;
	}

	/** The calling account's copy of article id, or null. */
	static JSONObject copyOf(Call c, long id) {
		for (JSONObject a : c.account.list(Store.ARTICLES)) {
			if (a.optLong("originId") == id) {
				return a;
			}
		}
		return null;
	}

	/** A copy of the article among the calling account's own (new id, originId = the source). */
	static JSONObject collect(Call c, JSONObject a) throws Exception {
		JSONObject copy = new JSONObject(a.toString()).put("id", 0).put("originId", a.getLong("id"))
				.put("userId", c.account.uid).put("state", 0).put("type", 1).put("hotType", 0);
		return c.store.addArticle(c.account, copy);
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/** p/HotArtList.aspx?tp=<topic>&n=<page from 1>: the hot articles of the topic, newest first. */
	static String hotList(WebRequest r) throws Exception {
		int tp = r.param("tp").matches("\\d+") ? Integer.parseInt(r.param("tp")) : 1;
		int n = r.param("n").matches("\\d+") ? Math.max(1, Integer.parseInt(r.param("n"))) : 1;
		List<JSONObject> hot = new ArrayList<JSONObject>();
		for (JSONObject a : allArticles(r.store)) {
			if (a.optInt("hotType") == tp) {
				hot.add(0, a);
			}
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (int i = (n - 1) * PAGE; i < hot.size() && i < n * PAGE; i++) {
			JSONObject a = hot.get(i);
			Store.Account owner = r.store.findByUid(a.optLong("userId"));
			String source = a.optString("source").length() > 0 ? a.optString("source")
					: owner == null ? "" : owner.uName();
			String url = a.optString("url").length() > 0 ? a.optString("url")
					: r.server.getBaseUrl() + "p/InfoShow.aspx?u=" + a.optLong("userId") + "&id=" + a.optLong("id");
			b.append("<li><a href=\"webart:").append(a.optLong("id")).append('/').append(enc(source)).append('/')
					.append(enc(url)).append("\">").append(StubServer.esc(a.optString("title"))).append("</a> ")
					.append(StubServer.esc(source)).append("</li>");
		}
		b.append("</ul>");
		if (hot.size() > n * PAGE) {
			b.append("<p><a href=\"HotArtList.aspx?tp=").append(tp).append("&n=").append(n + 1).append("\">下一页</a></p>");
		}
		return StubServer.html("热门文章", hot.isEmpty() ? "<p>暂无文章</p>" : b.toString());
	}

	static String cmd(String name, long id, String text) {
		return "<button onclick=\"syJsCmd.onJSCmd('" + name + "','" + id + "','','','')\">" + text + "</button>";
	}

	/** APP/ArtMaterial.aspx?type=<n>[&edit=1]: the material sections of type n (edit: to make an ad from,
	 *  followed by all the account's ads). */
	static String materials(WebRequest r) {
		boolean edit = "1".equals(r.param("edit"));
		StringBuilder b = new StringBuilder();
		synchronized (r.store) {
			for (Store.Account a : r.store.accounts) {
				for (JSONObject m : a.list(MATERIALS)) {
					if (r.param("type").equals("" + m.optInt("type"))) {
						b.append("<div><h4>").append(StubServer.esc(m.optString("title"))).append("</h4>")
								.append(m.optString("html"))
								.append(edit ? cmd("addArtADBySecID", m.optLong("id"), "用这个做广告") : "").append("</div>");
					}
				}
			}
		}
		if (b.length() == 0) {
			b.append("<p>暂无素材</p>");
		}
		if (edit && r.account != null) {
			b.append(ads(r.store, r.account, "0", false));
		}
		return StubServer.html("素材", b.toString());
	}

	/** The account's ads of a type ("0" = all, newest first), with their commands. */
	static String ads(Store store, Store.Account acc, String type, boolean insert) {
		StringBuilder b = new StringBuilder();
		List<JSONObject> l = acc.list(ART_ADS);
		for (int i = l.size() - 1; i >= 0; i--) {
			JSONObject ad = l.get(i);
			if ("0".equals(type) || type.equals("" + ad.optInt("type"))) {
				b.append("<div><h4>").append(StubServer.esc(ad.optString("title"))).append("</h4>")
						.append(ad.optString("html")).append(cmd("editArtAD", ad.optLong("id"), "编辑"))
						.append(insert ? cmd("insertADToArt", ad.optLong("id"), "插入文章") : "").append("</div>");
			}
		}
		return b.length() == 0 ? "<p>暂无广告</p>" : b.toString();
	}
}
