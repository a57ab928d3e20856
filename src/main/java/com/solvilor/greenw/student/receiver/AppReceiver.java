/*
 * Keeps the app's stored records in step with apps being installed on or removed from the device.
 * An install saves a launcher entry through ScheduleDAO, unless the package is in a fixed
 * exclusion set, and broadcasts "refleshView" with App=add. It also gives a matching vcapp row
 * status 1 and the icon, then refreshes ShopStudyActivity if it exists. A removal deletes the
 * entry, sets the row's status to 0 and broadcasts App=delete.
 */
package com.solvilor.greenw.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.db.ScheduleVO;
import com.solvilor.greenw.student.drap.util.Configure;
import com.solvilor.greenw.student.ui.HomeActivity;
import com.solvilor.greenw.student.ui.ShopStudyActivity;

public class AppReceiver extends BroadcastReceiver {
	private SQLiteDatabase db;
	private MyDbAdapter dbAdapter;
	private Cursor c;
	private String InstallName = null;
	private String PackageName = null;
	private PackageManager pm;
	private ApplicationInfo appInfo;
	private ScheduleDAO dao = null;
	/**
	 * Action of the broadcast sent after each change; its App extra is "add" or "delete".
	 */
	private String REFRESH_SCREEN = "refleshView";
	@Override
	public void onReceive(Context context, Intent intent) {
		dbAdapter = new MyDbAdapter(context);
		dao = new ScheduleDAO(context, Configure.aRows*4);
		try{
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {//安装新app
				InstallName = intent.getDataString();
				// The data string has the form package:<name>, so dropping the first eight
				// characters leaves the package name; for example, package:com.example.app gives
				// com.example.app.
				PackageName = InstallName.substring(8,InstallName.length());
				
				db = dbAdapter.open();
				c = dbAdapter.ListAllByTabName(db, "vcapp");//查询数据库里是否有该app的记录
				pm = context.getPackageManager();
				appInfo = pm.getApplicationInfo(PackageName, PackageManager.GET_META_DATA);
				Drawable appIcon = pm.getApplicationIcon(appInfo);
				// An icon that is not a BitmapDrawable (adaptive, vector) is drawn into a bitmap.
				Bitmap bmicon = appIcon instanceof BitmapDrawable ? ((BitmapDrawable) appIcon).getBitmap()
						: HomeActivity.toBitmap(appIcon);
				  if(!"com.mesoft.mebrowser".equals(PackageName)
						&& !"com.weike".equals(PackageName)
						&& !"hugh.android.app.zidian".equals(PackageName)
						&& !"longbin.helloworld".equals(PackageName)
						&& !"com.youdao.dict".equals(PackageName)
						&& !"org.szuwest.schedule".equals(PackageName)){
						// The screen number and position come from the DAO, and the version name
						// and code come from the installed package info.
						ScheduleVO schedulevo = new ScheduleVO(dao.addScreenNumber(),dao.locationApp(),pm.getApplicationLabel(appInfo).toString(),bmicon,PackageName,"",1,1,0, pm.getPackageInfo(PackageName, 0).versionName, pm.getPackageInfo(PackageName, 0).versionCode);
						dao.save(schedulevo);
						
						Intent mIntent = new Intent(REFRESH_SCREEN);
						mIntent.putExtra("App", "add");
						context.sendBroadcast(mIntent);
				  }
					// Package names are compared ignoring case, and the scan stops at the first
					// matching row, which gets status 1 and the new icon.
					if(c.getCount()!=0){
						c.moveToFirst();
						String AppPackageName;
						while(c.isAfterLast() == false){//遍历
							AppPackageName = c.getString(c.getColumnIndex("packagename"));
							if(PackageName.equalsIgnoreCase(AppPackageName)){ 
								dbAdapter.ChangeAppByPackageName(PackageName,1,bmicon);
								if(ShopStudyActivity.getInstance()!=null){
									ShopStudyActivity.getInstance().refresh();
								}
								break;
							}
							c.moveToNext();
						}
					}
					c.close();
					dbAdapter.close();
					db.close();
			}
		}catch (Exception e) {
			// Any failure, such as the package not being found, is printed and the rest of the add
			// handling is skipped; the finally block still releases the cursor and database.
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
			if(dbAdapter!=null){
				dbAdapter.close();
			}
		}
		try{
			// Runs after the add block on every broadcast but only acts on a removal; the same
			// eight-character prefix is stripped below.
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {//卸载app
				String packageName = intent.getDataString();
				String Pname = packageName.substring(8,packageName.length());
				dao.deleteApp(Pname);
				db = dbAdapter.open();
				// Status 0 and a null icon undo what the add path writes.
				dbAdapter.ChangeAppByPackageName(Pname,0,null);
				if(ShopStudyActivity.getInstance()!=null){
					ShopStudyActivity.getInstance().refresh();
				}
				Intent xIntent = new Intent(REFRESH_SCREEN);
				xIntent.putExtra("App", "delete");
				context.sendBroadcast(xIntent);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
			if(dbAdapter!=null){
				dbAdapter.close();
			}
		}
	}
}
