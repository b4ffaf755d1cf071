// Stand-in for the app's server: the data sync the app's SvrMain service runs. Funs getAllInfo (full, or with
// {important:"1"} only the release and the profile), getInfoArticle (all, or {ID} the one article) and getUserCus.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFuns {

	static void install(StubServer s) {
		s.fun("getAllInfo", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject r = AccountFuns.withProfile(c.ok(), c.store, c.account, c.token);
				r.put("apkVer", c.store.apkVer).put("apkUrl", c.store.apkUrl);
				if (!"1".equals(c.str("important"))) {
					r.put("infolist", c.store.array(c.account, Store.ARTICLES));
					r.put("artTempArr", templates(c.store.array(c.account, Store.TEMPLATES)));
					r.put("HLYCusList", c.store.array(c.account, Store.HLY_CUSTOMERS));
					r.put("prdList", PayFuns.products());
				}
				return r;
			}
		});
		s.fun("getInfoArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				long id = c.body.optLong("ID");
				if (id <= 0) {
					return c.ok().put("infolist", c.store.array(c.account, Store.ARTICLES));
				}
				JSONObject a = c.store.find(c.account, Store.ARTICLES, id);
				return a == null ? c.fail(0, "文章不存在") : c.ok().put("infolist", new JSONArray().put(a));
			}
		});
		s.fun("getUserCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return c.ok().put("list", c.store.array(c.account, Store.CUSTOMERS));
			}
		});
	}

	/** The app's ArtTemplateEntity reads a template's id as "templateId". */
	static JSONArray templates(JSONArray stored) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < stored.length(); i++) {
			JSONObject t = new JSONObject(stored.getJSONObject(i).toString());
			out.put(t.put("templateId", t.getLong("id")));
		}
		return out;
	}
}
