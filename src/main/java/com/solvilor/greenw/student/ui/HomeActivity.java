/*
 * Desktop activity that shows the placed apps as pages of DragGridView inside a ScrollLayout, one
 * page per screen number, and writes the new order back after a drag. If the screen table is
 * empty, it first fills it with every launchable app. Pages are rebuilt from the database on
 * create, on restart, on the refleshView broadcast and when sendMesHandler gets message 456. The
 * static instance, the static sendMesHandler and both receivers are set up in onCreate and
 * released in onDestroy.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.db.ScheduleDAO;
import com.solvilor.greenw.student.db.ScheduleVO;
import com.solvilor.greenw.student.drap.model.Node;
import com.solvilor.greenw.student.drap.util.Configure;
import com.solvilor.greenw.student.drap.util.DataAdapter;
import com.solvilor.greenw.student.drap.util.DragGridView;
import com.solvilor.greenw.student.drap.util.MyLinearLayout;
import com.solvilor.greenw.student.drap.util.ScrollLayout;
import com.solvilor.greenw.student.receiver.HomeReceiver;
import com.solvilor.greenw.student.util.Stastic;
import com.solvilor.schoolnotice.activity.SchoolNoticeActivity;
import com.solvilor.schoolnotice.util.UnreadNum;
import com.vc.eye.ui.BootActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 学生桌面
 */
public class HomeActivity extends Activity {
	private static final String REFRESH_SCREEN = "refleshView";
	/**
	 * Cleared in onDestroy only if it still points at this activity, so an older instance being
	 * destroyed does not wipe a newer one.
	 */
	private static HomeActivity instance;

	public static HomeActivity getInstance() {
		return instance;
	}

	private MyLinearLayout homeLayout;
	private ScrollLayout scrollLayout;
	private TextView newFlag;
	private ScheduleDAO dao;
	private BroadcastReceiver refreshReceiver;
	private HomeReceiver homeReceiver;

	/**
	 * Handed both to homeLayout and to scrollLayout.saveAllChildenData. It rewrites every page,
	 * not only the ones that changed.
	 */
	private final MyLinearLayout.OnChangeListener saveListener = new MyLinearLayout.OnChangeListener() {
		@Override
		public void saveData(ArrayList<ArrayList<Node>> nodeList) {
			// Page i becomes screen i + 1 and item j becomes location j + 1, so the third icon on
			// the second page is stored as screen 2, location 3.
			for (int i = 0; i < nodeList.size(); i++) {
				LinkedHashMap<String, Integer> lhm = new LinkedHashMap<String, Integer>();
				for (int j = 0; j < nodeList.get(i).size(); j++) {
					lhm.put(nodeList.get(i).get(j).getPackageName(), j + 1);
				}
				// One transaction per screen. An app dragged to another page gets that page's
				// screen number, because the update also writes screen.
				dao.updataCreenScreen(i + 1, lhm);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		instance = this;
		initStastic();
		// Replaces the default of 480 with the real width in pixels before any page is built.
		Configure.displayWidth = getResources().getDisplayMetrics().widthPixels;
		// Screen capacity is aRows * 4, so 4 rows give 16 apps per screen, matching the four grid
		// columns.
		dao = new ScheduleDAO(this, Configure.aRows * 4);

		homeLayout = (MyLinearLayout) findViewById(R.id.homelayout);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrolllay);
		newFlag = (TextView) findViewById(R.id.txt_msg_new);
		homeLayout.setOnChangedListener(saveListener);
		homeLayout.setOnDragListener(new MyLinearLayout.OnDragListener() {
			@Override
			public void onDragAnim(ViewGroup deriDrag) {
			}

			@Override
			public void onDrag(View valueDrag, View drView, Node objDrop) {
				drView.setVisibility(View.VISIBLE);
			}
		});
		// Replaces any earlier handler in the static field and is cleared again in onDestroy.
		MyLinearLayout.sendMesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 456) {
					// 保存拖动后各屏的顺序再重新载入
					scrollLayout.saveAllChildenData(saveListener);
					loadPages();
				}
			}
		};
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadPages();
			}
		};
		// The refleshView action rebuilds the pages. It is registered for the activity's whole
		// life, not only while the activity is visible.
		registerReceiver(refreshReceiver, new IntentFilter(REFRESH_SCREEN));
		homeReceiver = new HomeReceiver();
		registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		findViewById(R.id.btn_school_notice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, SchoolNoticeActivity.class));
			}
		});
		findViewById(R.id.btn_study_source).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ShoppingActivity.class));
			}
		});
		findViewById(R.id.btn_parent_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, ManageActivity.class));
			}
		});

		// An empty screen table, whether on first run or after every app was removed, triggers a
		// full import of launchable apps.
		if (dao.swichData1().isEmpty()) {
			addInstalledApps();
		}
		loadPages();
		initNewFlag();
		// 启动护眼提醒，重建界面（如转屏）时不再启动
		if (savedInstanceState == null) {
			startActivity(new Intent(this, BootActivity.class));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 家长可能改了应用设置，回到桌面时重新载入
		loadPages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 卸载对话框取消后，把拖到删除区的图标放回来
		if (homeLayout.dragItemView != null) {
			homeLayout.notifyViewflesh();
		}
	}

	private void initStastic() {
		Stastic.MacAddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			Stastic.localVersion = info.versionCode;
			Stastic.localVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Stastic.Permission = 1;
	}

	/** 第一次启动时把已安装的桌面应用放进桌面 */
	private void addInstalledApps() {
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
		for (ResolveInfo app : apps) {
			String packageName = app.activityInfo.packageName;
			// Skips this launcher so it does not appear as an icon on its own desktop.
			if (packageName.equals(getPackageName())) {
				continue;
			}
			String versionName = "";
			int versionCode = 0;
			try {
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				versionName = info.versionName == null ? "" : info.versionName;
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// addScreenNumber and locationApp both run before save and each reads the table, so
			// every app lands right after the previous one. With 16 per screen, the 17th app goes
			// to screen 2, slot 1. Flags 1, 1, 0 make each imported app deletable, movable and
			// uninstallable by the child.
			dao.save(new ScheduleVO(dao.addScreenNumber(), dao.locationApp(), app.loadLabel(pm).toString(),
					toBitmap(app.loadIcon(pm)), packageName, app.activityInfo.name, 1, 1, 0, versionName,
					versionCode));
		}
	}

	public static Bitmap toBitmap(Drawable drawable) {
		// Every icon is drawn into a fixed 72x72 ARGB bitmap, so drawables of any size are scaled
		// to fit.
		int size = 72;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, size, size);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 按屏号把应用分到各屏 */
	private void loadPages() {
		// Remembers the current page so a rebuild does not jump back to the first one.
		int current = scrollLayout.getCurScreen();
		scrollLayout.removeAllViews();
		ArrayList<Node> page = null;
		int screen = -1;
		for (ScheduleVO vo : dao.swichData1()) {
			// Relies on swichData1 being sorted by screen. A screen number with no apps gets no
			// page, so screens 1 and 3 become pages 1 and 2, and the next save renumbers them 1
			// and 2.
			if (vo.getScreen() != screen) {
				screen = vo.getScreen();
				page = new ArrayList<Node>();
				addPage(page);
			}
			page.add(new Node(vo));
		}
		scrollLayout.setToScreen(current);
	}

	private void addPage(ArrayList<Node> nodes) {
		DragGridView<Node> grid = new DragGridView<Node>(this);
		grid.setAdapter(new DataAdapter<Node>(this, nodes));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Launches by package name. Apps with no launch intent are ignored.
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						((Node) parent.getItemAtPosition(position)).getPackageName());
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		scrollLayout.addView(grid);
	}

	/**
	 * 有未读的学校消息时显示新消息标识
	 */
	public void initNewFlag() {
		// Adds the seven static unread counters. The badge shows for any nonzero total.
		int unread = UnreadNum.UNREAD_NUM_SCHOOL_NOTICE + UnreadNum.UNREAD_NUM_NOTICE
				+ UnreadNum.UNREAD_NUM_ACTIVE_NOTICE + UnreadNum.UNREAD_NUM_FOOD
				+ UnreadNum.UNREAD_NUM_STUDENT_SHOW + UnreadNum.UNREAD_NUM_CLASS_NEWS + UnreadNum.UNREAD_NUM_JOB;
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		newFlag.setVisibility(unread != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 桌面不响应返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(homeReceiver);
		// Cleared along with the receivers so the static field no longer holds this activity's
		// handler.
		MyLinearLayout.sendMesHandler = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
