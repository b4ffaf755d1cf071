package net.dalveria.svrBxmm;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.baidu.android.pushservice.PushManager;

import data.ArticleQuery;
import data.DbHelper;

import app.http.HttpRequest;
import app.http.HttpResult;
import app.http.SafeJsonObject;

import model.CusEntity;
import model.CusDao;
import model.UserCusDao;
import model.UserCusEntity;

import dao.Article;
import dao.ArticleDao;
import dao.ArtTemplateDao;
import dao.ArtTemplateEntity;

import app.user.AppPrefs;
import app.user.DateFormatter;
import app.user.LoginHelper;
import app.user.UserStore;

import net.dalveria.basAct.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sticky background service. Load requests arrive as intents and each runs on its own thread.
 */
public class SvrMain extends Service {
	public static final boolean debugMode = false;
	RcvSyWatchSvr watchReceiver = null;
	public boolean stopping = false;
	boolean running = false;
	static PowerManager.WakeLock wakeLock;
	static long lastStartTime;
	Handler handler = new Handler();
	static SvrMain instance;

	/**
	 * Sets stopping before calling onStopping and stopSelf. Clearing instance makes a second call
	 * a no-op until onCreate runs again.
	 */
	public static void stop() {
		if (instance != null) {
			instance.stopping = true;
			instance.onStopping();
			instance.stopSelf();
			instance = null;
		}//if
	}//stop

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}//onBind

	@Override
	public void onCreate() {
		super.onCreate();
		// Push registration repeats on every create, and runs before instance is published.
		if(AppPrefs.pushEnabled) {
			PushManager.startWork(getApplicationContext(), 0, AppPrefs.getPushApiKey());
			List<String> tags = UserStore.getPushTags();
			PushManager.setTags(getApplicationContext(), tags);
		}
		instance = this;
	}

	/**
	 * Each call starts a thread that never ends. The first check comes after 30 s, then every
	 * 180000 ms (3 minutes).
	 */
	public static void startHeartbeat(Context context) {
		new Thread(new Runnable() {
			Context context;
			@Override public void run() {
				boolean quickBeat = true;
				while(true) {
					long millSeconds = quickBeat ? 30 * 1000 : 3 * 60 * 1000;
					if(quickBeat)quickBeat = false;
					try { Thread.sleep(millSeconds); } catch(Exception e) {}
					AppPrefs.getHelper().isStarted(context);
				}
			}//run();
			// Stores the context in the runnable's field before start(), since the anonymous class
			// cannot take constructor arguments.
			public Runnable withContext(Context context) { this.context = context; return this; }
		}.withContext(context)).start();
	}//startHeartbeat

	/**
	 * SvrWatch listens for the "IMIExit" action and calls startComponent about 10 s after
	 * receiving it.
	 */
	@Override public void onDestroy() {
		AppPrefs.getHelper().isStarted(this);
		Intent intent = new Intent(AppPrefs.getHelper().lookupKey("IMIExit"));
		this.sendBroadcast(intent);
		super.onDestroy();
	}//onDestroy

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts a sticky service. "" + null yields "null",
		// so a missing extra logs as "SvrMain_null".
		String from = intent != null ? ("" + intent.getStringExtra("from")) : "";
		onMessage(this, "SvrMain_" + from);
		if(intent != null) { //Run command or switch dataType
			// Concatenating with "" turns a missing extra into "null", so equals() cannot throw.
			String cmd = ("" + intent.getStringExtra("cmd"));
			if(cmd.equals("startHuanXin")) {
			}
			String dataType = intent.getStringExtra("dataType");
			if(dataType != null && dataType.length() > 0) {
				long dataID = intent.getLongExtra("dataID", 0);
				// A MsgListener request only ensures the service is running; no load thread
				// starts.
				if(!dataType.equals("MsgListener")) {
					runLoadAsync(dataType, dataID);
				}//if
			}//if
		}//if
		// The system recreates the service after it is killed, passing a null intent.
		return START_STICKY;
	}//onStartCommand

	/**
	 * Returns null when no running process has this pid.
	 */
	private String getProcessName(int pid) {
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo info : l) {
			try {
				if(info.pid == pid)
					return info.processName;
			} catch(Exception e) {
			}
		}
		return null;
	}//getProcessName

	/**
	 * loadWhat must be one of the names switched on in handleLoad; any other name does nothing.
	 */
	public static void requestLoad(Context context, String loadWhat) {
		Intent intent = new Intent(context, SvrMain.class);
		intent.putExtra("dataType", loadWhat);
		intent.putExtra("from", "loadData");
		context.startService(intent);
	}//requestLoad

	/**
	 * dataID defaults to 0 on the receiving side when missing.
	 */
	public static void requestLoadById(Context context, String type, long id) {
		Intent intent = new Intent(context, SvrMain.class);
		intent.putExtra("dataType", type);
		intent.putExtra("dataID", id);
		intent.putExtra("from", "loadData");
		context.startService(intent);
	}//requestLoadById

	public static void startMsgListener(Context context) {
		Intent intent = new Intent(context, SvrMain.class);
		intent.putExtra("dataType", "MsgListener");
		intent.putExtra("from", "startMsgListener");
		context.startService(intent);
	}//startMsgListener

	/**
	 * Requests are not queued, so two loads can write the same tables at the same time.
	 */
	void runLoadAsync(final String dataType, final long dataId) {
		Thread thread = new Thread() {
			public void run() {
				handleLoad(dataType, dataId);
			}//run
		};
		thread.start();
	}//runLoadAsync

	/**
	 * Unknown names leave typeFlag at -1 and fall to default. Any exception ends the load
	 * silently, with no change notification.
	 */
	void handleLoad(String dataType, long dataId) {
		HttpResult result;
		SafeJsonObject params;
		int typeFlag = -1;
		try {
			switch(dataType) {
				case "load_InfoArticle":
					typeFlag = 0;
					break;
				case "load_userInfo":
					typeFlag = 1;
					break;
				case "load_all":
					typeFlag = 2;
					break;
				case "load_important":
					typeFlag = 3;
					break;
				case "load_user_cus":
					typeFlag = 4;
					break;
				case "ArticleOne":
					typeFlag = 5;
					break;
			}//switch
			switch(typeFlag) {
				case 0:
					result = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getInfoArticle", new SafeJsonObject());
					// Only code 1 is treated as success; any other result saves nothing.
					if(result.code == 1) {
						//保存文章
						saveArticleInfoList(this, result.data);
						BaseActivity.notifyChange(this, "onChg_Article", "", 0);
					}//if
					break;
				case 1:
					LoginHelper.refreshToken(null);
					break;
				case 2:
					result = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getAllInfo", new SafeJsonObject());
					if(result.code == 1) {
						// These prefs are written before the saves, so they stay set even if a
						// later save throws.
						AppPrefs.putInt("isLoadArticle", 1);
						AppPrefs.setLong("reLoadDataTM", new Date().getTime());
						// The tables are saved one after another, then a single "onChg_uInfo"
						// notice follows. A throw partway skips the rest.
						saveArticles(this, result.data);
						saveApkVersion(this, result.data);
						saveArtTemplates(this, result.data);
						saveHlyCusList(this, result.data);
						product.ProductCatalog.saveProducts(result.data.optJSONArray("prdList"));
						UserStore.saveAll(result.data);
						BaseActivity.notifyChange(this, "onChg_uInfo", "add", 0);
					}//if
					break;
				case 3:
					params = new SafeJsonObject();
					params.put("important", "1");
					// The "important" variant refreshes only the version info and user data.
					result = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getAllInfo", params);
					if(result.code == 1) {
						saveApkVersion(this, result.data);
						UserStore.saveAll(result.data);
						BaseActivity.notifyChange(this, "onChg_uInfo", "add", 0);
					}//if
					break;
				case 4:
					result = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getUserCus", null);
					if(result.code == 1) {
						saveUserCusList(this, result.data);
					}//if
					break;
				case 5:
					// One published article (dataId) is fetched again and replaces its local row.
					params = new SafeJsonObject();
					params.putLong("ID", dataId);
					result = HttpRequest.request(HttpRequest.TYPE_TOKEN, "getInfoArticle", params);
					if(result.code == 1) {
						updateArticle(this, result.data, dataId);
						BaseActivity.notifyChange(this, "onChg_Article", "", 0);
					}//if
					break;
				default:
					break;
			}//switch
		} catch(Exception exp) {
		}
	}//handleLoad

	/**
	 * Stores a getAllInfo reply (a list's pull-to-refresh) as load_all does, with its change notices;
	 * the daily load stamps (isLoadArticle, reLoadDataTM) stay load_all's own.
	 */
	public static void onSyncDone(Context context, SafeJsonObject data, boolean updateViewOnly) {
		saveArticles(context, data);
		saveApkVersion(context, data);
		saveArtTemplates(context, data);
		saveHlyCusList(context, data);
		UserStore.saveAll(data);
		BaseActivity.notifyChange(context, "onChg_uInfo", "add", 0);
	}//onSyncDone

	/**
	 * A missing or empty list returns early and keeps the old rows. Otherwise the delete is queued
	 * first, so one execute replaces the whole table.
	 */
	public static void saveHlyCusList(Context context, SafeJsonObject data) {
		CusEntity[] customers = (CusEntity[])data.getEntities("HLYCusList", new CusEntity());
		if(customers == null || customers.length < 1) return;
		String cmd;
		ArrayList<ArticleQuery> cmdList = new ArrayList<ArticleQuery>();
		cmd = "delete from " + CusEntity.getTable().tableName;
		cmdList.add(new ArticleQuery(cmd, false));
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		for(int k = 0; k < customers.length; k++) {
			CusDao.addSaveCmds(dbHelper, customers[k], cmdList, true);
		}//for k
		dbHelper.execute(cmdList);
		dbHelper.close();
		BaseActivity.notifyChange(context, "onChg_HLYCus", "", 0);
	}//saveHlyCusList

	/**
	 * Same replace-all rule as saveHlyCusList. The day stamp is written only after a non-empty
	 * list was stored.
	 */
	public static void saveUserCusList(Context context, SafeJsonObject data) {
		UserCusEntity[] customers = (UserCusEntity[])data.getEntities("list", new UserCusEntity());
		if(customers == null || customers.length < 1) return;
		String cmd;
		ArrayList<ArticleQuery> cmdList = new ArrayList<ArticleQuery>();
		cmd = "delete from " + UserCusEntity.getTable().tableName;
		cmdList.add(new ArticleQuery(cmd, false));
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		for(int k = 0; k < customers.length; k++) {
			UserCusDao.addSaveCmds(dbHelper, customers[k], cmdList, true);
		}//for k
		dbHelper.execute(cmdList);
		dbHelper.close();
		AppPrefs.putInt("lastLoadUserCusDay", new DateFormatter(new Date()).getDayIndex());
		BaseActivity.notifyChange(context, "load_user_cus", "", 0);
	}//saveUserCusList

	/**
	 * Unlike the customer lists, a missing "artTempArr" still clears the table.
	 */
	public static void saveArtTemplates(Context context, SafeJsonObject data) {
		ArrayList<ArticleQuery> commands = new ArrayList<ArticleQuery>();
		String cmd = "delete from " + ArtTemplateEntity.getTable().tableName;
		commands.add(new ArticleQuery(cmd, false));
		ArtTemplateEntity[] artTempArr = (ArtTemplateEntity[])data.getEntities("artTempArr", new ArtTemplateEntity());
		if(artTempArr != null) {
			for(int k = 0; k < artTempArr.length; k++) {
				ArtTemplateDao.addSaveCmds(null, artTempArr[k], commands, true);
			}//for k
		}//if
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		dbHelper.execute(commands);
		dbHelper.close();
		BaseActivity.notifyChange(context, "onChg_ArtTemplate", "", 0);
	}//saveArtTemplates

	/**
	 * A null list returns before anything runs. An empty array clears the table.
	 */
	public static void saveArticles(Context context, SafeJsonObject data) {
		ArrayList<ArticleQuery> commands = new ArrayList<ArticleQuery>();
		String cmd = "delete from " + Article.getTable().tableName;
		commands.add(new ArticleQuery(cmd, false));
		Article[] articles = (Article[]) data.getEntities("infolist", new Article());
		if(articles == null) return;
		if(articles != null) {
			for(int k = 0; k < articles.length; k++) {
				ArticleDao.addSaveCmds(null, articles[k], commands, true);
			}//for k
		}//if
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		dbHelper.execute(commands);
		dbHelper.close();
		BaseActivity.notifyChange(context, "onChg_Article", "", 0);
	}//saveArticles

	public static void saveApkVersion(Context context, SafeJsonObject apkUdInfo) {
		// Missing fields default to 0 and "", so neither value is stored.
		int apkVer = apkUdInfo.getIntOr("apkVer", 0);
		String apkUrl = "" + apkUdInfo.getStringOrEmpty("apkUrl");
		// Both values are stored only when the version is above 200 and the URL is longer than 5
		// characters.
		if(apkVer > 200 && apkUrl.length() > 5) {
			AppPrefs.putInt("apkVer", apkVer);
			AppPrefs.putString("apkUrl", apkUrl);
		}//if
	}//saveApkVersion

	/**
	 * Sends no change notice itself; handleLoad sends "onChg_Article" after this returns.
	 */
	public static void saveArticleInfoList(Context context, SafeJsonObject data) {
		ArrayList<ArticleQuery> commands = new ArrayList<ArticleQuery>();
		String cmd = "delete from " + Article.getTable().tableName;
		commands.add(new ArticleQuery(cmd, false));
		Article[] articles = (Article[]) data.getEntities("infolist", new Article());
		for(int k = 0; k < articles.length; k++) {
			ArticleDao.addSaveCmds(null, articles[k], commands, true);
		}//for k
		DbHelper dbHelper = new DbHelper(context);
		dbHelper.open();
		dbHelper.execute(commands);
		dbHelper.close();
	}//saveArticleInfoList

	public static void updateArticle(Context context, SafeJsonObject data, long artID) {
		//更新本地文章
		Article[] articles = (Article[]) data.getEntities("infolist", new Article());
		// Only the first entry is used; its row is deleted by id and then saved again.
		if(articles != null && articles.length > 0){
			ArticleDao.delete(context, articles[0].id);
			ArticleDao.save(context, articles[0], true);
		}//if
	}//updateArticle

	/**
	 * One static lock is shared. A second call while it is held does nothing.
	 */
	private static void acquireWakeLock(Context context) {
		if(wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
			if(wakeLock != null) wakeLock.acquire();
			new Thread(new Runnable() {
				/**
				 * Keeps the shared wake lock about 10 s longer, then releases it.
				 */
				@Override public void run() {
					try {
						Thread.sleep(10000);
					} catch(Exception e) {
					}
					SvrMain.releaseWakeLock();
				}//run
			}).start();
		}//if
	}//acquireWakeLock

	static void releaseWakeLock() {
		if(wakeLock != null) {
			wakeLock.release();
			// Clearing the field lets the next acquireWakeLock create a fresh lock.
			wakeLock = null;
		}//if
	}//releaseWakeLock

	public static void onEvent(Context context, String eventName) {}
	public static void onMessage(Context context, String msg) {}

	public void onStopping() {}

	/**
	 * Waits 5 s on a separate thread so onReceive returns at once.
	 */
	public class RcvSyWatchSvr extends BroadcastReceiver {
		Service service;
		public RcvSyWatchSvr(Service srv) {
			service = srv;
		}//RcvSyWatchSvr
		@Override public void onReceive(Context context, Intent intent) {
			Thread thread = new Thread(new Runnable() {
				@Override public void run() {
					try { Thread.sleep(5 * 1000); } catch(Exception e) {}
					AppPrefs.getHelper().isStarted(SvrMain.this);
				}//run
			});
			thread.start();
		}//onReceive
	}//RcvSyWatchSvr

}//class
