/*
 * Reacts to connectivity changes and to notification button actions for downloads run by the
 * DownloadService passed in. Losing the network cancels the download notifications and stops the
 * service. The cancel, pause and restart actions look up the worker thread by URL in the service's
 * shared threadcache and stop, suspend or resume it.
 */
package com.solvilor.greenw.student.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.solvilor.greenw.student.service.DownloadService;

public class DownloadReceiver extends BroadcastReceiver {
	private ConnectivityManager connectivityManager;    
	private NetworkInfo info;   
	private NotificationManager notificationMrg;
	private DownloadService service;

	public DownloadReceiver(DownloadService service) {
		this.service=service;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		notificationMrg=(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String action=intent.getAction();
		if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			connectivityManager = (ConnectivityManager) context    
					.getSystemService(Context.CONNECTIVITY_SERVICE);    
			info = connectivityManager.getActiveNetworkInfo();    
			// Notification ids are counted down from the service's notifyflag to 1, leaving it at
			// 0; for example, notifyflag 3 cancels ids 3, 2 and 1.
			if (info == null || !info.isAvailable()) {   
				while(service.getNotifyflag()>0){
					notificationMrg.cancel(service.getNotifyflag());
					service.setNotifyflag(service.getNotifyflag()-1);
				}
				Toast.makeText(context, "网络异常，下载服务停止！", Toast.LENGTH_SHORT).show();    
				service.onDestroy();//如果网络断开就关闭下载引擎
			}else{    
				info.getTypeName();    
			} 
		}

		if(action.equals("android.basic.notification.click.cancel")){
			int notifyId = intent.getExtras().getInt("flag");
			String url = intent.getStringExtra("url");
			// The notification is cancelled even when no thread is cached for the URL; a thread
			// that is found is told to stop and dropped from the cache.
			notificationMrg.cancel(notifyId);
			if(DownloadService.threadcache.containsKey(url)){
				DownloadService.MyThread onethread = DownloadService.threadcache.get(url);
				onethread.setchanger(false);
				DownloadService.threadcache.remove(url);
			}
		}
		// Pause and restart only flip the thread's suspend flag and keep it in the cache; URLs
		// with no cached thread are ignored.
		if(action.equals("android.basic.notification.click.pause")){
			intent.getExtras().getInt("flag");
			String url = intent.getStringExtra("url");
			if(DownloadService.threadcache.containsKey(url)){
				DownloadService.MyThread onethread = DownloadService.threadcache.get(url);
				onethread.setSuspend(true);
			}
		}
		if(action.equals("android.basic.notification.click.restart")){
			intent.getExtras().getInt("flag");
			String url = intent.getStringExtra("url");
			
			if(DownloadService.threadcache.containsKey(url)){
				DownloadService.MyThread onethread = DownloadService.threadcache.get(url);
				onethread.setSuspend(false);

			}
		}
	}

}
