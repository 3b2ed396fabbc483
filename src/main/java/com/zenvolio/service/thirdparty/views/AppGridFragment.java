package com.zenvolio.service.thirdparty.views;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;

import java.util.List;

/**
 * One page of the paged app grid, showing the apps it is given in the given number of columns.
 */
public class AppGridFragment extends Fragment {
	
	private List apps;
	private int pageIndex;
	private int columns;
	
	PackageManager packageManager;

	/**
	 * Through this constructor, apps, columns and packageManager stay unset, and the grid shows no
	 * items.
	 */
	public AppGridFragment() {
		//Default
	}
	
	public AppGridFragment(List apps, int pageIndex, int columns) {
		this.apps = apps;
		this.pageIndex = pageIndex;
		this.columns = columns;
		this.packageManager = FWController.getInstance().getPackageManager(); 

	}

	private void populateGrid() {
		GridView gridView = (GridView)getView().findViewById(R.id.selectAppLayout);
		gridView.setNumColumns(columns);
		gridView.setAdapter(new AppGridAdapter(this, apps));
		gridView.setOnItemClickListener(new GridItemClickListener(this));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.thirdparty_page, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The grid needs getView(), so it is filled only after onCreateView has returned the
		// layout.
		populateGrid();
		super.onActivityCreated(savedInstanceState);
	}
	
}
