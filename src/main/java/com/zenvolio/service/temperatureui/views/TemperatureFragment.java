/*
 * Shows the readings held by `TemperatureUiService` as a list, with a reference time above it. The
 * fragment registers as a listener on creation and resume and unregisters on pause and destroy.
 * Each reading update is handed to the UI thread as a `TemperatureUpdater`, which refreshes the
 * adapter and the reference time. The views must be bound in `onCreateView` before
 * `onActivityCreated` attaches the adapter.
 */
package com.zenvolio.service.temperatureui.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.temperatureui.TemperatureListener;
import com.zenvolio.service.temperatureui.TemperatureUiService;
import com.zenvolio.service.util.service.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Fragment listing temperature readings
 * 
 */
public class TemperatureFragment extends BaseFragment implements TemperatureListener {

	private TemperatureUiService service;

	/**
	 * Package-private, like the views and the date format, so that `TemperatureUpdater` can update
	 * them directly.
	 */
	TemperatureAdapter adapter;

	private AdapterView listView;
	View referenceTimeLayout;
	TextView referenceTimeValue;

	/**
	 * Formats the reference time as hours:minutes followed by day/month/year.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.temperature, container, false);

		bindViews(view);

		return view;
	}

	private void bindViews(View view) {
		referenceTimeLayout = view.findViewById(R.id.temperatureReferenceTimeLayout);	
		referenceTimeValue = (TextView) view.findViewById(R.id.temperatureReferenceTimeValue);
		
		listView = (AdapterView) view.findViewById(R.id.temperatureList);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		service = FWController.getInstance().getTemperatureUiService();
		// Starts with no items; the current readings are pushed in afterwards through
		// `onTemperaturesChanged`.
		adapter = new TemperatureAdapter(this, null);

		listView.setAdapter(adapter);

		// Called on the UI thread here, so `runOnUiThread` runs the updater at once.
		onTemperaturesChanged(service.getTemperatures());

		// `addListener` removes the listener before adding it, so registering again in `onResume`
		// does not cause duplicate callbacks.
		service.addListener(this);

		referenceTimeLayout.setVisibility(View.VISIBLE);
		referenceTimeValue.setText(R.string.dsReferenceNoData);
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		service.addListener(this);
		onTemperaturesChanged(service.getTemperatures());

		super.onResume();
	}

	@Override
	public void onPause() {
		// Unregistering while paused stops updates to a hidden fragment. Removing again in
		// `onDestroy` is harmless, because an absent listener is simply not found.
		service.removeListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		service.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onTemperaturesChanged(List meterDatas) {
		// Updates that arrive while the fragment has no activity are dropped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new TemperatureUpdater(this,meterDatas));
	}

	@Override
	public int getTitleResId() {
		return R.string.temperatureServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE;
	}
}
