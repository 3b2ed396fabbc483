/*
 * Shows one page of the app pager as a grid. The constructor with arguments stores the page's
 * apps, index and column count in the fragment arguments. onActivityCreated reads them back,
 * fetches the package manager that the adapter and click listener use, and fills the GridView.
 */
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

import java.util.ArrayList;
import java.util.List;

public class AppGridFragment extends Fragment {
	
	private List apps;
	private int pageIndex;
	private int columns;
	
	PackageManager packageManager;

	/**
	 * The framework recreates the page through this constructor, with the arguments the other
	 * constructor set. Without arguments, apps and columns stay unset and the grid shows no items.
	 */
	public AppGridFragment() {
		//Default
	}
	
	/**
	 * The list is copied into an ArrayList because putParcelableArrayList takes only that type.
	 * Keeping everything in the arguments lets a recreated fragment rebuild the same page.
	 */
	public AppGridFragment(List apps, int pageIndex, int columns) {
		Bundle args = new Bundle();
		args.putParcelableArrayList("apps", apps == null ? null : new ArrayList(apps));
		args.putInt("pageIndex", pageIndex);
		args.putInt("columns", columns);
		setArguments(args);
	}

	private void populateGrid() {
		// This needs the view from onCreateView, so it can only run from onActivityCreated or
		// later.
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
		if (getArguments() != null) {
			apps = getArguments().getParcelableArrayList("apps");
			pageIndex = getArguments().getInt("pageIndex");
			columns = getArguments().getInt("columns");
		}
		// This must be set before populateGrid, because AppGridAdapter and GridItemClickListener
		// read packageManager directly.
		packageManager = FWController.getInstance().getPackageManager();
		populateGrid();
		super.onActivityCreated(savedInstanceState);
	}
	
}
