/*
 * Reads and writes the signed-in user's profile, session and settings through AppPrefs keys, and
 * builds server URLs for the user's uploaded images. There are two key families: plain keys such
 * as uName and desc, and "_"-prefixed copies. isAgent, driven by getRoleType, decides which family
 * getUserInfo, getDescription, loadPages and getWxQrUrlForRole read. saveAll stores a login
 * response field by field and commits, and logout clears the session but keeps the phone number.
 * Per-page settings live as JSON strings under pageStr keys. Image URLs follow one pattern: base
 * URL, upload folder, uid divided by 1000, then the uid, an underscore and an image index.
 */
package app.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.http.HttpRequest;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;
import app.model.UserInfo;
import analytics.Analytics;
import net.dalveria.wbzy.R;
import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basWebView.WebViewCallback;
import net.dalveria.basWebView.WebViewLoader;

public class UserStore {

	/**
	 * Within this class only makeUserKey tests a type id, and it compares only against MODE_ONE.
	 */
	public static final int MODE_ONE = 1;

	public static final int MODE_TWO = 2;

	public static final int MODE_THREE = 3;

	public static final int MODE_FOUR = 4;

	public static final int MODE_SIX = 6;

	public static final int MODE_SEVEN = 7;

	public static final int MODE_EIGHT = 8;

	/**
	 * MODE_ONE gives the prefix "vmm" for VIP and "vmmd" otherwise. Any other type gives "mm" for
	 * VIP, "mm5" for uid 5, and "mmd" for the rest. For example, uid 42 with type 0 and no VIP
	 * gives "mmd42".
	 */
	public static String makeUserKey(long uid, int typeId) {
		if (typeId == UserStore.MODE_ONE) {
			if (AppPrefs.isVip()) {
				return "vmm" + uid;
			} else {
				return "vmmd" + uid;
			}
		}
		if (AppPrefs.isVip()) {
			return "mm" + uid;
		}
		// Reached only without VIP, so uid 5 gets "mm5" instead of "mmd5".
		if (uid == 5) {
			return "mm5";
		}
		return "mmd" + uid;
	}

	
	public static String getTel() {
		return AppPrefs.getString("tel");
	}

	public static boolean isLoggedIn() {
		// A missing or cleared uid reads as 0, so this turns false after logout.
		return UserStore.getUid() != 0;
	}

	public static int getBalance() {
		return AppPrefs.getIntOr("myBalance", 0);
	}

	public static int getHlyCoins() {
		return AppPrefs.getIntOr("myHLYcoins", 0);
	}


	public static int getHlyAgent() {
		return AppPrefs.getIntOr("isHLYAgent", 0);
	}

	public static int getAgentLevel() {
		return AppPrefs.getIntOr("agentLevel", 0);
	}

	public static boolean isAgent() {
		return getRoleType() == 1;
	}

	public static String getAgentKey() {
		// Type 0 is not MODE_ONE. An agent id of 7 therefore gives "mm7" with VIP and "mmd7"
		// without, and id 5 gives "mm5" either way.
		long agetnId = AppPrefs.getLongOr("agentID", 0);
		return makeUserKey(agetnId, 0);
	}

	public static long getAgentId() {
		return AppPrefs.getLongOr("agentID", 0);
	}

	public static long getCurrentId() {
		// Agents get their own uid. Anyone else gets the stored agentID, which reads as 0 when
		// absent.
		boolean validAgent = isAgent();
		if (validAgent) {
			return AppPrefs.getLongOr("uid", 0);
		} else {
			return getAgentId();
		}
	}

	public static long getUid() {
		return AppPrefs.getLongOr("uid", 0);
	}

	public static String getUName() {
		return AppPrefs.getString("uName");
	}
	public static String getUNameBackup() {
		return AppPrefs.getString("_uName");
	}
	public static int getSwitchPicCount()
	{
		// Stored counts outside 1 to 5 fall back to 2. This includes 0 when nothing is stored, and
		// a stored 7 also reads as 2.
		int count = AppPrefs.getIntOr("switchPicCount", 0);
		if(count < 1|| count > 5)
		{
			return 2;
		}
		return count;
	}
	public static void setSwitchPicCount(int count)
	{
		AppPrefs.putInt("switchPicCount",count);
	}
	
	public static String getSwitchPicName()
	{
		return AppPrefs.getString("switchPicName");
	}
	public static void setSwitchPicName(String name)
	{
		AppPrefs.putString("switchPicName",name);
	}

	// Clears the session but keeps the phone number for the next login
	public static void logout() {
		Analytics.reset();
		// The phone number is read before the clear and written back after it. The commit then
		// persists the result.
		String tel = UserStore.getTel();
		AppPrefs.session.clear();
		AppPrefs.putString("tel", tel);
		AppPrefs.commit();
	}
	public static void clearUNameBackup(){  AppPrefs.commit();}
	public static String getToken() {
		return AppPrefs.getString("token");
	}
	public static String getLoginKey() {
		return AppPrefs.getString("loginKey");
	}

	public static void setToken(String token) {
		AppPrefs.putString("token", token);
	}

	public static String getDesc() {
		return AppPrefs.getString("desc");
	}
	public static String getDescription() {
		// Agents read "desc", others read the "_desc" copy.
		if (isAgent()) {
			return AppPrefs.getString("desc");
		} else {
			return AppPrefs.getString("_desc");
		}
	}

	public static void setDesc(String desc) {
		AppPrefs.putString("desc", desc);
	}
 

	public static void setValue(String key, String value) {
		AppPrefs.putString(key, value);
	}

	public static String getValue(String key) {
		return AppPrefs.getString(key);
	}
	public static String getPageValue(int pageIndex, String key) {
		// Each page's settings are one JSON string under "pageStr" plus the index; page 3, for
		// example, lives under "pageStr3". A string of 5 characters or fewer counts as no data and
		// yields "".
		String pageKey = "pageStr" + pageIndex;
		String pageStr = getValue(pageKey);
		if (pageStr.length() > 5) {
			SafeJsonObject pageInfo = SafeJsonObject.parse(pageStr);
			return pageInfo.getStringOr(key, "");
		}
		return "";
	}
	public static void setPageValue(int pageIndex, String key, String value) {
		String pageKey = "pageStr" + pageIndex;
		String pageStr = getValue(pageKey);
		SafeJsonObject pageInfo;
		if (pageStr.length() > 5) {
			pageInfo = SafeJsonObject.parse(pageStr);
		} else {
			pageInfo = new SafeJsonObject();
		}
		// Removing the key first lets the new value replace any earlier one. The whole object is
		// then written back, so the page's other keys are kept.
		pageInfo.remove(key);
		pageInfo.putString(key, value);
		String txtJson = pageInfo.toString();
		setValue(pageKey, txtJson);
	}

	public static void loadPages(SafeJsonObject toStore) {
		// Role type 1 reads the plain "pageStr" keys; any other role reads the "_pageStr" copies.
		boolean chk = UserStore.getRoleType() == 1;
		String preStr = (chk ? "pageStr" : "_pageStr");
		// Pages 1 to 5 are read in order, and every key of each stored page is copied into
		// toStore.
		for (int pageIndex = 1; pageIndex < 6; pageIndex++) {
			String pageStr = getValue(preStr + pageIndex);
			if (pageStr.length() > 5) {
				SafeJsonObject pageInfo = SafeJsonObject.parse(pageStr);

				Iterator<String> keys = pageInfo.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = pageInfo.getStringOrEmpty(key);
					// Relative upload paths get the server base URL
					int found = value.indexOf("upFile");
					// Only values with "upFile" at index 0 or 1 get the prefix. "/upFile/a.jpg"
					// becomes base URL plus that path, while a full URL with "upFile" further in
					// is left alone.
					if (found != -1 && found < 2) {
						value = HttpRequest.getBaseUrl() + value;
					}
					toStore.putString(key, value);
				}
			}
		}
	}
	
	public static void showUserMain(WebView webView, Activity act,
			WebViewCallback callback, boolean isEdit) {
		String headUrl = getCurrentHeadUrl();

		String editVal = "0";
		if (isEdit)
			editVal = "1";
		SafeJsonObject postData = new SafeJsonObject();
		postData.putString("isEdit", editVal);
		// Page values join isEdit in one object, which is serialized before readTemplate receives
		// it as JSON text.
		loadPages(postData);
		String post = postData.toString();
		WebViewLoader loader = new WebViewLoader();
		StringBuilder html = loader.readTemplate(act, "UserMain.html", post);
		// The template's "css/head.jpg" placeholder is replaced by the current head image URL
		// before the HTML is loaded.
		StringBuilder newHtml = loader.replaceToken(html, "css/head.jpg", headUrl);
		loader.loadHtml(webView, act, callback, "UserMain.html", newHtml);
	}


	public static void setHeadImg(int ind) {
		AppPrefs.putInt("headImg", ind);
	}

	public static void setWxQrCodeInd(int ind) {
		AppPrefs.putInt("WXQRCodeInd", ind);
	}


	public static void setBannerImg(int ind) {
		AppPrefs.putInt("bannerImg", ind);
	}

	/**
	 * Returns an empty list when no tags are stored. "a,,b" splits into "a", "", "b",
	 * and a trailing comma adds a final "".
	 */
	public static List<String> getPushTags() {
		String tags = AppPrefs.getString("PushTags");
		if (tags == null || tags.equals("")) {
			return new ArrayList<String>();
		}
		List<String> tagsList = new ArrayList<String>();
		int index = tags.indexOf(',');
		// Each pass moves the text before the first comma into the list. For "x,y,z" this loop
		// adds "x" and "y", and "z" is added after it.
		while (index != -1) {
			String tag = tags.substring(0, index);
			tagsList.add(tag);
			tags = tags.substring(index + 1);
			index = tags.indexOf(',');
		}
		tagsList.add(tags);
		return tagsList;
	}
 

	public static String getAuthImg(int typeId) {
		return AppPrefs.getString("authImg" + typeId);
	}

	public static void setAuthImg(int typeId, String fileName) {
		AppPrefs.putString("authImg" + typeId, fileName);
	}
	


	public static void loadUserImage(ImageView imageView, long uid, int headImgVersion) {
		// Images are cached on disk but not in memory and decoded as RGB_565, which drops alpha
		// and uses half the bytes per pixel of ARGB_8888. The people icon covers empty and failed
		// loads.
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_people).showImageOnFail(R.drawable.icon_people)
				.showImageOnLoading(R.drawable.ico_load)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		String url = buildHeadUrl(uid, headImgVersion);
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), option);
	}

	public static void bindLoginClick(final Activity activity, View v, boolean needFinish) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityHelper.gotoLogin(activity);
				// With needFinish, the current activity finishes right after the login screen
				// starts, so it leaves the back stack.
				if (needFinish) activity.finish();
			}
		});
	}

	public static void loadHeadImage(ImageView imageView, boolean isMine) {
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.icon_people).showImageOnFail(R.drawable.icon_people)
				.showImageOnLoading(R.drawable.ico_load)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		String url;

		// isMine uses the stored uid and headImg index. Otherwise both come from getUserInfo,
		// whose key family depends on the role.
		if (isMine) {
			url = getHeadUrl();
		} else {
			UserInfo userInfo = UserStore.getUserInfo();
			url = buildHeadUrl(userInfo.uid, userInfo.headImg);
		}
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), option);
	}

	public static void loadBannerImage(ImageView imageView, boolean isMine) {
		DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.head_bg).showImageOnFail(R.drawable.head_bg)
				.showImageOnLoading(R.drawable.ico_load)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		String url;

		if (isMine) {
			url = getBannerUrl();
		} else {
			UserInfo userInfo = UserStore.getUserInfo();
			url = buildBannerUrl(userInfo.uid, userInfo.bannerImg);
		}
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), option);
	}

	public static String getBannerUrl() {
		int ind = AppPrefs.getIntOr("bannerImg", 0);
		long uid = UserStore.getUid();
		// Uploads are grouped in folders of 1000 ids. Uid 123456 with index 2 gives base URL plus
		// "/upFile/bannerImg/123/123456_2.jpg".
		long uidf = uid / 1000;
		return HttpRequest.getBaseUrl() + "/upFile/bannerImg/" + (uidf) + "/" + uid + "_" + ind + ".jpg";
	}

	public static String buildBannerUrl(long uid, int bannerImg) {
		long uidf = uid / 1000;
		return HttpRequest.getBaseUrl() + "/upFile/bannerImg/" + (uidf) + "/" + uid + "_" + bannerImg + ".jpg";
	}

	public static String getHeadUrl() {
		int ind = AppPrefs.getIntOr("headImg", 0);
		long uid = UserStore.getUid();
		long uidf = uid / 1000;
		return HttpRequest.getBaseUrl() + "/upFile/UHeader/" + (uidf) + "/" + uid + "_" + ind + ".jpg";
	}

		public static String getWxQrUrl() {
			int ind = AppPrefs.getIntOr("WXQRCodeInd", 0);
			// Index 0 means no QR image is set, so the caller gets "" instead of a URL.
			if (ind == 0) {
				return "";
			}
			long uid = UserStore.getUid();
			long uidf = uid / 1000;
			// The file sits in the head image folder with a "wx" prefix. Uid 1500 with index 3
			// gives "/upFile/UHeader/1/wx1500_3.jpg".
			return HttpRequest.getBaseUrl() + "/upFile/UHeader/" + (uidf) + "/wx" + uid + "_" + ind + ".jpg";
		} 
	
	public static String getWxQrUrlForRole() {
		boolean chk = isAgent();
		if(chk)return getWxQrUrl();
			// For non-agents both inputs change: the index comes from "_WXQRCodeInd" and the id
			// from getCurrentId, which is then the stored agentID.
			int ind = AppPrefs.getIntOr("_WXQRCodeInd", 0);
			if (ind == 0) {
				return "";
			}
			long id = UserStore.getCurrentId();
			long uidf = id / 1000;
			return HttpRequest.getBaseUrl() + "/upFile/UHeader/" + (uidf) + "/wx" + id + "_" + ind + ".jpg";
		}

	public static String buildHeadUrl(long uid, int headImg) {
		// Ids below 1000 share folder 0; uid 999 with headImg 0 gives
		// "/upFile/UHeader/0/999_0.jpg".
		long uidf = uid / 1000;
		return HttpRequest.getBaseUrl() + "/upFile/UHeader/" + (uidf) + "/" + uid + "_" + headImg + ".jpg";
	}

	public static String getCurrentHeadUrl() {
		UserInfo userInfo = UserStore.getUserInfo();
		return buildHeadUrl(userInfo.uid, userInfo.headImg);
	}

	public static Date getPeriodOfUse() {
		return DateFormatter.parse(AppPrefs.getString("periodOfUse"));
	}

	public static boolean isPeriodValid() {
		Date periodOfUse = getPeriodOfUse();
		Date now = new Date();
		// The comparison is inclusive, so an expiry equal to the current millisecond still counts
		// as valid.
		return (periodOfUse.getTime() >= now.getTime());
	}

	/**
	 * Each of these three helpers appends a name and its value at the same index, which keeps keys
	 * and values parallel for AppPrefs.putAll. A missing field yields "" or 0.
	 */
	static void putStringField(SafeJsonObject data, List<String> keys, List<Object> values, String name) {
		String value = data.getStringOrEmpty(name);
		keys.add(name);
		values.add(value);
	}

	static void putIntField(SafeJsonObject data, List<String> keys, List<Object> values, String name) {
		int value = data.getIntOr(name, 0);
		keys.add(name);
		values.add(value);
	}

	static void putLongField(SafeJsonObject data, List<String> keys, List<Object> values, String name) {
		long value = data.getLongOr(name, 0);
		keys.add(name);
		values.add(value);
	}

	/**
	 * Every listed field is written whether or not the response carries it, so an absent field
	 * overwrites the stored value with "" or 0. None of the names written here carries the "_"
	 * prefix.
	 */
	public static void saveAll(SafeJsonObject data) {

		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		putIntField(data, keys, values, "headImg");

		putIntField(data, keys, values, "WXQRCodeInd");
		putIntField(data, keys, values, "bannerImg");
		putStringField(data, keys, values, "loginKey");
		putStringField(data, keys, values, "token");
		putStringField(data, keys, values, "myHonor");
		putStringField(data, keys, values, "videoUrl");
		putStringField(data, keys, values, "tel");
		putStringField(data, keys, values, "periodOfUse");
		putIntField(data, keys, values, "isHLYAgent");
		putStringField(data, keys, values, "PushTags");

		putLongField(data, keys, values, "uid");
		putStringField(data, keys, values, "uName");
		putStringField(data, keys, values, "desc");
		putStringField(data, keys, values, "province");
		putStringField(data, keys, values, "city");
		putStringField(data, keys, values, "coName");

		putIntField(data, keys, values, "authStatus");

		putIntField(data, keys, values, "agentLevel");
		putIntField(data, keys, values, "closeCard");

		putIntField(data, keys, values, "openLeaveMsg");
		putIntField(data, keys, values, "openHomePage");
		putIntField(data, keys, values, "openReadMe");
		putIntField(data, keys, values, "switchPicCount");
		putIntField(data, keys, values, "myBalance");
		putIntField(data, keys, values, "myHLYcoins");
		putStringField(data, keys, values, "switchPicName");
		putStringField(data, keys, values, "userArtADType");
		putStringField(data, keys, values, "userArtType");
		// All pairs go in through one putAll call, followed by a single commit.
		AppPrefs.putAll(keys, values);
		AppPrefs.commit();

	}

	public static UserInfo getUserInfo() {
		boolean isAgent = isAgent();
		if (isAgent) {
			return getBasicUserInfo();
		}
		// Otherwise the profile comes from the "_"-prefixed keys
		UserInfo ui = new UserInfo();

		ui.uid = AppPrefs.getLongOr("_uid", 0);
		ui.uidText = ui.uid + "";

		ui.headImg = AppPrefs.getIntOr("_headImg", 0);
		ui.bannerImg = AppPrefs.getIntOr("_bannerImg", 0);
		ui.wxQrInd = AppPrefs.getIntOr("_WXQRCodeInd", 0);
		ui.tel = AppPrefs.getString("_tel");
		ui.uName = AppPrefs.getString("_uName");
		ui.city = AppPrefs.getString("_city");
		ui.province = AppPrefs.getString("_province");
		ui.coName = AppPrefs.getString("_coName");
		ui.desc = AppPrefs.getString("_desc");
		ui.zyz = AppPrefs.getString("_zyz");
		ui.coId = AppPrefs.getLongOr("_coID", 0);
		// Unlike the fields above, expiry, the agent flag, balance, coins, agentID and isSysAgent
		// come from plain keys.
		ui.periodOfUse = DateFormatter.parse(AppPrefs.getString("periodOfUse"));
		ui.isHlyAgent = AppPrefs.getIntOr("isHLYAgent", 0);

		ui.balance = AppPrefs.getIntOr("myBalance", 0);
		ui.hlyCoins = AppPrefs.getIntOr("myHLYcoins", 0);

		ui.agentId = (AppPrefs.getLongOr("agentID", 0));
		ui.isSysAgent = AppPrefs.getIntOr("isSysAgent", 0);
		ui.roleType = UserStore.getRoleType();

		return ui;
	}

	public static int getCloseCard() {
		return AppPrefs.getInt("closeCard");
	}

	public static int getOpenLeaveMsg() {
		return AppPrefs.getInt("openLeaveMsg");
	}

	public static int getOpenReadMe() {
		return AppPrefs.getInt("openReadMe");
	}

	public static int getOpenHomePage() {
		return AppPrefs.getInt("openHomePage");
	}

	public static void setCloseCard(int val) {
		AppPrefs.putInt("closeCard", val);
	}

	public static void setOpenLeaveMsg(int val) {
		AppPrefs.putInt("openLeaveMsg", val);
	}

	public static void setOpenHomePage(int val) {
		AppPrefs.putInt("openHomePage", val);
	}

	public static void setOpenReadMe(int val) {
		AppPrefs.putInt("openReadMe", val);
	}

	/**
	 * Unlike the other branch of getUserInfo, this reads plain keys and also fills areaId and
	 * pushTags. It does not set expiry, balance or coins.
	 */
	public static UserInfo getBasicUserInfo() {
		UserInfo ui = new UserInfo();
		ui.headImg = AppPrefs.getIntOr("headImg", 0);
		ui.bannerImg = AppPrefs.getIntOr("bannerImg", 0);
		ui.wxQrInd = AppPrefs.getIntOr("WXQRCodeInd", 0);

		ui.tel = AppPrefs.getString("tel");

		ui.uid = AppPrefs.getLongOr("uid", 0);
		ui.uidText = ui.uid + "";
		ui.uName = AppPrefs.getString("uName");
		ui.city = AppPrefs.getString("city");
		ui.province = AppPrefs.getString("province");
		ui.coName = AppPrefs.getString("coName");
		ui.desc = AppPrefs.getString("desc");
		ui.zyz = AppPrefs.getString("zyz");
		ui.coId = AppPrefs.getLongOr("coID", 0);
		ui.areaId = AppPrefs.getLongOr("areaID", 0);
		ui.pushTags = AppPrefs.getString("PushTags");

		ui.agentId = AppPrefs.getLongOr("agentID", 0);
		ui.isSysAgent = AppPrefs.getIntOr("isSysAgent", 0);

		ui.roleType = UserStore.getRoleType();
		return ui;
	}

	public static String getCrmUrl() {
		return AppPrefs.getString("crmUrl");
	}

	/**
	 * Each array element adds one pair: key "Power" plus its type, and its "end" text with slashes
	 * turned into dashes. Type "3" with end "a/b/c", for example, gives "Power3" and "a-b-c".
	 */
	public static void fillPowers(SafeJsonArray jsonPowers, List<String> keys, List<String> values) {
		for(int i=0;i<jsonPowers.length();i++) {
			SafeJsonObject jsonPower = jsonPowers.getObject(i);
			String val=jsonPower.getStringOrEmpty("end").replace("/", "-");
			keys.add("Power" + jsonPower.getStringOrEmpty("type"));
			values.add(val);
		}
	}

	public static String getPowerEnd(int period, Context activity) {
		String key = "Power" + period;
		String end = AppPrefs.getString(key);
		// A missing value or one shorter than 10 characters is replaced by the fixed fallback
		// timestamp, so callers never receive null or a short string.
		if (end == null || end.length() < 10)
			end = "1900-01-01 00:00:00";
		return end;
	}

	static boolean isBeforeNow(String end) {
		Date now2 = new Date();
		// Returns true while end is at or after the current time, that is, while it has not yet
		// passed.
		return !now2.after(DateFormatter.parse(end));

	}

	public static int getRoleType() {
		// Always 1, the value that isAgent and loadPages test for.
		return 1;
	}
}
