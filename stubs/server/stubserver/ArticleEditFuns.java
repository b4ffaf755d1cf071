// Stand-in for the app's server: writing articles. Funs addWebImg (uploaded pictures, stored as files),
// saveArticle (the HTML editor's article), getWebArtAndSave (import a page as an own article), UserFeedback,
// getWebArticle (a video page -> embeddable address), delInfoArticle, addInfoArticle (the section editor),
// getWeiXinArticle / saveWeiXinArticle (public-account article import); pages APP/Editor/Editor.aspx (the
// article editor), APP/Editor/EditorAD.aspx (the ad editor, ads kept as ArticleShowFuns.ART_ADS),
// p/InfoShow.aspx (an article), mp.weixin.qq.com/s?id= (an article as a public-account page) and
// wx/ShowHelp.aspx (help texts). Imports read only pages of this server itself (127.0.0.1 / localhost, its own port).
// Stored fields of its own on an article: sourceUrl, keyID, AD_ID, AD_Video, AD_Card, AD_Order, reArtArr.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleEditFuns {
	static final String FEEDBACK = "feedback";
	/** The category fields in the order of the app's type0..type4 (Category2.toIdArray). */
	static final String[] CATS = {"articleCategory", "insInfoCategory", "treasureCategory", "crowdCategory",
			"insTypeCategory"};

	static final Map<String, String[]> HELP = new java.util.HashMap<String, String[]>();
	static {
		HELP.put("getArticle", new String[]{"如何转载文章", "在浏览器或微信中打开文章，复制它的网址，粘贴到上面的输入框，点“转载”。"
				+ "文章会收藏到“我的文章”，可以编辑后发布。"});
		HELP.put("userCard", new String[]{"我的名片", "填写姓名和简介，上传头像和微信二维码；名片显示在您分享的文章末尾，可以关闭。"});
		HELP.put("userHome", new String[]{"我的主页", "填写荣誉并打开主页，客户就能从您分享的文章进入您的主页。"});
		HELP.put("userMsg", new String[]{"客户留言", "打开留言功能后，客户可以在您分享的文章下给您留言。"});
		HELP.put("readMeArt", new String[]{"阅读提醒", "打开阅读提醒后，客户阅读您分享的文章时您会收到提醒。"});
		HELP.put("editMyVideo", new String[]{"我的视频", "粘贴腾讯视频或优酷的视频网址（或视频的通用代码），保存后显示在您的主页上。"});
	}

	static void install(StubServer s) {
		// multipart file0..fileN -> list: the URLs of the stored pictures, in order
		s.fun("addWebImg", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.files.isEmpty()) {
					return c.fail(0, "没有收到图片");
				}
				JSONArray list = new JSONArray();
				for (Call.Upload u : c.files) {
					String ext = imageType(u.data);
					if (ext == null) {
						return c.fail(0, "不是图片文件：" + u.fileName);
					}
					String path = "upFile/artImg/" + c.account.uid + "/" + c.store.add(c.account, "pics",
							new JSONObject().put("name", u.fileName)).getLong("id") + "." + ext;
					c.store.putFile(path, u.data);
					list.put(c.server.getBaseUrl() + path);
				}
				return c.ok().put("list", list);
			}
		});
		// {title, msgDesc, html, headPic, ID?, typeCat, typeValue, isRecommend, sourceUrl, keyID, AD_*, reArtArr}
		s.fun("saveArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("title").length() == 0) {
					return c.fail(0, "标题不能为空");
				}
				JSONObject a = edited(c);
				if (a == null) {
					return c.fail(0, "文章不存在或已被删除");
				}
				for (String k : new String[]{"sourceUrl", "keyID", "AD_ID", "AD_Video", "AD_Card", "AD_Order"}) {
					if (c.body.has(k)) {
						a.put(k, c.str(k));
					}
				}
				a.put("reArtArr", c.body.optJSONArray("reArtArr") == null ? new JSONArray() : c.body.getJSONArray("reArtArr"));
				String cat = c.str("typeCat");
				for (String k : CATS) {
					a.put(k, cat.equalsIgnoreCase(k) ? c.body.optInt("typeValue") : 0);
				}
				a = c.store.addArticle(c.account, a);
				return c.ok().put("ID", "" + a.getLong("id")).put("art", a);
			}
		});
		// {url, ArtADID?} -> art: the page as an own article (haveZY 1: it was imported before, shown as it is)
		s.fun("getWebArtAndSave", new Fun() {
			public JSONObject call(Call c) throws Exception {
				String url = c.str("url");
				for (JSONObject a : c.account.list(Store.ARTICLES)) {
					if (url.length() > 0 && url.equals(a.optString("sourceUrl"))) {
						return c.ok().put("art", a).put("haveZY", 1).put("message", "您已收藏过此文章");
					}
				}
				Map<String, String> page = fetch(c, url);
				if (page == null) {
					return c.fail(0, "无法读取该网址的文章，请检查网址！");
				}
				JSONObject a = new JSONObject().put("title", page.get("title")).put("description", page.get("desc"))
						.put("imagePath", rel(c.server, page.get("img"))).put("html", page.get("html"))
						.put("source", page.get("author")).put("sourceUrl", url).put("type", 1)
						.put("originId", Long.parseLong("0" + page.get("id")))
						.put("AD_ID", c.body.optLong("ArtADID") > 0 ? "" + c.body.optLong("ArtADID") : "");
				return c.ok().put("art", c.store.addArticle(c.account, a)).put("haveZY", 0)
						.put("message", "收藏成功，可以编辑了");
			}
		});
		s.fun("UserFeedback", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("msg").length() == 0) {
					return c.fail(0, "反馈内容不能为空");
				}
				c.store.add(c.account, FEEDBACK, new JSONObject().put("msg", c.str("msg"))
						.put("time", Store.formatDate(new java.util.Date())));
				return c.ok();
			}
		});
		// {url, getVideo} -> videoUrl: the embeddable address of a v.qq.com / youku page or of an <iframe> code
		s.fun("getWebArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				String url = c.str("url");
				Matcher m = Pattern.compile("<iframe[^>]*src=['\"]([^'\"]+)['\"]").matcher(url);
				Matcher qq = Pattern.compile("v\\.qq\\.com/.*?(?:vid=|/)([A-Za-z0-9]{6,14})(?:\\.html|&|$)").matcher(url);
				Matcher yk = Pattern.compile("v\\.youku\\.com/v_show/id_([A-Za-z0-9=]+)\\.html").matcher(url);
				String v = m.find() ? m.group(1) : qq.find() ? "https://v.qq.com/iframe/player.html?vid=" + qq.group(1)
						+ "&tiny=0&auto=0" : yk.find() ? "https://player.youku.com/embed/" + yk.group(1) : null;
				return v == null ? c.fail(0, "无法识别的视频地址") : c.ok().put("videoUrl", v);
			}
		});
		s.fun("delInfoArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				long id = c.body.optLong("ID");
				if (!c.store.remove(c.account, Store.ARTICLES, id)) {
					return c.fail(0, "文章不存在或已被删除");
				}
				return c.ok().put("infoID", id).put("message", "删除成功");
			}
		});
		// {title, content[{type txt|title|pic}], imgArr (new pictures' URLs), imgArrOld, type0..4, isEdit, ID, videoUrl?}
		s.fun("addInfoArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONArray secs = c.body.optJSONArray("content");
				if (c.str("title").length() == 0 || secs == null || secs.length() == 0) {
					return c.fail(0, "标题和内容不能为空");
				}
				JSONObject a = own(c, c.body.optInt("isEdit") == 1 ? c.body.optLong("ID") : 0);
				if (a == null) {
					return c.fail(0, "文章不存在或已被删除");
				}
				JSONArray imgs = c.body.optJSONArray("imgArr"), olds = c.body.optJSONArray("imgArrOld");
				JSONArray kept = new JSONArray(), content = new JSONArray();
				StringBuilder html = new StringBuilder();
				String desc = "";
				int newCount = 0, oldCount = 0;
				for (int i = 0; i < secs.length(); i++) {
					JSONObject sec = secs.getJSONObject(i);
					String type = sec.optString("type"), txt = sec.optString("pic".equals(type) || "txt".equals(type) ? "txt" : "title");
					if ("pic".equals(type)) {
						JSONArray from = sec.optInt("isOld") == 1 ? olds : imgs;
						int picIndex = sec.optInt("isOld") == 1 ? oldCount++ : newCount++;
						if (from == null || picIndex >= from.length()) {
							return c.fail(0, "图片数量不符");
						}
						String path = rel(c.server, from.getString(picIndex));
						kept.put(path);
						html.append("<p><img src=\"/").append(StubServer.esc(path)).append("\" class=\"divInfoImg\"></p>");
						content.put(new JSONObject().put("type", "pic").put("txt", txt).put("isOld", 1));
					} else {
						desc = desc.length() == 0 && "txt".equals(type) ? txt : desc;
						content.put(new JSONObject(sec.toString()));
					}
					if (txt.length() > 0) {
						html.append("title".equals(type) ? "<div class=\"divInfoSubTitle\">" : "<p>").append(StubServer.esc(txt))
								.append("title".equals(type) ? "</div>" : "</p>");
					}
				}
				a.put("title", c.str("title")).put("description", desc).put("html", html.toString())
						.put("imagePath", kept.length() > 0 ? kept.getString(0) : "").put("isRecommend", c.body.optInt("isRecommend"))
						.put("content", new JSONObject().put("title", c.str("title")).put("content", content)
								.put("imgArr", new JSONArray()).put("imgArrOld", kept).toString())
						.put("videoUrl", c.str("videoUrl")).put("videoFlag", c.str("videoUrl").length() > 0 ? 1 : 0);
				for (int i = 0; i < CATS.length; i++) {
					a.put(CATS[i], c.body.optInt("type" + i));
				}
				return c.ok().put("ID", "" + c.store.addArticle(c.account, a).getLong("id"));
			}
		});
		// {url, getHtml} -> html, title, headPic, keyID, msgDesc of a public-account article (nothing stored)
		s.fun("getWeiXinArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				Map<String, String> page = c.str("url").contains("mp.weixin.qq.com") ? fetch(c, c.str("url")) : null;
				if (page == null) {
					return c.fail(0, "无法读取该公众号文章");
				}
				return c.ok().put("html", page.get("html")).put("title", page.get("title")).put("headPic", page.get("img"))
						.put("keyID", "wx" + page.get("id")).put("msgDesc", page.get("desc"));
			}
		});
		s.fun("saveWeiXinArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("title").length() == 0) {
					return c.fail(0, "标题不能为空");
				}
				JSONObject a = edited(c);
				if (a == null) {
					return c.fail(0, "文章不存在或已被删除");
				}
				a.put("sourceUrl", c.str("sourceUrl")).put("keyID", c.str("keyID")).put("type", 1);
				for (int i = 0; i < CATS.length; i++) {
					a.put(CATS[i], c.body.optInt("type" + i));
				}
				return c.ok().put("ID", "" + c.store.addArticle(c.account, a).getLong("id"));
			}
		});
		s.page("APP/Editor/Editor.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return editor(r);
			}
		});
		s.page("APP/Editor/EditorAD.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return editorAD(r);
			}
		});
		Page show = new Page() {
			public String serve(WebRequest r) throws Exception {
				JSONObject a = r.param("id").matches("\\d{1,18}")
						? ArticleShowFuns.findArticle(r.store, Long.parseLong(r.param("id"))) : null;
				return a == null ? StubServer.html("文章不存在", "<p>文章不存在或已被删除</p>") : articlePage(r.store, a, r.server);
			}
		};
		s.page("p/InfoShow.aspx", show);
		s.page("mp.weixin.qq.com/s", show);
		// the help text for ?type= (the home banners are AppAD1, AppAD2, ...)
		s.page("wx/ShowHelp.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				String t = r.param("type");
				String[] h = HELP.containsKey(t) ? HELP.get(t) : t.startsWith("AppAD")
						? new String[]{"功能介绍", "在“我的文章”中编辑文章，分享给客户；客户阅读和留言会提醒您。"}
						: new String[]{"帮助", "没有这项帮助。"};
				return StubServer.html(h[0], "<p>" + h[1] + "</p>");
			}
		});
	}

	/** The account's article id (a new, empty one for 0), or null if it has none with that id. */
	static JSONObject own(Call c, long id) throws Exception {
		if (id <= 0) {
			int top = 0;
			for (JSONObject a : c.account.list(Store.ARTICLES)) {
				top = Math.max(top, a.optInt("sort01"));
			}
			return new JSONObject().put("sort01", top + 1).put("source", c.account.uName());
		}
		JSONObject a = c.store.find(c.account, Store.ARTICLES, id);
		return a == null ? null : new JSONObject(a.toString());
	}

	/** own(c, ID) with the request's title, msgDesc, html, headPic and isRecommend; null if there is no such article. */
	static JSONObject edited(Call c) throws Exception {
		JSONObject a = own(c, c.body.optLong("ID"));
		return a == null ? null : a.put("title", c.str("title")).put("description", c.str("msgDesc"))
				.put("html", c.body.optString("html")).put("imagePath", rel(c.server, c.str("headPic")))
				.put("isRecommend", c.body.optInt("isRecommend"));
	}

	static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "png";
		}
		return d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "gif" : null;
	}

	/** A picture address on this server as the path under the base URL (as articles keep imagePath). */
	static String rel(StubServer s, String url) {
		String u = url == null ? "" : url.trim();
		u = u.startsWith(s.getBaseUrl()) ? u.substring(s.getBaseUrl().length()) : u;
		return u.startsWith("/") ? Store.normalize(u) : u;
	}

	/** Reads a page of this server (no other host is fetched): title, desc, img, author, html and id. */
	static Map<String, String> fetch(Call c, String url) throws Exception {
		URI u;
		try {
			u = new URI(url.trim());
		} catch (Exception e) {
			return null;
		}
		String host = String.valueOf(u.getHost());
		if (!(host.equals("127.0.0.1") || host.equals("localhost")) || u.getPort() != c.server.getPort()) {
			return null;
		}
		String path = Store.normalize(String.valueOf(u.getPath()));
		Map<String, String> q = StubServer.parseForm(u.getRawQuery());
		JSONObject a = (path.equalsIgnoreCase("p/InfoShow.aspx") || path.equalsIgnoreCase("mp.weixin.qq.com/s"))
				&& String.valueOf(q.get("id")).matches("\\d{1,18}")
				? ArticleShowFuns.findArticle(c.store, Long.parseLong(q.get("id"))) : null;
		if (a == null) {
			return null;
		}
		String page = articlePage(c.store, a, c.server);
		Map<String, String> m = new java.util.HashMap<String, String>();
		m.put("title", unesc(find(page, "<title>(.*?)</title>")));
		m.put("desc", unesc(find(page, "<meta name=\"description\" content=\"(.*?)\">")));
		m.put("img", unesc(find(page, "<meta property=\"og:image\" content=\"(.*?)\">")));
		m.put("author", unesc(find(page, "<meta name=\"author\" content=\"(.*?)\">")));
		m.put("html", find(page, "<div id=\"js_content\">(.*)</div><!--/js_content-->"));
		m.put("id", q.get("id"));
		return m;
	}

	static String find(String s, String re) {
		Matcher m = Pattern.compile(re, Pattern.DOTALL).matcher(s);
		return m.find() ? m.group(1) : "";
	}

	static String unesc(String s) {
		return s.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}

	/** An article as a web page: title, summary, cover and author in the head, the body in div js_content. */
	static String articlePage(Store store, JSONObject a, StubServer s) {
		Store.Account owner = store.findByUid(a.optLong("userId"));
		String author = a.optString("source").length() > 0 ? a.optString("source") : owner == null ? "" : owner.uName();
		String img = a.optString("imagePath");
		img = img.length() == 0 || img.startsWith("http") ? img : s.getBaseUrl() + Store.normalize(img);
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + StubServer.esc(a.optString("title")) + "</title>"
				+ "<meta name=\"description\" content=\"" + StubServer.esc(a.optString("description")) + "\">"
				+ "<meta name=\"author\" content=\"" + StubServer.esc(author) + "\">"
				+ "<meta property=\"og:image\" content=\"" + StubServer.esc(img) + "\"></head><body>"
				+ "<h2>" + StubServer.esc(a.optString("title")) + "</h2><p>" + StubServer.esc(author) + " "
				+ StubServer.esc(a.optString("createTime")) + "</p>" + (img.length() > 0 ? "<img src=\"" + StubServer.esc(img) + "\" width=\"100%\">" : "")
				+ (a.optString("videoUrl").length() > 0 ? "<iframe src=\"" + StubServer.esc(a.optString("videoUrl")) + "\"></iframe>" : "")
				+ "<div id=\"js_content\">" + a.optString("html") + "</div><!--/js_content--></body></html>";
	}

	static final String JS = "<script>function cmd(c,a,b,d,e){syJsCmd.onJSCmd(c,a||'',b||'',d||'',e||'');}"
			+ "function $(i){return document.getElementById(i);}"
			+ "function setPickImg(i,u){var e=$(i);if(e){e.src=u;var h=$(i+'Url');if(h)h.value=u;}}"
			+ "function setLink(i,u){var e=$(i);if(e){e.href=u;e.innerText=u;var h=$(i+'Url');if(h)h.value=u;}}"
			+ "function REsendCmd(c){if(c=='hideDiv'){$('more').style.display='none';cmd('onhidediv');}}"
			+ "function showMore(){$('more').style.display='block';cmd('onshowdiv');}"
			+ "function REGoTop(){window.scrollTo(0,0);$('title').focus();}"
			+ "window.onload=function(){cmd('oneditorok');};</script>";

	/** APP/Editor/Editor.aspx?u=[&id=|&tid=|&id=&adID=|&ArtADID=]: the HTML article editor. */
	static String editor(WebRequest r) throws Exception {
		if (r.account == null) {
			return StubServer.html("编辑文章", "<p>请先登录</p>");
		}
		JSONObject a = r.param("id").matches("\\d{1,18}") ? r.store.find(r.account, Store.ARTICLES, Long.parseLong(r.param("id"))) : null;
		JSONObject t = r.param("tid").matches("\\d{1,18}") ? r.store.find(r.account, Store.TEMPLATES, Long.parseLong(r.param("tid"))) : null;
		a = a != null ? a : t != null ? t : new JSONObject();
		String adId = r.param("adID").length() > 0 ? r.param("adID") : r.param("ArtADID").length() > 0 ? r.param("ArtADID") : a.optString("AD_ID");
		JSONObject ad = adId.matches("\\d{1,18}") ? r.store.find(r.account, ArticleShowFuns.ART_ADS, Long.parseLong(adId)) : null;
		String img = a.optString("imagePath");
		String adPart = ad == null ? "" : "<div id=\"RESecE" + ad.getLong("id") + "\">" + ad.optString("html")
				+ "<button onclick=\"cmd('editartad','RESecE" + ad.getLong("id") + "')\">编辑广告</button>"
				+ "<select onchange=\"cmd('ddl','ADID',this.value)\"><option value=\"\">广告</option><option value=\""
				+ ad.getLong("id") + "\">" + StubServer.esc(ad.optString("title")) + "</option></select>"
				+ "<label><input type=\"radio\" name=\"v\" id=\"rdoShowVideo0\" onclick=\"cmd('rdo',this.id)\">显示视频</label>"
				+ "<label><input type=\"radio\" name=\"v\" id=\"rdoShowVideo1\" onclick=\"cmd('rdo',this.id)\">不显示</label>"
				+ "<select onchange=\"cmd('ddl','ShowCard',this.value)\"><option value=\"1\">显示名片</option>"
				+ "<option value=\"0\">不显示名片</option></select></div>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>编辑文章</title>" + JS + "<script>"
				+ "function BtnClick(c){if(c=='save')cmd('save',$('body').innerHTML,$('headPic').src,$('title').value,$('desc').value);"
				+ "else cmd(c,$('body').innerHTML,$('headPic').src,$('title').value,$('desc').value);}"
				+ "function saveClick(){BtnClick('save');}"
				+ "function REInsertHtml(h){$('body').focus();document.execCommand('insertHTML',false,h);cmd('htmlchg');}"
				+ "function RESetArticle(h,p,t,d){$('body').innerHTML=h;if(p)$('headPic').src=p;$('title').value=t;$('desc').value=d;}"
				+ "function RESetHeadImg(u){$('headPic').src=u;}"
				+ "function setTuiJian(s){$('reArt').value=s;cmd('setreartid',s);}"
				+ "function reloadArtSection(){location.reload();}window.addEventListener('load',function(){$('body').onclick=function(e){"
				+ "var t=e.target;if(t.tagName=='A'){e.preventDefault();t.id=t.id||'lnk'+Date.now();cmd('getlink',t.id,t.href);}};});"
				+ "</script></head><body>"
				+ "<p><button onclick=\"BtnClick('back')\">返回</button> <button onclick=\"BtnClick('save')\">发布</button></p>"
				+ "<p>标题 <input id=\"title\" value=\"" + StubServer.esc(a.optString("title")) + "\" oninput=\"cmd('titlechg')\"></p>"
				+ "<p>摘要 <textarea id=\"desc\" oninput=\"cmd('descchg')\">" + StubServer.esc(a.optString("description")) + "</textarea></p>"
				+ "<p>封面 <img id=\"headPic\" width=\"64\" height=\"64\" onclick=\"cmd('headimg')\" src=\""
				+ StubServer.esc(img.length() > 0 ? r.server.getBaseUrl() + img : "/images/gethead.png") + "\"></p>"
				+ "<p><button onclick=\"cmd('getarttype')\">分类</button> <button onclick=\"cmd('pic')\">图片</button>"
				+ " <button onclick=\"cmd('photo')\">拍照</button> <button onclick=\"cmd('video')\">视频</button>"
				+ " <button onclick=\"showMore()\">更多</button></p>"
				+ "<div id=\"more\" style=\"display:none\"><p>原文 " + StubServer.esc(a.optString("sourceUrl")) + "</p>"
				+ "<p>相关文章 <input id=\"reArt\" readonly value=\"" + StubServer.esc(join(a.optJSONArray("reArtArr"))) + "\">"
				+ " <button onclick=\"cmd('getreart',$('reArt').value)\">选择</button></p></div>"
				+ "<div id=\"body\" contenteditable=\"true\" oninput=\"cmd('htmlchg')\">" + a.optString("html") + "</div>"
				+ adPart + "</body></html>";
	}

	static String join(JSONArray arr) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			b.append(i > 0 ? "," : "").append(arr.optLong(i));
		}
		return b.toString();
	}

	/** APP/Editor/EditorAD.aspx?b=1[&id=ad|&SecID=material section]: GET the ad form, POST saves the ad. */
	static String editorAD(WebRequest r) throws Exception {
		if (r.account == null) {
			return StubServer.html("编辑广告", "<p>请先登录</p>");
		}
		long id = r.param("id").matches("\\d{1,18}") ? Long.parseLong(r.param("id")) : 0;
		JSONObject ad = id > 0 ? r.store.find(r.account, ArticleShowFuns.ART_ADS, id) : null;
		JSONObject d = ad != null ? ad : new JSONObject();
		String note = "";
		if (r.isPost()) {
			d = new JSONObject().put("id", ad == null ? 0 : id).put("title", r.param("title")).put("body", r.param("body"))
					.put("img", r.param("adImgUrl")).put("link", r.param("adLinkUrl"))
					.put("type", r.param("type").matches("\\d{1,9}") ? Integer.parseInt(r.param("type")) : 0);
			if (r.param("title").length() > 0) {
				String img = d.getString("img");
				d.put("html", (img.length() > 0 ? "<a href=\"" + StubServer.esc(d.getString("link")) + "\"><img src=\""
						+ StubServer.esc(img) + "\" class=\"divInfoImg\"></a>" : "") + d.getString("body"));
				d = r.store.add(r.account, ArticleShowFuns.ART_ADS, d);
				return StubServer.html("已保存", "<p>广告已保存</p><script>syJsCmd.onJSCmd('editartadok','"
						+ d.optInt("type") + "','','','');</script>");
			}
			note = "<p style=\"color:#c00\">请填写广告标题</p>";
		} else if (ad == null && r.param("SecID").matches("\\d{1,18}")) {
			synchronized (r.store) {
				for (Store.Account a : r.store.accounts) {
					JSONObject sec = r.store.find(a, ArticleShowFuns.MATERIALS, Long.parseLong(r.param("SecID")));
					d = sec == null ? d : new JSONObject().put("title", sec.optString("title")).put("type", sec.optInt("type"))
							.put("body", sec.optString("html"));
				}
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>编辑广告</title>" + JS + "<script>function saveClick(){$('bodyIn').value=$('body').innerHTML;$('f').submit();}"
				+ "function REInsertHtml(h){$('body').focus();document.execCommand('insertHTML',false,h);cmd('htmlchg');}"
				+ "function setADType(v){$('type').value=v;$('typeTxt').innerText=v;}</script></head><body>" + note
				+ "<form id=\"f\" method=\"post\" accept-charset=\"UTF-8\" action=\"EditorAD.aspx?b=1" + (ad != null ? "&amp;id=" + id : "") + "\">"
				+ "<p><button type=\"button\" onclick=\"cmd('back')\">返回</button> <button type=\"button\" onclick=\"saveClick()\">保存</button></p>"
				+ "<p>标题 <input name=\"title\" id=\"title\" value=\"" + StubServer.esc(d.optString("title")) + "\" oninput=\"cmd('titlechg')\"></p>"
				+ "<p>分类 <input type=\"hidden\" name=\"type\" id=\"type\" value=\"" + d.optInt("type") + "\"><span id=\"typeTxt\">"
				+ d.optInt("type") + "</span> <button type=\"button\" onclick=\"cmd('getartadtype',$('type').value)\">选择</button></p>"
				+ "<p>图片 <input type=\"hidden\" name=\"adImgUrl\" id=\"adImgUrl\" value=\"" + StubServer.esc(d.optString("img"))
				+ "\"><img id=\"adImg\" width=\"150\" height=\"100\" src=\"" + StubServer.esc(d.optString("img"))
				+ "\" onclick=\"cmd('getimg','adImg','300','200')\"></p>"
				+ "<p>链接 <input type=\"hidden\" name=\"adLinkUrl\" id=\"adLinkUrl\" value=\"" + StubServer.esc(d.optString("link"))
				+ "\"><a id=\"adLink\" href=\"" + StubServer.esc(d.optString("link")) + "\">" + StubServer.esc(d.optString("link"))
				+ "</a> <button type=\"button\" onclick=\"cmd('getlink','adLink',$('adLinkUrl').value)\">更换</button></p>"
				+ "<p><button type=\"button\" onclick=\"cmd('pic')\">图片</button> <button type=\"button\" onclick=\"cmd('photo')\">拍照</button>"
				+ " <button type=\"button\" onclick=\"cmd('video')\">视频</button> <button type=\"button\" onclick=\"showMore()\">更多</button></p>"
				+ "<div id=\"more\" style=\"display:none\"><p>广告内容会显示在文章末尾。</p></div><input type=\"hidden\" name=\"body\" id=\"bodyIn\">"
				+ "<div id=\"body\" contenteditable=\"true\" oninput=\"cmd('htmlchg')\">" + d.optString("body") + "</div>"
				+ "</form></body></html>";
	}
}
