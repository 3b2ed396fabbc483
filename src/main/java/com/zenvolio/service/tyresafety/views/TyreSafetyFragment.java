package com.zenvolio.service.tyresafety.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.tyresafety.TyreSafetyData;
import com.zenvolio.service.tyresafety.TyreSafetyListener;
import com.zenvolio.service.tyresafety.TyreSafetyService;
import com.zenvolio.service.util.service.BaseFragment;

/**
 * Shows the state of the tyre safety unit (tractor and trailer LED, alarm) and offers its
 * commands: learning mode, learn and delete sensor, reset alarm and silence the alarm sound.
 * Redrawn on the UI thread whenever TyreSafetyService reports data while this screen is resumed.
 */
public class TyreSafetyFragment extends BaseFragment implements TyreSafetyListener, View.OnClickListener, Runnable {

	private TyreSafetyService service;

	private ImageView tractorLed;
	private ImageView trailerLed;
	private ImageView alarm;
	private Button disableSoundButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tyresafety, container, false);
		service = FWController.getInstance().getTyreSafetyService();
		tractorLed = (ImageView) view.findViewById(R.id.tractor_led);
		trailerLed = (ImageView) view.findViewById(R.id.trailer_led);
		alarm = (ImageView) view.findViewById(R.id.alarm);
		disableSoundButton = (Button) view.findViewById(R.id.disableSoundButton);
		view.findViewById(R.id.enterLearningButton).setOnClickListener(this);
		view.findViewById(R.id.exitLearningButton).setOnClickListener(this);
		view.findViewById(R.id.learnSensorButton).setOnClickListener(this);
		view.findViewById(R.id.deleteSensorButton).setOnClickListener(this);
		view.findViewById(R.id.resetAlarmButton).setOnClickListener(this);
		disableSoundButton.setOnClickListener(this);
		run();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (service != null) {
			service.addListener(this);
		}
		run();
	}

	@Override
	public void onPause() {
		if (service != null) {
			service.removeListener(this);
		}
		super.onPause();
	}

	public void onClick(View view) {
		if (service == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.enterLearningButton) {
			service.enterLearningMode();
		} else if (id == R.id.exitLearningButton) {
			service.exitLearningMode();
		} else if (id == R.id.learnSensorButton) {
			service.learnSensor();
		} else if (id == R.id.deleteSensorButton) {
			service.deleteSensor();
		} else if (id == R.id.resetAlarmButton) {
			service.clearAlarm();
		} else if (id == R.id.disableSoundButton) {
			service.suppressDelayedReport();
		}
		run();
	}

	public void onDataUpdated(TyreSafetyData data) {
		postUpdate();
	}

	public void onDataCleared() {
		postUpdate();
	}

	private void postUpdate() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(this);
		}
	}

	/**
	 * Draws the current data: gray without a valid packet or without a trailer sensor, green for
	 * a normal level, blue for an alerting one.
	 */
	public void run() {
		if (tractorLed == null) {
			return;
		}
		TyreSafetyData data = service != null ? service.getCurrentData() : null;
		boolean valid = data != null && data.isValidPacket();
		boolean tractorAlert = valid && data.getPressureLevel() != TyreSafetyData.LEVEL_NONE;
		boolean trailerPresent = valid && data.isSensorPresent();
		boolean trailerAlert = trailerPresent && data.getSecondaryLevel() != TyreSafetyData.LEVEL_NONE;

		tractorLed.setImageResource(!valid ? R.drawable.ts_led_gray : tractorAlert ? R.drawable.ts_led_blue : R.drawable.ts_led_green);
		trailerLed.setImageResource(!trailerPresent ? R.drawable.ts_led_gray : trailerAlert ? R.drawable.ts_led_blue : R.drawable.ts_led_green);
		alarm.setImageResource(tractorAlert || trailerAlert ? R.drawable.ts_alarm : R.drawable.ts_no_alarm);
		disableSoundButton.setEnabled(service != null && !service.isDelayedReportSent());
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
