/*
 * Lists the apps stored in the local database under group 1 and lets the user download, uninstall
 * or (inertly) update each one. GetItems opens the database, copies each cursor row into a map
 * (icon decoded to a Bitmap, the other columns as strings), then closes everything. The list is
 * rebuilt with a new adapter in onCreate and again in every onResume, so it loads twice on first
 * start. A download is handed to DownloadService, and its thread map is checked so the same URL is
 * not started twice.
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
public class ShopBaseActivity extends ListActivity {
	private MyDbAdapter dbAdapter;
	private MyAdapter adapter;
	private SQLiteDatabase db;
	private Cursor c;

	/**
	 * List read by MyAdapter; it is replaced on each reload, with keys icon, appname, appsize,
	 * packagename, installflag and uninstallflag.
	 */
	private ArrayList<HashMap<String, Object>> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("基础应用");
		dbAdapter = new MyDbAdapter(this);
		items = GetItems();// 调用填充数据方法,同时获取items的格式定义
		adapter = new MyAdapter(this);
		getListView().setAdapter(adapter);
	}

	private ArrayList<HashMap<String, Object>> GetItems() {// 数据填充
		items = new ArrayList<HashMap<String, Object>>();
		db = dbAdapter.open();
		// Rows of group 1 only; the icon column may be null, which gives a row with no image.
		c = dbAdapter.FindAppByGroup(1);
		while (c.moveToNext()) {
			byte[] imgArr = c.getBlob(c.getColumnIndex("icon"));
			Bitmap photo = null;
			if (imgArr != null)// BitmapFactory获取二进制图片数据并进行显示
				photo = BitmapFactory
						.decodeByteArray(imgArr, 0, imgArr.length);

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("icon", photo);
			item.put("appname",
					c.getString(c.getColumnIndex("appname")));
			item.put("appsize",
					c.getString(c.getColumnIndex("appsize")));
			item.put("packagename",
					c.getString(c.getColumnIndex("packagename")));
			item.put("installflag",
					c.getString(c.getColumnIndex("installflag")));
			item.put("uninstallflag", c.getString(c
					.getColumnIndex("uninstallflag")));
			items.add(item);// 游标下移并循环，重新往items数据源中添加数据
		}
		// Closed right after reading, so the fields c and db keep references to already-closed
		// objects; onDestroy closes whatever they last hold.
		c.close();
		dbAdapter.close();
		db.close();
		return items;// 返回items数据源
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (c != null)
			c.close();
		if (dbAdapter != null)
			dbAdapter.close();
		if (db != null)
			db.close();
	}

	@Override
	protected void onResume() {
		// Reloads on every return to the screen, so a change such as an uninstall shows up in the
		// list.
		items = GetItems();// 调用填充数据方法,同时获取items的格式定义
		adapter = new MyAdapter(this);
		getListView().setAdapter(adapter);
		super.onResume();
	}

	// ********************************************************************************
	public boolean isNetworkAvailable() {
		ConnectivityManager connect = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect != null) {
			NetworkInfo info[] = connect.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the screen directly; other keys get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 自定义的适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 创建布局扩充器，用于显示适配器内容

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);// 创建布局扩充器
		}

		@Override
		public int getCount() {
			return items.size();// 整个items数组的长度。
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {// 为list view的每一项创建视图
			// Each call inflates a new row and a new holder. The row's buttons reflect the item at
			// this position.
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(R.layout.item_app_list3, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.TuBiao);
			holder.name = (TextView) view.findViewById(R.id.wenjianming);
			holder.info = (TextView) view.findViewById(R.id.wenjiandaxiao);
			holder.view_install_Btn = (ImageButton) view
					.findViewById(R.id.view_Edit_Btn1);
			holder.view_unstall_Btn = (ImageButton) view
					.findViewById(R.id.view_Edit_Btn2);
			holder.view_updata_Btn = (ImageButton) view
					.findViewById(R.id.view_Edit_Btn3);
			view.setTag(holder);

			holder.imageView.setImageBitmap((Bitmap) items.get(position).get(
					"icon"));// 由图像二进制数据转化来
			holder.name.setText((String) items.get(position).get("appname"));// 从各自对应的item数据源读入数据显示
			holder.info.setText((String) items.get(position).get("appsize"));
			// Example: installflag "0" leaves only Install. Any other value hides Install and
			// Update, and uninstallflag "1" also hides Uninstall. Update is never shown.
			if ("0".equalsIgnoreCase(items.get(position).get("installflag")
					.toString())) {
				holder.view_updata_Btn.setVisibility(View.GONE);
				holder.view_unstall_Btn.setVisibility(View.GONE);
			} else {

				if ("1".equalsIgnoreCase(items.get(position)
						.get("uninstallflag").toString())) {
					holder.view_unstall_Btn.setVisibility(View.GONE);
				}
				holder.view_install_Btn.setVisibility(View.GONE);
				holder.view_updata_Btn.setVisibility(View.GONE);
			}
			holder.view_install_Btn.setTag(position);
			holder.view_install_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String appname = items.get(position).get("appname")
							.toString();
					boolean netflag = isNetworkAvailable();
					Intent intent = null;
					Map<String, DownloadService.MyThread> threadcache = DownloadService.threadcache;
					// The key must be the exact download URL built below, including the .apk
					// suffix, or a running download won't be found.
					boolean downflag = threadcache
							.containsKey("http://downloads.example/plat/"
									+ appname + ".apk");
					// With no network a toast is shown; if the URL is already downloading, the
					// click does nothing.
					if (!netflag | downflag) {
						if (!netflag) {
							Toast.makeText(getApplicationContext(), "网络异常，请检查你的网络",
									Toast.LENGTH_LONG).show();
						}
					} else {
						intent = new Intent(ShopBaseActivity.this,
								DownloadService.class);
						intent.putExtra("url",
								"http://downloads.example/plat/" + appname
										+ ".apk");
						ShopBaseActivity.this.startService(intent);
					}
				}
			});// 按下开始该app的下载命令
			holder.view_unstall_Btn.setTag(position);
			holder.view_unstall_Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String packagename = items.get(position)
							.get("packagename").toString();
					// The package: URI makes ACTION_DELETE open the system uninstall prompt for
					// that package.
					Uri packageURI = Uri.parse("package:" + packagename);
					// 创建URI
					Intent uninstallIntent = new Intent(
							Intent.ACTION_DELETE, packageURI);
					// 创建Intent意图
					startActivity(uninstallIntent);
					// 执行卸载程序
				}
			});// 卸载该app的命令
			holder.view_updata_Btn.setTag(position);
			holder.view_updata_Btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});// 更新app的命令
			return view;// 返回精心设计的view对象，给list view的每一项
		}

	}

	/**
	 * 视图容器类
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView info;
		public ImageButton view_install_Btn;
		public ImageButton view_unstall_Btn;
		public ImageButton view_updata_Btn;
	}
}
