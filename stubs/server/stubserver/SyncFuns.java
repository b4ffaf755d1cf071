// Stand-in for the app's server: the data sync the app's SvrMain service runs. Funs getAllInfo (full, or with
// {important:"1"} only the release and the profile), getInfoArticle and getUserCus.
package stubserver;

import org.json.JSONObject;

public class SyncFuns {

	static void install(StubServer s) {
		s.fun("getAllInfo", new Fun() {
			public JSONObject call(Call c) throws Exception {
				JSONObject r = AccountFuns.withProfile(c.ok(), c.store, c.account, c.token);
				r.put("apkVer", c.store.apkVer).put("apkUrl", c.store.apkUrl);
				if (!"1".equals(c.str("important"))) {
					r.put("infolist", c.store.array(c.account, Store.ARTICLES));
					r.put("artTempArr", c.store.array(c.account, Store.TEMPLATES));
					r.put("HLYCusList", c.store.array(c.account, Store.HLY_CUSTOMERS));
				}
				return r;
			}
		});
		s.fun("getInfoArticle", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return c.ok().put("infolist", c.store.array(c.account, Store.ARTICLES));
			}
		});
		s.fun("getUserCus", new Fun() {
			public JSONObject call(Call c) throws Exception {
				return c.ok().put("list", c.store.array(c.account, Store.CUSTOMERS));
			}
		});
	}
}
