/*
 * Shows a list of entries loaded through ScheduleDAO, each with an icon, a name, a version and one
 * of two toggle buttons chosen by its uninstall flag. GetItems refills the shared creenData field,
 * which MyAdapter reads on every getCount and getView call, so the data must be reloaded before
 * the adapter is notified. Tapping a button writes the other flag value through the same dao,
 * reloads creenData and calls notifyDataSetChanged. onCreate also reads the stored login value and
 * goes to the login screen when it is empty or "0". A one-time guide image is hidden for good once
 * tapped.
 */
package com.solvilor.greenw.student.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.MyDbAdapter;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.db.ScheduleVO;
import com.solvilor.greenw.student.drap.util.Configure;
import com.solvilor.greenw.student.util.CommonUtil;
import com.solvilor.greenw.student.util.FirstTapUtil;
import com.solvilor.greenw.student.util.GotoUtil;

import java.util.ArrayList;

@SuppressLint("NewApi") public class M_AppActivity extends Activity {

	private MyAdapter adapter; // 适配器
	/**
	 * Current list rows, indexed by adapter position; each GetItems call replaces the whole list
	 * rather than editing it.
	 */
	ArrayList<ScheduleVO> creenData;
	private ListView listView; // 展示列表
	private ImageButton imageButton_back; // 返回按钮
	private ImageView guideImg; // 引导图
	/**
	 * Created in GetItems and reused by the row button listeners to write flag changes.
	 */
	private ScheduleDAO dao = null;

	private MyDbAdapter dbAdapter;
	private SQLiteDatabase db;
	private String Login_Name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_app);
		// Must run before the adapter is attached, since getCount reads creenData.
		GetItems(); // 查询数据库获取List数组内容
		adapter = new MyAdapter(this);
		listView = (ListView) findViewById(R.id.listapp); // 获取列表
		imageButton_back = (ImageButton) findViewById(R.id.back_imageButton);
		imageButton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
		listView.setAdapter(adapter); // 绑定
		guideImg = (ImageView) findViewById(R.id.img_first_app);
		// 判断是否第一次进入此Activity，第一次显示图片提示
		if (!FirstTapUtil.getInstance(this).isFirstAppManage()) {
			guideImg.setVisibility(View.GONE);
		}
		guideImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				guideImg.setVisibility(View.GONE);
				// Saves the flag so the guide image stays hidden on later visits.
				FirstTapUtil.getInstance(M_AppActivity.this).setFirstAppManage(
						false);
			}
		});

		dbAdapter = new MyDbAdapter(this);
		db = dbAdapter.open();
		Login_Name = dbAdapter.ListValue(db, "UpData"); // 获取登录者信息
		dbAdapter.close();
		// The adapter and the database are closed right after the single read; the login value
		// lives on only in the field.
		db.close();

		// An empty value or the literal "0" counts as no login, so the activity shows a long
		// toast, opens the login screen and finishes, even though the layout above is already
		// built.
		if (TextUtils.isEmpty(Login_Name) || "0".equalsIgnoreCase(Login_Name)) {
			// 重新获取家长的登录账号
			CommonUtil.Toast_LONG(getApplicationContext(),
					"\u83b7\u53d6\u5bb6\u957f\u767b\u5f55\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
			GotoUtil.GotoLoginActivity(this);
			finish();
		}

	}

	private ArrayList<ScheduleVO> GetItems() {
		// Configure.aRows * 4 goes straight to the DAO constructor; each call builds a fresh DAO
		// and replaces dao.
		dao = new ScheduleDAO(this, Configure.aRows * 4);
		creenData = dao.swichData1();
		return creenData;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads rows each time the screen returns, so flag changes made elsewhere are shown;
		// onResume also runs right after onCreate, so on first start the data is loaded twice.
		GetItems();
		if (adapter != null) {
			adapter = new MyAdapter(this);
		}
		listView.setAdapter(adapter);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean consume = false; // 是否截获
		// The back key closes the activity directly and reports the event as consumed; other keys
		// get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return creenData.size();
		}

		@Override
		public Object getItem(final int arg0) {
			// Items and ids are not exposed; rows are reached only through creenData by position.
			return null;
		}

		@Override
		public long getItemId(final int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
		                    final ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given; recycled rows reuse the
			// holder stored in their tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_app_list2, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.TuBiao);
				holder.name = (TextView) convertView
						.findViewById(R.id.wenjianming);
				holder.info = (TextView) convertView
						.findViewById(R.id.wenjiandaxiao);
				holder.view_Disable_Btn = (ImageButton) convertView
						.findViewById(R.id.view_Edit_Btn5);
				holder.view_Usable_Btn = (ImageButton) convertView
						.findViewById(R.id.view_Edit_Btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			@SuppressWarnings("deprecation")
			BitmapDrawable bd1 = new BitmapDrawable(creenData.get(position)
					.getiCon());

			holder.imageView.setImageDrawable(bd1);
			String name;
			// Names of more than 9 characters are cut to 9 and get "...". For example, a
			// 12-character name shows its first 9 characters plus "...".
			if (creenData.get(position).getAppName().length() > 9) {
				name = creenData.get(position).getAppName().substring(0, 9)
						+ "...";
			} else {
				name = creenData.get(position).getAppName();
			}
			holder.name.setText(name);

			String version;
			if (creenData.get(position).getVersionName().length() <= 7) {
				version = creenData.get(position).getVersionName();
			} else {
				version = creenData.get(position).getVersionName()
						.substring(0, 7);
			}

			holder.info.setText(version);

			// The flag is compared as a string, so a value of 0 shows view_Disable_Btn and any
			// other value shows view_Usable_Btn.
			if ("0".equalsIgnoreCase(creenData.get(position)
					.getUninstallFlag() + "")) {
				// 可以卸载
				holder.view_Disable_Btn.setVisibility(View.VISIBLE);
				holder.view_Usable_Btn.setVisibility(View.GONE);

			} else {
				// 不可以卸载
				holder.view_Disable_Btn.setVisibility(View.GONE);
				holder.view_Usable_Btn.setVisibility(View.VISIBLE);
			}

			holder.view_Disable_Btn.setTag(position);
			holder.view_Usable_Btn.setTag(position);

			holder.view_Disable_Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Writes flag 1 for this row's package, so after the reload the row shows the
					// other button; position is the one captured in this getView call.
					dao.changeAppUninstallFlag(creenData.get(position)
							.getPackageName(), 1);

					GetItems();
					adapter.notifyDataSetChanged();

				}
			});

			holder.view_Usable_Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Writes flag 0, undoing the other button's write, then reloads and refreshes
					// the same way.
					dao.changeAppUninstallFlag(creenData.get(position)
							.getPackageName(), 0);
					GetItems();
					adapter.notifyDataSetChanged();

				}
			});

			return convertView;
		}

	}

	/**
	 * 列表项控件
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView info;
		public ImageButton view_Disable_Btn;
		public ImageButton view_Usable_Btn;
	}
}
