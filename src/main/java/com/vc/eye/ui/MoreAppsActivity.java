/*
 * Lists three related apps in a grid. The parallel arrays image and character are indexed by grid
 * position. A click on position 0 opens HomeActivity. Position 1 opens WebViewActivity with url
 * and title extras. Position 2 starts an external app by explicit component when its package is
 * installed, and otherwise shows a dialog that can hand a download address to DownloadService.
 */
package com.vc.eye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;
import com.solvilor.greenw.student.service.DownloadService;
import com.solvilor.greenw.student.ui.HomeActivity;
import com.solvilor.greenw.student.ui.WebViewActivity;
import com.solvilor.greenw.student.util.CommonUtil;
import com.solvilor.greenw.student.util.GotoUtil;
import com.cn21.sdk.android.util.NetWorkUtil;

public class MoreAppsActivity extends Activity {

	private ImageButton Btn_Back = null;
	private GridView appgrid;
	/**
	 * Must keep the same length and order as character and as the cases in the click switch.
	 * getCount uses this length, so a shorter character array would overflow its index in getView.
	 */
	private int[] image = new int[] { 
			R.drawable.eye_app_zhixue,
			R.drawable.eye_app_english, 
			R.drawable.eye_app_online
			};
	private String[] character = new String[] { 
			"绿网智学",
			"课堂英语",
			"在线课堂"
			};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eye_activity_moreapp);
		init();
		appgrid.setAdapter(new GridViewAdapter(this));

		Btn_Back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	private void init() {
		Btn_Back = (ImageButton) findViewById(R.id.back_imageButton);
		appgrid = (GridView) findViewById(R.id.gridview);
		appgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions outside 0–2 fall through the switch and do nothing.
				switch (position) {
				case 0:
					Intent intent = new Intent(MoreAppsActivity.this,HomeActivity.class);
					startActivity(intent);
					break;
				case 1:
					openHandEng();
					break;
				case 2:
					openOnlineLesson();
					break;
				}

			}
		});

	}

	/**
	 * Builds each cell from the position-matched image and label, and reuses recycled cells
	 * through a ViewHolder stored in the view tag.
	 */
	class GridViewAdapter extends BaseAdapter {

		private Context mContext;

		public GridViewAdapter(Context context) {
			mContext = context;

		}

		public int getCount() {
			return image.length;
		}

		/**
		 * Returns the position itself as the item, because no separate data object exists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The first time a cell is built, its layout is inflated and its two child views are
			// found once and kept in the tag.
			if (convertView == null) {
				final ViewHolder holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.eye_tool_item_gridview, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.chooseImage);
				holder.imageView.setImageResource(image[position]);
				holder.name = (TextView) convertView
						.findViewById(R.id.chooseText);
				holder.name.setText(character[position]);
				convertView.setTag(holder);
			} else {

				// A recycled cell keeps its holder, so only the image and text are reset for the
				// new position.
				final ViewHolder tag = (ViewHolder) convertView.getTag();
				tag.imageView.setImageResource(image[position]);
				tag.name.setText(character[position]);
			}

			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView imageView;
		public TextView name;
	}

	/**
	 * WebViewActivity receives the page through the url and title keys in the extras bundle.
	 */
	public void openHandEng() {
		Intent intent = new Intent(getApplicationContext(),
				WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.etyyy.com/");
		bundle.putString("title", "掌中英语");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void openOnlineLesson() {
		// The package check decides between launching the installed app's loading activity
		// directly and offering to download it.
		if (GotoUtil.IsInstall(this, "com.weike")) {
			// 已经安装
			ComponentName componet = new ComponentName("com.weike",
					"com.weike.views.loading.UILoadingActivity");
			Intent intent = new Intent();
			intent.setComponent(componet);
			startActivity(intent);
		} else {
			// 下载插件
			showYixinAlert(this,"在线课堂",
					"http://dl.ops.baidu.com/homework_AndroidPhone_pcbutton.apk");
		}
	}
	/**
	 * Builds a confirm dialog for installing the plugin. The dialog is shown before its window
	 * content is replaced, because an AlertDialog sets up its window content on show. The lookups
	 * on the next lines depend on that order.
	 */
	private void showYixinAlert(final Context context, String pluginName,
			final String downURL) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.setup_dialog);
		TextView textTitle = (TextView) window.findViewById(R.id.texttitle);
		textTitle.setText("友情提示");
		TextView textcontent = (TextView) window
				.findViewById(R.id.textcontent);
		textcontent.setText("首次使用,您需要安装" + pluginName + "插件!");
		Button ok = (Button) window.findViewById(R.id.confirmcall);
		Button cancel = (Button) window.findViewById(R.id.cancellcall);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no network, only a toast appears. In both branches the dialog is dismissed
				// after the tap.
				if (!NetWorkUtil.isNetworkAvailable(context)) {
					CommonUtil.Toast_SHORT(context,"亲~请检查您的网络...");
				} else {
					downLoadApk(context,downURL);
				}
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel is used rather than dismiss, which also fires a cancel listener if one is
				// set. None is set here.
				dlg.cancel();
			}
		});
	}
	/**
	 * 启动下载任务
	 * @param context
	 * @param DownloadURl
	 */
	private void downLoadApk(Context context,String DownloadURl){
		// The address travels to DownloadService as the url extra. Any result of the download is
		// handled there.
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra("url", DownloadURl);
		context.startService(intent);
	}
}
