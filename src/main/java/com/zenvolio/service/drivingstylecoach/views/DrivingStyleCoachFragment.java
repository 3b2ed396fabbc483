/*
 * Shows driving figures for one of three periods (login, day or trip) as a grid of score tiles,
 * each with a top label, a bottom label and a value. The service holds both the selected period
 * key and the map of summaries by key. The tab listeners call selectPeriod, and the service calls
 * onSummariesUpdated with new data. Both paths end in scheduleUpdate, which posts UiUpdateRunnable
 * so that updateView runs on the UI thread. updateView sets the tab states and then draws either
 * the summary or placeholders. The service is fetched in onActivityCreated, which must run before
 * onResume registers this fragment as a listener; onPause unregisters it.
 */
package com.zenvolio.service.drivingstylecoach.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.drivingstylecoach.DrivingStyleCoachListener;
import com.zenvolio.service.drivingstylecoach.DrivingStyleCoachService;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.util.service.BaseFragment;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DrivingStyleCoachFragment extends BaseFragment implements DrivingStyleCoachListener {

	/**
	 * initViews and the show methods repeat these key values as literals. Any rename must change
	 * every occurrence, or scoreViews.get returns null and the dereference that follows throws.
	 */
	private static final String averageFuelKey = "AVERAGE_FUEL";
	private static final String totalFuelKey = "TOTAL_FUEL";
	private static final String overRevCountKey = "OVERREVCOUNT";
	private static final String peakRevsKey = "PEAKREVS";
	private static final String totalDistanceKey = "TOTALDISTANCE";
	private static final String harshBrakeKey = "HARSHBREAK";
	private static final String harshAccelKey = "HARSHACCEL";
	private static final String totalDriveKey = "TOTALDRIVE";
	private static final String totalIdleKey = "TOTALIDLE";
	private static final String torqueKey = "TORQ";
	private static final String fuelSaveKey = "FUELSAVE";
	private static final String overSpeedKey = "OVERSPEED";
	private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
	private String stateKey;
	/**
	 * Summary for the selected period. If it is null or its reference time is not above zero,
	 * updateView shows placeholders instead.
	 */
	private DrivingStyleSummary summary;
	/**
	 * Set in onActivityCreated. Every lifecycle callback and display method after that reads it,
	 * so nothing else may use it earlier.
	 */
	private DrivingStyleCoachService service;
	private Button loginButton;
	private Button dayButton;
	private Button tripButton;
	/**
	 * Maps each key string to the ScoreViewHolder of its tile. It is filled once in initViews and
	 * only read after that.
	 */
	private Map scoreViews;


	public DrivingStyleCoachFragment() {
		super();
		this.numberFormat.setGroupingUsed(false);
		this.numberFormat.setMaximumFractionDigits(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.drivingstylecoach, container, false);
		this.initViews(view);
		return view;
	}

	/**
	 * Binds the three tab buttons, builds one ScoreViewHolder per tile with its static labels and
	 * an empty value, and wires each tab to its period key.
	 */
	private void initViews(View view) {
		loginButton = (Button) view.findViewById(R.id.switchLogin);
		dayButton = (Button) view.findViewById(R.id.switchDay);
		tripButton = (Button) view.findViewById(R.id.switchTrip);
		scoreViews = new HashMap();
		scoreViews.put("AVERAGE_FUEL", createScoreView(view, R.id.averageFuelConsumption, getString(R.string.driveStyleCoachAverageFuelUpper), getString(R.string.driveStyleCoachAverageFuelLower), ""));
		scoreViews.put("TOTAL_FUEL", createScoreView(view, R.id.totalFuelConsumption, getString(R.string.driveStyleCoachTotalFuelUpper), getString(R.string.driveStyleCoachTotalFuelLower), ""));
		scoreViews.put("OVERREVCOUNT", createScoreView(view, R.id.overRPM, getString(R.string.driveStyleCoachOverRPMUpper), getString(R.string.driveStyleCoachOverRPMLower), ""));
		scoreViews.put("PEAKREVS", createScoreView(view, R.id.peakRPM, getString(R.string.driveStyleCoachMaxRPMUpper), getString(R.string.driveStyleCoachMaxRPMLower), ""));
		scoreViews.put("TOTALDISTANCE", createScoreView(view, R.id.totalDistance, getString(R.string.driveStyleCoachTotalDistanceUpper), getString(R.string.driveStyleCoachTotalDistanceLower), ""));
		scoreViews.put("HARSHBREAK", createScoreView(view, R.id.harshBreakCount, getString(R.string.driveStyleCoachHarshBreakUpper), getString(R.string.driveStyleCoachHarshBreakLower), ""));
		scoreViews.put("HARSHACCEL", createScoreView(view, R.id.harshAccelCount, getString(R.string.driveStyleCoachHarhAccelUpper), getString(R.string.driveStyleCoachHarhAccelLower), ""));
		scoreViews.put("TOTALDRIVE", createScoreView(view, R.id.totalDriveTime, getString(R.string.driveStyleCoachTotalDriveTimeUpper), getString(R.string.driveStyleCoachTotalDriveTimeLower), ""));
		scoreViews.put("TOTALIDLE", createScoreView(view, R.id.totalIdleTime, getString(R.string.driveStyleCoachTotalIdleTimeUpper), getString(R.string.driveStyleCoachTotalIdleTimeLower), ""));
		scoreViews.put("TORQ", createScoreView(view, R.id.engineTorq, getString(R.string.driveStyleCoachEngineTorqUpper), getString(R.string.driveStyleCoachEngineTorqLower), ""));
		// The fuel saving and overspeed tiles start with an empty bottom label. Their bottom text
		// depends on the reference fuel or the speed threshold, which showPlaceholders and
		// showSummary fill in.
		scoreViews.put("FUELSAVE", createScoreView(view, R.id.fuelSaving, getString(R.string.driveStyleCoachFuelSavingUpper), "", ""));
		scoreViews.put("OVERSPEED", createScoreView(view, R.id.overSpeed, getString(R.string.driveStyleCoachOverspeedUpper), "", ""));
		// Each listener only calls selectPeriod with its own key: "LOGIN", "BEGIN_DAY" or
		// "BEGIN_TRIP".
		loginButton.setOnClickListener(new LoginClickListener(this));
		dayButton.setOnClickListener(new DayClickListener(this));
		tripButton.setOnClickListener(new TripClickListener(this));
	}

	/**
	 * The three labels are looked up inside the tile's own view because every tile reuses the same
	 * three ids. A lookup from the root would return the first tile's labels.
	 */
	private ScoreViewHolder createScoreView(View view, int viewId, String topLabel, String bottomLabel, String valueLabel) {
		ScoreViewHolder holder = new ScoreViewHolder(this);
		View scoreView = view.findViewById(viewId);
		holder.labelTop = (TextView) scoreView.findViewById(R.id.scoreLabelTop);
		holder.labelTop.setText(topLabel);
		holder.labelBottom = (TextView) scoreView.findViewById(R.id.scoreLabelBottom);
		holder.labelBottom.setText(bottomLabel);
		holder.labelValue = (TextView) scoreView.findViewById(R.id.scoreLabelValue);
		holder.labelValue.setText(valueLabel);
		return holder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The service is fetched here, before onResume, because onResume calls addListener on it
		// right away.
		this.service = FWController.getInstance().getDrivingStyleCoachService();
		this.loadSummary();
		// loadSummary first takes the service's current summary. That is then replaced by the map
		// entry for the current trip key whenever the map is not null.
		this.onSummariesUpdated(this.service.getSummaries());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Paired with addListener in onResume, so the service calls back only while the fragment
		// is in the foreground.
		this.service.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		this.service.addListener(this);
		// Redraws from the service's latest map, since any updates sent while paused were not
		// received.
		this.onSummariesUpdated(this.service.getSummaries());
		super.onResume();
	}

	private void loadSummary() {
		this.summary = this.service.getCurrentSummary();
	}

	/**
	 * Can be called from service callbacks on any thread. It posts the redraw to the UI thread.
	 * When the fragment has no activity the redraw is dropped, and onResume redraws later.
	 */
	public void scheduleUpdate() {
		if(this.getActivity() != null) {
			this.getActivity().runOnUiThread(new UiUpdateRunnable(this));
		}

	}

	/**
	 * Must run on the UI thread, because it touches views; scheduleUpdate arranges that. The
	 * button states come from the service's trip key, not from the summary field.
	 */
	final void updateView() {
		String state = this.service.getTripKey();
		// Only the tab matching the current key is disabled. For example, the key "BEGIN_DAY"
		// disables the day button and leaves login and trip enabled.
		this.loginButton.setEnabled(!"LOGIN".equals(state));
		this.dayButton.setEnabled(!"BEGIN_DAY".equals(state));
		this.tripButton.setEnabled(!"BEGIN_TRIP".equals(state));
		this.setTabBackground(this.loginButton);
		this.setTabBackground(this.dayButton);
		this.setTabBackground(this.tripButton);
		// A reference time of zero or less is treated as no data yet, so placeholders are drawn
		// even when a summary object exists.
		if(this.summary != null && this.summary.getReferenceTime() > 0L) {
			this.showSummary(this.summary);
		} else {
			this.showPlaceholders();
		}

	}

	/**
	 * A disabled tab gets the pressed drawable, which marks the selected period. An enabled tab
	 * gets the normal drawable.
	 */
	private void setTabBackground(Button button) {
		if(button.isEnabled()) {
			button.setBackgroundResource(R.drawable.btn_tab_normal);
		} else {
			button.setBackgroundResource(R.drawable.btn_tab_pressed);
		}

	}

	/**
	 * Takes the summary from the service's map and then stores the key in the service. Later
	 * onSummariesUpdated lookups and the tab states in updateView therefore follow this selection.
	 * A key missing from the map leaves the summary null, which leads to placeholders.
	 */
	public void selectPeriod(String periodId, boolean isInitial) {
		this.summary = (DrivingStyleSummary) this.service.getSummaries().get(periodId);
		this.service.setTripKey(periodId);
		this.scheduleUpdate();
	}

	@Override
	public synchronized void onSummariesUpdated(Map summaries) {
		if(summaries != null) {
			this.summary = (DrivingStyleSummary)summaries.get(this.service.getTripKey());
		}

		this.scheduleUpdate();
	}

	@Override
	public void onReset() {
		// Placeholders are drawn at once, then the period falls back to "LOGIN". That makes the
		// login tab the disabled one on the next redraw.
		this.showPlaceholders();
		this.selectPeriod("LOGIN", true);
	}

	@Override
	public void setTripKey(String tripKey) {
		this.stateKey = tripKey;
	}

	/**
	 * Fills every tile with zero values. The formatters turn zero average fuel, fuel saving,
	 * distance, total fuel and overspeed threshold into "-". Counts, RPM and torque show 0, and
	 * the times show "00:00:00". The peak RPM and fuel saving tiles are also reset to the neutral
	 * white background, clearing any red or green left by showSummary.
	 */
	private void showPlaceholders() {
		DrivingStyleCoachService.FuelEcononyType fuelEconomyType = this.service.getFuelEconomyType();
		// The reference fuel is real service data even here, so the fuel saving bottom label can
		// show it before any summary exists.
		double referenceFuel = this.service.getReferenceFuel();
		((ScoreViewHolder) this.scoreViews.get("AVERAGE_FUEL")).labelValue.setText(this.formatAverageFuel(0.0D, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelBottom.setText(this.formatFuelSavingLower(referenceFuel, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setText(this.formatFuelSaving(0.0D, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("TOTAL_FUEL")).labelValue.setText(this.formatTotalFuel(0.0D, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("OVERREVCOUNT")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverRPMMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("PEAKREVS")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachMaxRPMMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("TOTALDISTANCE")).labelValue.setText(this.formatDistance(0.0D, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("HARSHBREAK")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachHarshBreakMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("HARSHACCEL")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachHarhAccelMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("TOTALDRIVE")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalDriveTimeMetric), new Object[]{"00:00:00"}));
		((ScoreViewHolder) this.scoreViews.get("TOTALIDLE")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalIdleTimeMetric), new Object[]{"00:00:00"}));
		((ScoreViewHolder) this.scoreViews.get("TORQ")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachEngineTorqMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("OVERSPEED")).labelValue.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverspeedMetric), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("OVERREVCOUNT")).labelBottom.setText(String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverRPMLower), new Object[]{Integer.valueOf(0)}));
		((ScoreViewHolder) this.scoreViews.get("OVERSPEED")).labelBottom.setText(this.formatOverspeedLower(0, fuelEconomyType));
		((ScoreViewHolder) this.scoreViews.get("PEAKREVS")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.whitetransp));
		((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.whitetransp));
	}

	/**
	 * Values below 0.1 give "-". For example, 0.05 gives "-", while 5.3 is passed to the string
	 * pattern for the chosen unit. An economy type outside the four handled cases gives "?".
	 */
	private String formatAverageFuel(double averageFuel, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(averageFuel < 0.1D) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachAverageFuelMetricMpgUS), new Object[]{Double.valueOf(averageFuel)});
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachAverageFuelMetricMpgImp), new Object[]{Double.valueOf(averageFuel)});
				case L100KM:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachAverageFuelMetricL100Km), new Object[]{Double.valueOf(averageFuel)});
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachAverageFuelMetricKmL), new Object[]{Double.valueOf(averageFuel)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Only an exact zero gives "-", so negative reference values are still formatted with the
	 * pattern for the chosen unit.
	 */
	private String formatFuelSavingLower(double referenceFuel, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(referenceFuel == 0.0D) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingLowerMpgUS), new Object[]{Double.valueOf(referenceFuel)});
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingLowerMpgImp), new Object[]{Double.valueOf(referenceFuel)});
				case L100KM:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingLowerL100Km), new Object[]{Double.valueOf(referenceFuel)});
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingLowerKmL), new Object[]{Double.valueOf(referenceFuel)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Only an exact zero gives "-". Signed values are formatted, and showSummary relies on the
	 * sign to choose the background colour.
	 */
	private String formatFuelSaving(double fuelSaving, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(fuelSaving == 0.0D) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingMetricMpgUS), new Object[]{Double.valueOf(fuelSaving)});
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingMetricMpgImp), new Object[]{Double.valueOf(fuelSaving)});
				case L100KM:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingMetricL100Km), new Object[]{Double.valueOf(fuelSaving)});
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachFuelSavingMetricKmL), new Object[]{Double.valueOf(fuelSaving)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Values below 0.1 give "-". Both MPG types use the mile pattern and both metric types use the
	 * km pattern. The number is printed as given, with no conversion here.
	 */
	private String formatDistance(double meters, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(meters < 0.1D) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalDistanceMetricMile), new Object[]{Double.valueOf(meters)});
				case L100KM:
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalDistanceMetricKm), new Object[]{Double.valueOf(meters)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Thresholds of zero or less give "-". MPG types format the speed with the mph pattern and
	 * metric types with the kph pattern.
	 */
	private String formatOverspeedLower(int speed, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(speed <= 0) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverspeedLowerMph), new Object[]{Integer.valueOf(speed)});
				case L100KM:
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverspeedLowerKph), new Object[]{Integer.valueOf(speed)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Follows the same rules as formatDistance: values below 0.1 give "-", MPG types use the
	 * gallon pattern and metric types the liter pattern.
	 */
	private String formatTotalFuel(double meters, DrivingStyleCoachService.FuelEcononyType fuelEconomyType) {
		if(meters < 0.1D) {
			return "-";
		} else {
			switch(fuelEconomyType) {
				case MPG_US:
				case MPG_IMP:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalFuelMetricGallon), new Object[]{Double.valueOf(meters)});
				case L100KM:
				case KML:
					return String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalFuelMetricLiter), new Object[]{Double.valueOf(meters)});
				default:
					return "?";
			}
		}
	}

	/**
	 * Converts the raw summary values through the economy type's calculate methods, then writes
	 * every tile. The average fuel, total fuel and distance tiles go through the
	 * dash-on-small-value formatters above.
	 */
	private void showSummary(DrivingStyleSummary summary) {
		if(summary != null) {
			DrivingStyleCoachService.FuelEcononyType fuelEconomyType = this.service.getFuelEconomyType();
			double referenceFuel = this.service.getReferenceFuel();
			// The odometer difference since the reference point is divided by 1000 before
			// calculateDistance converts it for the chosen unit type.
			double meters = fuelEconomyType.calculateDistance((summary.getSummaryOdometer() - summary.getReferenceOdometer()) / 1000.0D);
			double volume = fuelEconomyType.calculateVolume(summary.getTotalFuel());
			double economy = fuelEconomyType.calculateEconomy(summary.getFuelEconomy());
			String averageFuel = this.formatAverageFuel(economy, fuelEconomyType);
			((ScoreViewHolder) this.scoreViews.get("AVERAGE_FUEL")).labelValue.setText(averageFuel);
			String fuelConsumption = this.formatTotalFuel(volume, fuelEconomyType);
			((ScoreViewHolder) this.scoreViews.get("TOTAL_FUEL")).labelValue.setText(fuelConsumption);
			String totalDistance = this.formatDistance(meters, fuelEconomyType);
			((ScoreViewHolder) this.scoreViews.get("TOTALDISTANCE")).labelValue.setText(totalDistance);
			// Splits seconds into hours, minutes and seconds. For example, 3725 gives h=1, m=2,
			// s=5, shown as "01:02:05".
			int driveTime = summary.getDriveTime();
			int seconds = driveTime % 60;
			int m = driveTime / 60 % 60;
			int h = driveTime / 3600 % 24;
			String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[]{Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(seconds)});
			String formattedTime = String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalDriveTimeMetric), new Object[]{time});
			((ScoreViewHolder) this.scoreViews.get("TOTALDRIVE")).labelValue.setText(formattedTime);
			int idleTime = summary.getIdleTime();
			seconds = idleTime % 60;
			m = idleTime / 60 % 60;
			h = idleTime / 3600 % 24;
			time = String.format(Locale.getDefault(), "%02d:%02d:%02d", new Object[]{Integer.valueOf(h), Integer.valueOf(m), Integer.valueOf(seconds)});
			formattedTime = String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachTotalIdleTimeMetric), new Object[]{time});
			((ScoreViewHolder) this.scoreViews.get("TOTALIDLE")).labelValue.setText(formattedTime);
			int overRPMCount = summary.getOverRPMCount();
			String overRevCount = String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverRPMMetric), new Object[]{Integer.valueOf(overRPMCount)});
			((ScoreViewHolder) this.scoreViews.get("OVERREVCOUNT")).labelValue.setText(overRevCount);
			// The bottom label shows the RPM threshold the count was measured against.
			// showPlaceholders puts 0 in the same pattern.
			String overRevTxt = String.format(this.getString(R.string.driveStyleCoachOverRPMLower), new Object[]{Integer.valueOf(summary.getRpmThreshold())});
			((ScoreViewHolder) this.scoreViews.get("OVERREVCOUNT")).labelBottom.setText(overRevTxt);
			int overSpeed = summary.getOverSpeedTime();
			String overSpeedTxt = String.format(Locale.getDefault(), this.getString(R.string.driveStyleCoachOverspeedMetric), new Object[]{Integer.valueOf(overSpeed)});
			((ScoreViewHolder) this.scoreViews.get("OVERSPEED")).labelValue.setText(overSpeedTxt);
			// A speed threshold of zero or less makes this bottom label "-".
			String overSpeedLowerTxt = this.formatOverspeedLower(summary.getSpeedThreshold(), fuelEconomyType);
			((ScoreViewHolder) this.scoreViews.get("OVERSPEED")).labelBottom.setText(overSpeedLowerTxt);
			int brakeCount = summary.getHarshBrakes();
			((ScoreViewHolder) this.scoreViews.get("HARSHBREAK")).labelValue.setText(String.format(this.getString(R.string.driveStyleCoachHarshBreakMetric), new Object[]{Integer.valueOf(brakeCount)}));
			int acceCount = summary.getHarshAccelerations();
			((ScoreViewHolder) this.scoreViews.get("HARSHACCEL")).labelValue.setText(String.format(this.getString(R.string.driveStyleCoachHarhAccelMetric), new Object[]{Integer.valueOf(acceCount)}));
			int maxRPM = summary.getMaxRPM();
			((ScoreViewHolder) this.scoreViews.get("PEAKREVS")).labelValue.setText(String.format(this.getString(R.string.driveStyleCoachMaxRPMMetric), new Object[]{Integer.valueOf(maxRPM)}));
			// Red only when the peak RPM is strictly above the threshold. A peak equal to the
			// threshold, such as 4000 against 4000, stays white.
			if(maxRPM > summary.getRpmThreshold()) {
				((ScoreViewHolder) this.scoreViews.get("PEAKREVS")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.redtransp));
			} else {
				((ScoreViewHolder) this.scoreViews.get("PEAKREVS")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.whitetransp));
			}

			int avgTorque = summary.getAverageTorque();
			((ScoreViewHolder) this.scoreViews.get("TORQ")).labelValue.setText(String.format(this.getString(R.string.driveStyleCoachEngineTorqMetric), new Object[]{Integer.valueOf(avgTorque)}));
			((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelBottom.setText(this.formatFuelSavingLower(referenceFuel, fuelEconomyType));
			boolean condition;
			// An economy of zero or less means there is no average to compare. The saving shows
			// "-" on the neutral background.
			if(economy <= 0.0D) {
				((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.whitetransp));
				((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setText(this.formatFuelSaving(0.0D, fuelEconomyType));
			} else {
				condition = false;
				// The value becomes measured minus reference and replaces economy. For example,
				// MPG_US with reference 30 and measured 33 gives +3, which is green. L100KM with
				// reference 6.0 and measured 6.5 gives +0.5, which is red.
				economy = (referenceFuel - economy) * -1.0D;
				// distance-per-volume units are better when higher, volume-per-distance when lower
				switch(fuelEconomyType) {
					case MPG_US:
					case MPG_IMP:
					case KML:
						condition = economy > 0.0D;
						break;
					default:
						// Covers L100KM and any other type: a negative difference, meaning less
						// fuel per distance than the reference, counts as a saving.
						condition = economy < 0.0D;
				}

				((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setText(this.formatFuelSaving(economy, fuelEconomyType));
				// Both comparisons are strict, so a difference of exactly 0 is shown as "-" on a
				// red background.
				if(condition) {
					((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.greentransp));
				} else {
					((ScoreViewHolder) this.scoreViews.get("FUELSAVE")).labelValue.setBackgroundColor(this.getResources().getColor(R.color.redtransp));
				}
			}

		}
	}

	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE;
	}

	@Override
	public int getTitleResId() {
		return R.string.drivingStyleCoachServiceName;
	}
}
