/*
 * Lists every installed application, system apps included, with icon, label and package name.
 * Tapping an entry opens its system app-details settings page. The list is read once in onCreate,
 * so apps installed or removed while the screen is open do not appear until it is recreated.
 */
package com.solvilor.greenw.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvilor.greenw.student.R;

import java.util.List;

/**
 * 已安装的应用，点一项打开它的系统应用详情
 */
public class AppManageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appmanage);
		final PackageManager pm = getPackageManager();
		// Flag 0 returns every installed package, not only launchable ones. The same list backs
		// both the adapter and the click handler, so positions match.
		final List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		ListView listView = (ListView) findViewById(R.id.appListView);
		listView.setAdapter(new ArrayAdapter<ApplicationInfo>(this, R.layout.item_applist, R.id.appName, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates item_applist and fills appName from toString(), and that
				// text is replaced with the label just below.
				View view = super.getView(position, convertView, parent);
				ApplicationInfo app = getItem(position);
				((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(pm.getApplicationIcon(app));
				((TextView) view.findViewById(R.id.appName)).setText(pm.getApplicationLabel(app));
				((TextView) view.findViewById(R.id.packageName)).setText(app.packageName);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The package: URI tells the settings page which app to show.
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + apps.get(position).packageName)));
			}
		});
		findViewById(R.id.back_imageButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
