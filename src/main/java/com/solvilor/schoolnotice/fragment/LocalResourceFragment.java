/*
 * Lists the file records saved in the local database, reading them all once when the view is
 * created and handing the list to LocalResourceAdapter.
 */
package com.solvilor.schoolnotice.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvilor.greenw.student.R;
import com.solvilor.schoolnotice.adapter.LocalResourceAdapter;
import com.solvilor.schoolnotice.db.FileDao;
import com.solvilor.schoolnotice.db.FileDaoImpl;
import com.solvilor.schoolnotice.model.SchoolResource;

import java.util.ArrayList;
import java.util.List;

public class LocalResourceFragment extends Fragment {

	/** fields declaration */
	private ListView listView;
	private FileDao fileDao;
	private List<SchoolResource> list;
	private LocalResourceAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_resource, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fileDao = new FileDaoImpl(getActivity());
		listView = (ListView) view.findViewById(R.id.sr_right_list);
		list = new ArrayList<SchoolResource>();
		// The read runs on the calling thread, so view creation waits for the whole table to load.
		list.addAll(fileDao.getFiles());
		
		adapter = new LocalResourceAdapter(getActivity());
		listView.setAdapter(adapter);
		adapter.updateData(list);
	}
	
	public void addSR(SchoolResource s) {
		// contains relies on SchoolResource equality, so an item already shown is skipped; the new
		// item joins only the in-memory list and is not written through fileDao.
		if (!list.contains(s)) {
			list.add(s);
			adapter.updateData(list);
		}
	}
}
