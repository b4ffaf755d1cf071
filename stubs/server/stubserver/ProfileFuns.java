// Stand-in for the app's server: the user's own profile (Me tab and its screens, expert pages). Funs setHeadImg,
// setWeiXinQRCode, addAuthImg, addPageImg (uploads), setUserDesc, setPageData, editUInfo, editUCard, editUHome,
// setMyVideo, openLeaveMsg, openReadMe, userAuth; they answer with the whole stored profile as UserStore.saveAll
// reads it (with the caller's token and login key). Pages: APP/APPEditPass.aspx, U/GetRecommend.aspx,
// P/UserMain1.aspx, APP/APPService.aspx, wx/UserPushMsg.aspx, APP/UserMsg.aspx, APP/ArtStat/ShareArtStat.aspx.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFuns {
	static final String[] HONOURS = {"honour1", "honour2", "honour3", "honour4", "honour5"};

	static void install(StubServer s) {
		s.fun("setHeadImg", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return upload(c, "headImg", "");
			}
		});
		s.fun("setWeiXinQRCode", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return upload(c, "WXQRCodeInd", "wx");
			}
		});
		// one verification picture -> its path as imgUrl (sent back with userAuth)
		s.fun("addAuthImg", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.files.isEmpty()) {
					return c.fail(0, "没有收到图片");
				}
				int n = c.account.profile.optInt("authImgCount") + 1;
				String path = "upFile/Auth/" + c.account.uid / 1000 + "/" + c.account.uid + "_" + n + ".jpg";
				c.store.putFile(path, c.files.get(0).data);
				c.account.profile.put("authImgCount", n);
				return c.ok().put("imgUrl", path);
			}
		});
		// addPageImg&id=p<page><name> -> the picture's path as url, kept in that page's values
		s.fun("addPageImg", new Fun() {
			public JSONObject call(Call c) throws Exception {
				String id = c.query.containsKey("id") ? c.query.get("id") : "";
				if (c.files.isEmpty() || !id.matches("p[1-5]\\w*")) {
					return c.fail(0, "图片或位置不对");
				}
				int n = c.account.profile.optInt("pageImgCount") + 1;
				String path = "upFile/Page/" + c.account.uid / 1000 + "/" + c.account.uid + "_" + id + "_" + n + ".jpg";
				c.store.putFile(path, c.files.get(0).data);
				c.account.profile.put("pageImgCount", n);
				setPage(c.account, id.charAt(1) - '0', id, path);
				return withProfile(c).put("url", path);
			}
		});
		s.fun("setUserDesc", new Fun() {
			public JSONObject call(Call c) throws Exception {
				c.account.profile.put("desc", c.str("desc"));
				return withProfile(c);
			}
		});
		// {num (page 1..5), key, data}
		s.fun("setPageData", new Fun() {
			public JSONObject call(Call c) throws Exception {
				int num = c.body.optInt("num");
				if (num < 1 || num > 5 || c.str("key").length() == 0) {
					return c.fail(0, "页面数据不对");
				}
				setPage(c.account, num, c.str("key"), c.body.optString("data"));
				return withProfile(c);
			}
		});
		// {name0, CoName, desc, haveCoInfo, province, city, honour1..5}
		s.fun("editUInfo", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("name0").length() < 2) {
					return c.fail(0, "请填写姓名，至少两个字");
				}
				JSONObject p = c.account.profile;
				p.put("uName", c.str("name0")).put("desc", c.body.optString("desc"));
				if (c.body.optInt("haveCoInfo") == 1) {
					p.put("coName", c.str("CoName"));
				}
				p.put("province", c.str("province")).put("city", c.str("city"));
				p.put("myHonor", honours(c));
				return withProfile(c);
			}
		});
		// {name0, desc, closeCard}
		s.fun("editUCard", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("name0").length() < 2) {
					return c.fail(0, "请填写姓名，至少两个字");
				}
				c.account.profile.put("uName", c.str("name0")).put("desc", c.body.optString("desc"))
						.put("closeCard", c.body.optInt("closeCard") == 1 ? 1 : 0);
				return withProfile(c);
			}
		});
		// {honour1..5, isOpenHome}
		s.fun("editUHome", new Fun() {
			public JSONObject call(Call c) throws Exception {
				c.account.profile.put("myHonor", honours(c))
						.put("openHomePage", c.body.optInt("isOpenHome") == 1 ? 1 : 0);
				return withProfile(c);
			}
		});
		s.fun("setMyVideo", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (!c.str("videoUrl").startsWith("http")) {
					return c.fail(0, "视频网址不对");
				}
				c.account.profile.put("videoUrl", c.str("videoUrl"));
				return withProfile(c);
			}
		});
		s.fun("openLeaveMsg", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return onOff(c, "openLeaveMsg");
			}
		});
		s.fun("openReadMe", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return onOff(c, "openReadMe");
			}
		});
		// the verification form: kept as "auth", status 10 (waiting for review)
		s.fun("userAuth", new Fun() {
			public JSONObject call(Call c) throws Exception {
				if (c.str("name0").length() < 2 || c.str("CoName").length() < 2 || c.str("city").length() == 0) {
					return c.fail(0, "姓名、公司和地区都要填写");
				}
				JSONObject form = new JSONObject(c.body.toString());
				c.account.profile.put("auth", form).put("authStatus", 10);
				return withProfile(c);
			}
		});

		s.page("APP/APPEditPass.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return editPass(r);
			}
		});
		s.page("U/GetRecommend.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				if (r.account == null) {
					return StubServer.html("我的推荐", "<p>请先登录</p>");
				}
				StringBuilder sb = new StringBuilder();
				synchronized (r.store) {
					for (Store.Account a : r.store.accounts) {
						if (a.inviter == r.account.uid) {
							sb.append("<li>").append(StubServer.esc(a.uName())).append(" ")
									.append(Store.formatDate(a.created)).append("</li>");
						}
					}
				}
				return StubServer.html("我的推荐", sb.length() == 0 ? "<p>还没有人通过您的邀请注册</p>"
						: "<ul>" + sb + "</ul>");
			}
		});
		s.page("P/UserMain1.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return userMain(r);
			}
		});
		s.page("APP/APPService.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return StubServer.html("客服中心", "<p>问题和建议请在“意见反馈”中留言。</p>");
			}
		});
		// the messages pushed to the account (kind "pushMsg": title, description, createTime)
		s.page("wx/UserPushMsg.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				if (r.account == null) {
					return StubServer.html("我的消息", "<p>请先登录</p>");
				}
				StringBuilder sb = new StringBuilder();
				JSONArray msgs = r.store.array(r.account, "pushMsg");
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject m = msgs.getJSONObject(i);
					sb.append("<p><b>").append(StubServer.esc(m.optString("title"))).append("</b> ")
							.append(StubServer.esc(m.optString("description"))).append("</p>");
				}
				return StubServer.html("我的消息", sb.length() == 0 ? "<p>暂无消息</p>" : sb.toString());
			}
		});
		s.page("APP/UserMsg.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return switchPage(r, "客户留言", "openLeaveMsg", "留言功能");
			}
		});
		s.page("APP/ArtStat/ShareArtStat.aspx", new Page() {
			public String serve(WebRequest r) throws Exception {
				return switchPage(r, "谁看了我的文章", "openReadMe", "阅读提醒");
			}
		});
	}

	static JSONObject withProfile(Call c) throws Exception {
		return AccountFuns.withProfile(c.ok(), c.store, c.account, c.token);
	}

	/** Stores the picture as upFile/UHeader/<uid/1000>/<prefix><uid>_<n>.jpg; n (one more each time) goes to field. */
	static JSONObject upload(Call c, String field, String prefix) throws Exception {
		if (c.files.isEmpty() || c.files.get(0).data.length == 0) {
			return c.fail(0, "没有收到图片");
		}
		int n = c.account.profile.optInt(field) + 1;
		long uid = c.account.uid;
		c.store.putFile("upFile/UHeader/" + uid / 1000 + "/" + prefix + uid + "_" + n + ".jpg", c.files.get(0).data);
		c.account.profile.put(field, n);
		return withProfile(c);
	}

	static JSONObject onOff(Call c, String field) throws Exception {
		if (!c.str("isOpen").matches("[01]")) {
			return c.fail(0, "isOpen 只能是 0 或 1");
		}
		c.account.profile.put(field, Integer.parseInt(c.str("isOpen")));
		return withProfile(c);
	}

	static String honours(Call c) {
		JSONArray a = new JSONArray();
		for (String h : HONOURS) {
			a.put(c.body.optString(h));
		}
		return a.toString();
	}

	static void setPage(Store.Account a, int num, String key, String value) throws Exception {
		String old = a.profile.optString("pageStr" + num);
		JSONObject page = old.startsWith("{") ? new JSONObject(old) : new JSONObject();
		a.profile.put("pageStr" + num, page.put(key, value).toString());
	}

	/** GET: the form; POST {oldPwd, newPwd, newPwd2}: changes the password of the account the cookie names. */
	static String editPass(WebRequest r) {
		if (r.account == null) {
			return StubServer.html("修改密码", "<p>请先登录</p>");
		}
		String note = "";
		if (r.isPost()) {
			if (!r.account.pwd.equals(r.param("oldPwd"))) {
				note = "原密码不对";
			} else if (r.param("newPwd").length() < 6 || !r.param("newPwd").equals(r.param("newPwd2"))) {
				note = "新密码至少6位，两次要一样";
			} else {
				r.account.pwd = r.param("newPwd");
				return StubServer.html("修改密码", "<p>密码已修改</p>");
			}
		}
		return StubServer.html("修改密码", (note.length() > 0 ? "<p style=\"color:#c00\">" + note + "</p>" : "")
				+ "<form method=\"post\" action=\"APPEditPass.aspx\" accept-charset=\"UTF-8\">"
				+ "<p>原密码 <input name=\"oldPwd\" type=\"password\"></p>"
				+ "<p>新密码 <input name=\"newPwd\" type=\"password\"></p>"
				+ "<p>再输一次 <input name=\"newPwd2\" type=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"修改\"></p></form>");
	}

	/** P/UserMain1.aspx?u=<uid>: the home page (name, desc, honours, video, QR code), unless it is closed. */
	static String userMain(WebRequest r) throws Exception {
		String u = r.param("u");
		Store.Account a = u.matches("\\d{1,18}") ? r.store.findByUid(Long.parseLong(u)) : null;
		if (a == null) {
			return StubServer.html("个人主页", "<p>没有这个用户</p>");
		}
		JSONObject p = a.profile;
		if (p.optInt("openHomePage") != 1) {
			return StubServer.html(a.uName() + "的主页", "<p>主页未开放</p>");
		}
		StringBuilder sb = new StringBuilder("<p>" + StubServer.esc(p.optString("desc")) + "</p><ul>");
		String h = p.optString("myHonor");
		JSONArray honours = h.startsWith("[") ? new JSONArray(h) : new JSONArray();
		for (int i = 0; i < honours.length(); i++) {
			if (honours.optString(i).length() > 0) {
				sb.append("<li>").append(StubServer.esc(honours.optString(i))).append("</li>");
			}
		}
		sb.append("</ul>");
		if (p.optString("videoUrl").length() > 0) {
			sb.append("<iframe src=\"").append(StubServer.esc(p.optString("videoUrl"))).append("\"></iframe>");
		}
		if (p.optInt("WXQRCodeInd") > 0) {
			sb.append("<img src=\"/upFile/UHeader/").append(a.uid / 1000).append("/wx").append(a.uid).append("_")
					.append(p.optInt("WXQRCodeInd")).append(".jpg\">");
		}
		return StubServer.html(a.uName() + "的主页", sb.toString());
	}

	static String switchPage(WebRequest r, String title, String field, String what) {
		if (r.account == null) {
			return StubServer.html(title, "<p>请先登录</p>");
		}
		return StubServer.html(title, "<p>" + what + (r.account.profile.optInt(field) == 1 ? "已开启" : "已关闭") + "</p>");
	}
}
