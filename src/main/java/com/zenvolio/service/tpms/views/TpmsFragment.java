/*
 * Shows tire pressure or temperature readings on a truck diagram. onCreateView inflates the
 * layout, and initViews fetches the TPMS service and its current data, wires the two tab buttons
 * and draws once. While resumed, the fragment is the service's listener: each data update replaces
 * tpmsData and posts a RefreshRunnable to the UI thread. That refresh hides every axle and tire,
 * then shows, colors and blinks one tire per reading. The pressureMode flag, toggled by the tab
 * listeners, chooses which value each tire shows.
 */
package com.zenvolio.service.tpms.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.model.tpms.TpmsData;
import com.zenvolio.service.tpms.TpmsListener;
import com.zenvolio.service.tpms.TpmsService;
import com.zenvolio.service.util.service.BaseFragment;

import java.text.DecimalFormat;

public class TpmsFragment extends BaseFragment implements TpmsListener {

	/**
	 * Keeps at most one decimal and drops a trailing zero, so 8.0 prints as "8" and 8.5 as "8.5".
	 */
	public static final DecimalFormat PRESSURE_FORMAT = new DecimalFormat("##.#");

	private Button pressureButton;
	private Button temperatureButton;
	private TextView noDataText;

	/**
	 * True shows pressures, false temperatures; set only by selectPressure and selectTemperature.
	 */
	private boolean pressureMode = true;

	private TpmsService controller;
	/**
	 * Replaced whole by each update; null or an empty array shows the no-data text instead of
	 * tires.
	 */
	private TpmsData[] tpmsData;

	private View view;

	/**
	 * Created on the first blink and then shared by every blinking tire.
	 */
	private Animation blinkAnimation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.tpms, container, false);
		initViews(this.view);
		return this.view;
	}

	/**
	 * Reads the service's data at once, so FWController must already hold the TPMS service; the
	 * controller set here also gates onResume and onPause.
	 */
	private void initViews(View view) {
		this.controller = FWController.getInstance().getTpmsService();
		this.tpmsData = controller.getTpmsData();
		this.pressureButton = (Button) view.findViewById(R.id.switchTpmsPressure);
		this.temperatureButton = (Button) view.findViewById(R.id.switchTpmsTemperature);
		this.noDataText = (TextView) view.findViewById(R.id.tpmsNoDataText);

		this.pressureButton.setOnClickListener(new PressureClickListener(this));
		this.temperatureButton.setOnClickListener(new TemperatureClickListener(this));

		updateTabButtons();
		refreshTpmsViews();
	}

	@Override
	public void onResume() {
		// The controller stays null until onCreateView has run initViews, so no listener is
		// registered before the views exist.
		if (this.controller == null) {
			return;
		}
		// Updates arrive only while the fragment is resumed, and the service's alerts stop each
		// time it is shown.
		this.controller.setListener(this);
		this.controller.stopAlerts();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (this.controller == null) {
			return;
		}
		// Unregistering stops new refreshes from being posted while the fragment is paused.
		this.controller.setListener(null);
		super.onPause();
	}

	/**
	 * Disabling the chosen tab marks it as selected, and updateButtonBackground then draws it
	 * pressed; switching tabs also stops alerts.
	 */
	final void selectPressure() {
		this.pressureMode = true;
		this.pressureButton.setEnabled(false);
		this.temperatureButton.setEnabled(true);
		updateTabButtons();
		refreshTpmsViews();
		this.controller.stopAlerts();
	}

	final void selectTemperature() {
		this.pressureMode = false;
		this.pressureButton.setEnabled(true);
		this.temperatureButton.setEnabled(false);
		updateTabButtons();
		refreshTpmsViews();
		this.controller.stopAlerts();
	}

	private void updateTabButtons() {
		updateButtonBackground(this.pressureButton);
		updateButtonBackground(this.temperatureButton);
	}

	/**
	 * Every run starts by hiding everything, so tires missing from the new data disappear.
	 */
	final synchronized void refreshTpmsViews() {
		hideAllTires();

		if ((this.tpmsData == null) || (this.tpmsData.length <= 0)) {
			this.noDataText.setVisibility(View.VISIBLE);
			return;
		}

		this.noDataText.setVisibility(View.GONE);
		for (TpmsData tpmsData : this.tpmsData) {
			showTireData(tpmsData);
		}
	}

	/**
	 * Axles 1 to 3 belong to the tractor picture and higher ones to the trailer. The axle view is
	 * found by resource name, so axle 5, tire 2 means the view with id axle5 and, inside it, the
	 * view tagged tire2.
	 */
	private void showTireData(TpmsData data) {
		String packageName = FWController.getInstance().getPackageName();
		if (data.getAxle() <= 3) {
			this.view.findViewWithTag("tractor").setVisibility(View.VISIBLE);
		} else {
			this.view.findViewWithTag("trailer").setVisibility(View.VISIBLE);
		}

		View axleView = this.view.findViewById(getResources().getIdentifier("axle" + data.getAxle(), "id", packageName));
		axleView.setVisibility(View.VISIBLE);
		TextView tire = (TextView) axleView.findViewWithTag("tire" + data.getTire());
		int alarmInfo = data.getAlarmInfo();
		boolean blinking = false;
		// Green is the default; alarm bits below may overwrite it.
		tire.setTextColor(getResources().getColor(R.color.tpms_green));
		// Bit 0 marks a tire without a valid reading
		if ((alarmInfo & 1) == 1) {
			tire.setTextColor(getResources().getColor(R.color.tpms_gray));
			tire.setText("?");
			tire.setVisibility(View.VISIBLE);
			blinking = true;
		} else if (!this.pressureMode) {
			// -1 marks a missing temperature; the tire then stays hidden from hideAllTires but can
			// still be colored red.
			if (data.getTemperature() != -1f) {
				tire.setText("" + (int) data.getTemperature());
				tire.setVisibility(View.VISIBLE);
			}
			if ((alarmInfo & 0x100) == 0x100) {
				tire.setTextColor(getResources().getColor(R.color.tpms_red));
			}
		} else if (data.getPressure() != -1f) {
			// Truncates to one decimal through integer division: 8.567 gives 856, then 85, then
			// 8.5.
			tire.setText(PRESSURE_FORMAT.format((double) ((int) (data.getPressure() * 100) / 10) / 10.0d));
			tire.setVisibility(View.VISIBLE);
			// Checks run in rising bit order and each overwrites the color, so the highest set bit
			// wins; bits 2 and 8 together give red.
			if ((alarmInfo & 2) == 2) {
				tire.setTextColor(getResources().getColor(R.color.tpms_yellow));
			}
			if ((alarmInfo & 4) == 4) {
				tire.setTextColor(getResources().getColor(R.color.tpms_orange));
			}
			if ((alarmInfo & 8) == 8) {
				tire.setTextColor(getResources().getColor(R.color.tpms_red));
			}
			if ((alarmInfo & 0x10) == 0x10) {
				tire.setTextColor(getResources().getColor(R.color.tpms_red));
			}
			// Among the pressure bits, only 0x80 also makes the tire blink.
			if ((alarmInfo & 0x80) == 0x80) {
				tire.setTextColor(getResources().getColor(R.color.tpms_red));
				blinking = true;
			}
		}
		// A running animation is left alone, so the blink phase does not restart on every refresh;
		// a tire no longer in alarm loses its animation.
		if ((tire.getAnimation() == null) && blinking) {
			startBlink(tire);
		} else if ((tire.getAnimation() != null) && !blinking) {
			tire.clearAnimation();
		}
	}

	private void startBlink(View tire) {
		if (this.blinkAnimation == null) {
			// Fades from invisible to opaque in 800 ms, then reverses, without end, so one blink
			// cycle takes 1.6 s.
			this.blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
			this.blinkAnimation.setDuration(800);
			this.blinkAnimation.setStartOffset(0);
			this.blinkAnimation.setRepeatMode(Animation.REVERSE);
			this.blinkAnimation.setRepeatCount(Animation.INFINITE);
		}
		tire.startAnimation(this.blinkAnimation);
	}

	private void hideAllTires() {
		String packageName = FWController.getInstance().getPackageName();
		this.view.findViewWithTag("tractor").setVisibility(View.INVISIBLE);
		this.view.findViewWithTag("trailer").setVisibility(View.INVISIBLE);
		// Expects the layout to hold views with ids axle1 to axle10, each containing TextViews
		// tagged tire1 to tire4.
		for (int axle = 1; axle <= 10; axle++) {
			View axleView = this.view.findViewById(getResources().getIdentifier("axle" + axle, "id", packageName));
			axleView.setVisibility(View.INVISIBLE);
			for (int tire = 1; tire <= 4; tire++) {
				((TextView) axleView.findViewWithTag("tire" + tire)).setVisibility(View.GONE);
			}
		}
	}

	private void updateButtonBackground(Button button) {
		// Enabled tabs look normal, and the disabled, selected one looks pressed.
		button.setBackgroundResource(button.isEnabled() ? R.drawable.btn_tab_normal : R.drawable.btn_tab_pressed);
	}

	@Override
	public void onTpmsDataChanged(TpmsData[] newTpmsData) {
		// Views may only be touched on the UI thread, so the redraw is posted there rather than
		// run here.
		this.tpmsData = newTpmsData;
		getActivity().runOnUiThread(new RefreshRunnable(this));
	}

	@Override
	public int getTitleResId() {
		return R.string.tpmsServiceName;
	}

	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE;
	}
}
