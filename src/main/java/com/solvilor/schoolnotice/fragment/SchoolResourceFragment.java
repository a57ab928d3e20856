/*
 * Hosts the school resource screen as two pager pages, online resources first and local resources
 * second, with a two-button RadioGroup kept in step with the pager. The online page is given this
 * fragment so it can call download, which fetches a resource's url on a new thread into the app's
 * external "resource" folder. On success the resource gets its local path and complete flag, is
 * stored through FileDaoImpl, and is handed on the main thread to the local page. On failure the
 * partly written file is deleted and a toast reports it.
 */
package com.solvilor.schoolnotice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.adapter.PagerAdapter;
import com.solvilor.schoolnotice.db.FileDaoImpl;
import com.solvilor.schoolnotice.model.SchoolResource;
import com.solvilor.schoolnotice.util.ComonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 校本资源：在线资源和本地资源两页；在线列表要下载的资源在这里下载并记入本地
 */
public class SchoolResourceFragment extends Fragment {
	/**
	 * Kept so that download can add finished resources to the local page. It is set in
	 * onCreateView, so download depends on the view having been created.
	 */
	private LocalResourceFragment localResourceFragment;
	/**
	 * Bound to the main looper so the download thread can post view and toast work back to the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_resource, null);
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.sr_viewpager);
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sr_rgroup);
		localResourceFragment = new LocalResourceFragment();
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(new OnlineResourceFragment(this));
		list.add(localResourceFragment);
		viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), list));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the left button selects page 1, the local list.
				viewPager.setCurrentItem(checkedId == R.id.sr_rbtn_left ? 0 : 1);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radioGroup.check(position == 0 ? R.id.sr_rbtn_left : R.id.sr_rbtn_right);
			}
		});
		return view;
	}

	/**
	 * 在后台下载资源，完成后记入数据库并加到本地资源
	 */
	public void download(final SchoolResource sr) {
		// Read on the calling thread while the activity is attached. The thread uses only these
		// captured values, so it never touches the activity itself.
		final File dir = getActivity().getExternalFilesDir("resource");
		final FileDaoImpl fileDao = new FileDaoImpl(getActivity());
		// 下载完成时界面可能已关闭，提示用应用的 Context
		final Context context = getActivity().getApplicationContext();
		ComonUtil.showShortToast(getActivity(), "开始下载 " + sr.getName());
		new Thread() {
			@Override
			public void run() {
				// The file is named after the last path segment of the url, so ".../notes.pdf"
				// becomes notes.pdf. Two resources whose urls end in the same name write the same
				// file.
				File file = new File(dir, sr.getUrl().substring(sr.getUrl().lastIndexOf('/') + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(sr.getUrl()).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					// Removes whatever was written before the error, so no partial file stays in
					// the resource folder.
					file.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ComonUtil.showShortToast(context, "下载失败");
						}
					});
					return;
				}
				// These updates and the database insert run on the download thread. Only the view
				// update and the toast are posted to the main thread.
				sr.setPath(file.getAbsolutePath());
				sr.setComplete(true);
				fileDao.addFile(sr);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, because the local page's list must be changed
						// there.
						localResourceFragment.addSR(sr);
						ComonUtil.showShortToast(context, sr.getName() + " 下载完成");
					}
				});
			}
		}.start();
	}
}
