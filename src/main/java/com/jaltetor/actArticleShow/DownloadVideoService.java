/*
 * Downloads videos one at a time in a background service and records where each one was saved. The
 * static enqueue methods put a progress entry in downloadStates under the item's key and start the
 * service. onStartCommand turns the extras into a DownloadRecord, appends it to pendingTasks and
 * starts the worker. The worker streams the head task to a temporary file while updating the
 * entry's progress, then renames the file into place, writes the path to the database and sets
 * progress to 100. A failed download removes the entry and shows a toast.
 */
package com.jaltetor.actArticleShow;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import data.ArticleQuery;
import data.DbHelper;

import common.FileDirs;
import app.http.HttpRequest;
import app.user.Tips;

import download.DownloadDao;
import download.DownloadRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadVideoService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system after the process was killed brings no intent and nothing to do.
		if (intent == null)
			return START_NOT_STICKY;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Tips.show("请插入SD卡后进行下载", this);
			// The state entry the enqueue added goes too, so the item can be enqueued again.
			long webId = intent.getLongExtra("WebID", 0);
			downloadStates.remove(webId == 0 ? intent.getLongExtra("ID", 0) : webId);
			return 0;
		}

		// A zero "WebID" marks a plain item keyed by "ID", with its URL in "name". Otherwise the
		// task is keyed by its WebID, matching the key each enqueue method stores.
		if (intent.getLongExtra("WebID", 0) == 0) {
			long infoID = intent.getLongExtra("ID", 0);
			String videoUrl = intent.getStringExtra("name");
			DownloadRecord task = new DownloadRecord();
			task.infoId = infoID;
			task.title0 = videoUrl;
			pendingTasks.add(task);
		} else {
			DownloadRecord task = new DownloadRecord();
			task.id = intent.getLongExtra("ID", 0);
			task.webId = intent.getLongExtra("WebID", 0);
			task.title0 = intent.getStringExtra("titel0");
			task.title1 = intent.getStringExtra("title1");
			task.imagePath = intent.getStringExtra("pic0");
			task.videoUrl = intent.getStringExtra("videoUrl");
			task.desc = intent.getStringExtra("desc0");
			pendingTasks.add(task);
		}

		startWorker();
		return super.onStartCommand(intent, flags, startId);
	}

	public static void enqueueDownload(Activity at, long infoID, String videoUrl) {
		// The key stays in downloadStates after a successful download too, so the same id cannot
		// be queued again while the process lives. Only a failure or a missing card removes it.
		if (downloadStates.containsKey(infoID)) {
			Toast.makeText(at, "已经添加下载", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(at, DownloadVideoService.class);
			intent.putExtra("ID", infoID);
			intent.putExtra("name", videoUrl);
			// This entry must be put before the service starts, because downloadNext updates it by
			// key and expects it to exist.
			downloadStates.put(infoID, new TypeEntry(0, ""));
			at.startService(intent);
		}

	}

	public static void enqueueWebDownload(Activity at, long infoID, long webID, String title0, String title1, String pic0, String videoUrl, String desc0) {
		if (downloadStates.containsKey(webID)) {
			Toast.makeText(at, "已经添加下载", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(at, DownloadVideoService.class);
			intent.putExtra("ID", infoID);
			intent.putExtra("WebID", webID);
			intent.putExtra("titel0", title0);
			intent.putExtra("title1", title1);
			intent.putExtra("pic0", pic0);
			intent.putExtra("videoUrl", videoUrl);
			intent.putExtra("desc0", desc0);
			downloadStates.put(webID, new TypeEntry(0, ""));
			at.startService(intent);
		}
	}

	Thread worker;

	synchronized void startWorker() {
		// At most one worker runs. It drains pendingTasks, then clears the field under this lock
		// so the next command starts a new one.
		if (worker == null) {
			worker = new Thread() {
				@Override
				public void run() {
					while (true) {
						try {
							if (pendingTasks.size() >= 1) {
								downloadNext();
							} else synchronized (DownloadVideoService.this) {
								// Checked again under startWorker's lock, so a task added meanwhile
								// either keeps this worker going or starts a new one.
								if (pendingTasks.size() < 1) {
									worker = null;
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};

			worker.start();
		}
	}

	// Both are used from the main thread and the worker thread.
	List<DownloadRecord> pendingTasks = Collections.synchronizedList(new LinkedList<DownloadRecord>());
	/**
	 * Keyed by webID for web items and by infoID otherwise. Progress runs from 0 to 100, and path
	 * is set only after the file is in place.
	 */
	static Map<Long, TypeEntry> downloadStates = Collections.synchronizedMap(new HashMap<Long, TypeEntry>());

	void downloadNext() {
		if (pendingTasks.size() < 1) {
			return;
		}

		// The head task is read, not removed. It is taken off only at the end, after success or
		// failure, so the loop moves on to the next task.
		DownloadRecord task = pendingTasks.get(0);
		// Follows the same key rule as the enqueue methods: webId when it is positive, otherwise
		// infoId.
		long key = task.webId > 0 ? task.webId : task.infoId;
		String fileDir = FileDirs.getDir("video");

		try {
			URL url = new URL(HttpRequest.serverOr("http://s.media.example/") + "video/" + key + ".h246");
			// Writing to a .tmp file first keeps a half-done download from ever sitting at the
			// final path. Any old temporary file is replaced.
			String tmpPathName = fileDir + key + ".tmp";
			File tmpFile = new File(tmpPathName);
			if (tmpFile.exists())
				tmpFile.delete();
			tmpFile.createNewFile();

			File file = new File(tmpPathName);
			URLConnection conn = url.openConnection();
			InputStream inputStream = conn.getInputStream();
			int totalSize = conn.getContentLength();
			FileOutputStream fos = new FileOutputStream(file);
			int length = -1;
			int offset = 0;
			byte[] buffer = new byte[1024];
			while ((length = inputStream.read(buffer)) != -1) {
				offset += length;
				fos.write(buffer, 0, length);
				// Percent done, e.g. 512000 of 1024000 bytes gives 50; counted in long so big files
				// don't overflow. Without a known length it stays 0 until the end.
				int per = totalSize > 0 ? (int) (offset * 100L / totalSize) : 0;
				downloadStates.get(key).progress = per;
			}

			fos.close();
			inputStream.close();

			String videoPathName = fileDir + key + ".h246";
			File videoFile = new File(videoPathName);
			// Any earlier file at the final path is deleted before the rename.
			replaceFile(file, videoFile);
			saveDownloadPath(task, videoPathName);
			// Progress reaches 100 and the path is published only after both the file and the
			// database record are in place.
			downloadStates.get(key).progress = 100;
			downloadStates.get(key).path = videoPathName;

		} catch (Exception ex) {
			// Removing the entry lets the item be enqueued again.
			downloadStates.remove(key);
			final String failMsg = "视频：" + task.title0 + "下载失败！";
			// this runs on the worker thread, so the toast is posted to the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(DownloadVideoService.this, failMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
		pendingTasks.remove(0);
	}

	void replaceFile(File file1, File file2) {
		try {
			if (file2.exists()) {
				file2.delete();
			}
			file1.renameTo(file2);
		} catch (Exception e) {}
	}

	void saveDownloadPath(DownloadRecord dt, String path) {
		// Plain items update their CRM_InsVideo row, marking it downloaded with the path bound as
		// a parameter. Web items store the path on the record and save it through DownloadDao.
		if (dt.webId == 0) {
			DbHelper dbHelper = new DbHelper(this);
			dbHelper.open();
			String sql = "update CRM_InsVideo set is_down=1,path0=? where ID0=" + dt.infoId;
			ArticleQuery aq = new ArticleQuery(sql, true);
			aq.addParam(path);
			dbHelper.execute(aq);
			dbHelper.close();
		} else {
			dt.path = path;
			DbHelper dbHelper = new DbHelper(this);
			dbHelper.open();
			DownloadDao.save(dbHelper, dt, false);
			dbHelper.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
