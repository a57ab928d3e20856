/*
 * Downloads packages over HTTP, one MyThread per URL, each with an ongoing notification that has
 * cancel, pause and resume buttons. onStartCommand starts a thread only for a URL not already in
 * threadcache. The thread writes into the app's external Downloads directory and refreshes the
 * notification in 5-point steps. When it finishes it opens the package installer, and otherwise it
 * deletes the partial file. The buttons broadcast the three ACTION_ constants with the
 * notification id and URL to the DownloadReceiver registered here, and onDestroy stops every
 * thread by clearing its changer flag.
 */
package com.solvilor.greenw.student.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.receiver.DownloadReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载服务：每个 url 一个 MyThread，通知栏可取消、暂停、继续，下载完成后提示安装
 */
public class DownloadService extends Service {
	public static final String ACTION_CANCEL = "android.basic.notification.click.cancel";
	public static final String ACTION_PAUSE = "android.basic.notification.click.pause";
	public static final String ACTION_RESTART = "android.basic.notification.click.restart";

	/**
	 * Static and keyed by URL, so a URL is never downloaded twice at once. Each thread removes its
	 * own entry when it ends.
	 */
	public static Map<String, MyThread> threadcache = new ConcurrentHashMap<String, MyThread>();

	/**
	 * Incremented before each new download and used as its notification id, so ids start at 1.
	 */
	private int notifyflag = 0;// 最近一个下载的通知 id
	private NotificationManager notificationManager;
	private DownloadReceiver receiver;

	public int getNotifyflag() {
		return notifyflag;
	}

	public void setNotifyflag(int notifyflag) {
		this.notifyflag = notifyflag;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		receiver = new DownloadReceiver(this);
		// Listens for connectivity changes as well as the three button actions.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction(ACTION_CANCEL);
		filter.addAction(ACTION_PAUSE);
		filter.addAction(ACTION_RESTART);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		// A null intent or a URL that is already downloading starts nothing.
		if (url != null && !threadcache.containsKey(url)) {
			notifyflag++;
			MyThread thread = new MyThread(url, notifyflag);
			threadcache.put(url, thread);
			thread.start();
		}
		// If the process is killed, the service is not recreated, so unfinished downloads are not
		// resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		for (MyThread thread : threadcache.values()) {
			// Threads check changer only between reads, so each one stops after its current read
			// returns.
			thread.setchanger(false);
		}
		threadcache.clear();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			stopSelf();
		}
		super.onDestroy();
	}

	private PendingIntent button(String action, int id, String url, int request) {
		Intent intent = new Intent(action);
		intent.putExtra("flag", id);
		intent.putExtra("url", url);
		// Request codes id*3 plus 0, 1 or 2 keep the three buttons of every notification distinct;
		// id 2 uses 6, 7 and 8. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// PendingIntent with the same code.
		return PendingIntent.getBroadcast(this, id * 3 + request, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@SuppressWarnings("deprecation")
	private void showProgress(int id, String url, String name, int progress) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_version);
		views.setTextViewText(R.id.n_title, name);
		views.setTextViewText(R.id.n_text, progress + "%");
		views.setProgressBar(R.id.n_progress, 100, progress, false);
		views.setOnClickPendingIntent(R.id.bt_cancle, button(ACTION_CANCEL, id, url, 0));
		views.setOnClickPendingIntent(R.id.bt_pause, button(ACTION_PAUSE, id, url, 1));
		views.setOnClickPendingIntent(R.id.bt_start, button(ACTION_RESTART, id, url, 2));
		// Ongoing, so the user cannot swipe it away. It disappears only through
		// notificationManager.cancel(id) in MyThread.
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.logo)
				.setContent(views).setOngoing(true).build();
		notificationManager.notify(id, notification);
	}

	public class MyThread extends Thread {
		private final String url;
		private final int id;
		private volatile boolean changer = true;// false 时停止下载
		/**
		 * Polled every 200 ms while true. Setting it back to false resumes the download.
		 */
		private volatile boolean suspend = false;

		MyThread(String url, int id) {
			this.url = url;
			this.id = id;
		}

		public void setchanger(boolean changer) {
			this.changer = changer;
		}

		public void setSuspend(boolean suspend) {
			this.suspend = suspend;
		}

		@Override
		public void run() {
			// The file name is everything after the last slash, so any query string stays part of
			// the name.
			String name = url.substring(url.lastIndexOf('/') + 1);
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
			HttpURLConnection conn = null;
			boolean done = false;
			try {
				showProgress(id, url, name, 0);
				conn = (HttpURLConnection) new URL(url).openConnection();
				// getContentLength returns -1 when the server sends no length, and progress then
				// stays at 0.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int read, count = 0, shown = 0;
				while (changer && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					count += read;
					// Multiplying by 100L avoids int overflow once count passes about 21 million
					// bytes. For example, 3,000,000 of 10,000,000 bytes gives 30.
					int progress = total > 0 ? (int) (count * 100L / total) : 0;
					// Notifies only after progress has risen at least 5 points since the last
					// shown value, which limits notification updates.
					if (progress >= shown + 5) {
						shown = progress;
						showProgress(id, url, name, progress);
					}
					// The pause loop also ends when changer is cleared, so a cancel still works
					// while paused.
					while (suspend && changer) {
						Thread.sleep(200);
					}
				}
				out.close();
				in.close();
				// Counts as done only when the loop reached end of stream, not when it stopped
				// because of a cancel.
				done = changer;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Runs on success, cancel and error alike, freeing the URL for a new start and
				// removing the notification.
				threadcache.remove(url);
				notificationManager.cancel(id);
			}
			if (done) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			} else {
				// A cancelled or failed download leaves no partial file behind.
				file.delete();
			}
		}
	}
}
