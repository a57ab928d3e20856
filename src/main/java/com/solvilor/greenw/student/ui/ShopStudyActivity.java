/*
 * Lists the apps stored under group 2 in the local database, with icon, shortened name, size and
 * install or uninstall buttons. GetItems fills the shared items field, and MyAdapter reads it by
 * position. This screen has no onResume reload: it loads in onCreate and reloads only when refresh
 * is called, which other code can reach through the static getInstance while the screen exists.
 * The install button passes a download URL to DownloadService unless there is no network or the
 * URL is already in DownloadService.threadcache; the uninstall button opens the system uninstall
 * prompt.
 */
package com.solvilor.greenw.student.ui;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ShowToast")
public class ShopStudyActivity extends ListActivity {
	private MyAdapter adapter;
	/**
	 * Each GetItems call replaces this list, and the adapter always reads the current one through
	 * this field.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private MyDbAdapter dbAdapter;
	/**
	 * Kept from the last GetItems call so onDestroy can close them again.
	 */
	private SQLiteDatabase db;
	private Cursor c;
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this activity, so an
	 * older screen being destroyed never clears a newer one.
	 */
	private static ShopStudyActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the adapter exists, so a refresh reached through getInstance at this
		// point would find adapter still null.
		instance = this;
		setTitle("学习应用");
		dbAdapter = new MyDbAdapter(this);
		items = GetItems();
		adapter = new MyAdapter(this);
		getListView().setAdapter(adapter);
	}

	// 得到数据库数据
	private ArrayList<HashMap<String, Object>> GetItems() {
		// A fresh list on every call keeps refresh from appending duplicate rows.
		items = new ArrayList<HashMap<String, Object>>();
		db = dbAdapter.open();
		c = dbAdapter.FindAppByGroup(2);
		Bitmap photo = null;
		while (c.moveToNext()) {
			// A missing icon blob, or bytes that decodeByteArray cannot read, leaves the bitmap
			// null and the row image empty.
			byte[] imgArr = c.getBlob(c.getColumnIndex("icon"));
			if (imgArr != null) {
				photo = BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length);
			} else {
				// Needed because photo lives outside the loop; without it a row with no icon would
				// show the previous row's bitmap.
				photo = null;
			}
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", photo);
			item.put("appname", c.getString(c.getColumnIndex("appname")));
			item.put("appsize", c.getString(c.getColumnIndex("appsize")));
			item.put("packagename", c.getString(c.getColumnIndex("packagename")));
			item.put("installflag", c.getString(c.getColumnIndex("installflag")));
			item.put("uninstallflag", c.getString(c.getColumnIndex("uninstallflag")));
			items.add(item);

		}
		// Everything is closed before returning; the maps keep only plain values.
		c.close();
		dbAdapter.close();
		db.close();
		return items;
	}

	// 点击退出界面，调用onDestory
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		// Each field is checked for null in case it was never assigned.
		if (c != null) {
			c.close();
		}
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Has no data of its own; getCount and getView read the outer items field, so the adapter
	 * follows whichever list that field holds.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 视图容器

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view and holder are made on every call, and the passed convertView is not
			// reused.
			ViewHolder holder = new ViewHolder();
			// 获取item_app_list3视图
			convertView = mInflater.inflate(R.layout.item_app_list3, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.TuBiao);
			holder.name = (TextView) convertView.findViewById(R.id.wenjianming);
			holder.info = (TextView) convertView.findViewById(R.id.wenjiandaxiao);
			holder.view_install_Btn = (ImageButton) convertView.findViewById(R.id.view_Edit_Btn1);
			holder.view_unstall_Btn = (ImageButton) convertView.findViewById(R.id.view_Edit_Btn2);
			holder.view_updata_Btn = (ImageButton) convertView.findViewById(R.id.view_Edit_Btn3);
			/*
			 * 用setTag()方法将holder存储到convertView中
			 */
			convertView.setTag(holder);

			// 将数据以文本形式显示在ListView上
			holder.imageView.setImageBitmap((Bitmap) items.get(position).get("icon"));
			String appName = ((String) items.get(position).get("appname"));
			// Names longer than 10 characters are cut. A 14-character name shows its first 10
			// characters followed by six dots, and a name of exactly 10 characters shows
			// unchanged.
			holder.name.setText(appName.length() > 10 ? appName.substring(0, 10) + "......" : appName);
			holder.info.setText((String) items.get(position).get("appsize"));
			// Cases: installflag "0" shows only install; installflag "1" with uninstallflag "1"
			// hides all buttons; installflag "1" otherwise shows only uninstall. Update never
			// shows.
			if ("0".equalsIgnoreCase(items.get(position).get("installflag").toString())) {
				holder.view_updata_Btn.setVisibility(View.GONE);
				holder.view_unstall_Btn.setVisibility(View.GONE);
			} else {
				if ("1".equalsIgnoreCase(items.get(position).get("uninstallflag").toString())) {
					holder.view_unstall_Btn.setVisibility(View.GONE);
				}
				holder.view_install_Btn.setVisibility(View.GONE);
				holder.view_updata_Btn.setVisibility(View.GONE);
			}
			holder.view_install_Btn.setTag(position);
			holder.view_install_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appname = items.get(position).get("appname").toString();
					boolean netflag = isNetworkAvailable();
					Map<String, DownloadService.MyThread> threadcache = DownloadService.threadcache;
					// The single | evaluates both checks. The service starts only with a connected
					// network and a URL that is not yet in threadcache; a duplicate is ignored
					// without a message, and only a missing network gets a toast.
					if (!netflag | (threadcache.containsKey("http://downloads.example/plat/" + appname + ".apk"))) {
						// 如果没有网，就进行提示
						if (!netflag) {
							Toast toast = Toast.makeText(getApplicationContext(), "网络异常，请检查你的网络", Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Intent intent = new Intent(ShopStudyActivity.this, DownloadService.class);
						// The URL is derived from the app name and sent under the "url" extra that
						// DownloadService reads.
						intent.putExtra("url", "http://downloads.example/plat/" + appname + ".apk");
						startService(intent);
					}

				}
			});

			holder.view_unstall_Btn.setTag(position);
			holder.view_unstall_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String packagename = items.get(position).get("packagename").toString();
					// ACTION_DELETE on a package: URI shows the system uninstall prompt and leaves
					// the final choice to the user.
					Uri packageURI = Uri.parse("package:" + packagename);
					Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
					startActivity(intent);
				}
			});

			holder.view_updata_Btn.setTag(position);
			holder.view_updata_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			return convertView;

		}

	}

	// 定义一个内部类，对控件信息进行实例化
	class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView info;
		public ImageButton view_install_Btn;
		public ImageButton view_unstall_Btn;
		public ImageButton view_updata_Btn;
	}

	/**
	 * Scans every network from getAllNetworkInfo and returns true on the first CONNECTED one. It
	 * returns false when the service is missing, the array is null or empty, or nothing is
	 * connected.
	 */
	public boolean isNetworkAvailable() {
		boolean flag = false;
		ConnectivityManager connect = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect == null) {
			flag = false;
		} else {
			NetworkInfo[] info = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键，直接调用退出界面
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return (true);
		}
		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * Returns null before onCreate runs and after the current screen is destroyed, so callers must
	 * check for null before calling refresh.
	 */
	public static ShopStudyActivity getInstance() {
		return instance;
	}

	/**
	 * Re-reads the database on the calling thread and notifies the existing adapter. No new
	 * adapter is needed, because getCount and getView read the items field, which now points at
	 * the new list.
	 */
	public void refresh() {
		items = GetItems();
		adapter.notifyDataSetChanged();
	}
}
