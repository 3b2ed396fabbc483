/*
 * Shows the behaviour event counts of one driving-style summary, chosen with three tab buttons for
 * login, begin-day and begin-trip. While resumed, the fragment is registered with the
 * driving-style UI service. From each summaries map it receives, it takes the summary for the
 * selected type and posts updateViews to the UI thread, which fills BehaviorAdapter, enables the
 * tabs and shows the reference time. onCreateView must run before onActivityCreated, because the
 * adapter built there needs the bound no-detections text.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.drivingstyleui.DrivingStyleListener;
import com.zenvolio.service.drivingstyleui.DrivingStyleUiService;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.util.service.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BehaviorFragment extends BaseFragment implements DrivingStyleListener
{
    private DrivingStyleUiService controller;
    /**
     * Package-visible because BehaviorAdapter shows or hides it directly.
     */
    TextView noDetectionsText;
    private AdapterView behaviorList;
    private BehaviorAdapter adapter;
    private View referenceTimeLayout;
    private TextView referenceTimeValue;
    private Button loginButton;
    private Button dayButton;
    private Button tripButton;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
    /**
     * Key into the summaries map, first set from the service's login state and then by the tab
     * buttons; updateViews calls equals on it, so it must not be null by the first refresh.
     */
    private String selectedType;
    private String source;
    private DrivingStyleSummary summary;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.drivingstyle_behavior, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view)
    {
        referenceTimeLayout = view.findViewById(R.id.referenceTimeLayout);
        referenceTimeValue = (TextView) view.findViewById(R.id.referenceTimeValue);
        noDetectionsText = (TextView) view.findViewById(R.id.noDetectionsText);
        behaviorList = (AdapterView) view.findViewById(R.id.behaviorList);
        loginButton = (Button) view.findViewById(R.id.switchLogin);
        dayButton = (Button) view.findViewById(R.id.switchDay);
        tripButton = (Button) view.findViewById(R.id.switchTrip);

        loginButton.setOnClickListener(new BehaviorLoginClickListener(this));
        dayButton.setOnClickListener(new BehaviorBeginDayClickListener(this));
        tripButton.setOnClickListener(new BehaviorBeginTripClickListener(this));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        controller = FWController.getInstance().getDrivingStyleUiService();
        // Starting with no items shows the no-detections text until summaries arrive.
        adapter = new BehaviorAdapter(this, null);
        behaviorList.setAdapter(adapter);
        // The first tab follows the service's stored login state; this fragment only reads that
        // state and never writes it back.
        selectedType = controller.getLoginState();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        controller.removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        controller.addListener(this);
        // Pulls the current summaries at once, so the screen does not wait for the next listener
        // callback.
        onSummaries(controller.getSummaries());
        refreshUi();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        controller.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void loadSettings()
    {
    }

    @Override
    public void onSummaries(Map summaries)
    {
        // A null map leaves the previous summary and the UI untouched, while a map without the
        // selected key clears the summary.
        if (summaries != null)
        {
            DrivingStyleSummary item = (DrivingStyleSummary) summaries.get(selectedType);
            if (item != null)
               summary = item;
            else
               summary = null;
            refreshUi();
        }
    }

    @Override
    public void reset()
    {
        // Forces the login tab even if it is already selected, then refreshes again, because
        // selectType only refreshes when the service returns a non-null map.
        summary = null;
        selectType("LOGIN", true);
        refreshUi();
    }

    private void refreshUi()
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new BehaviorUpdateRunnable(this));
        }
    }

    @Override
    public void setVerbose(boolean debug)
    {

    }

    @Override
    public void setLogInterval(int period)
    {
    }

    /**
     * Must run on the UI thread; BehaviorUpdateRunnable is its caller.
     */
    final void updateViews()
    {
        if (summary != null)
           adapter.setItems(summary.getDrivingBehaviorEventTypes());
        else
           adapter.setItems(null);

        // The selected type's tab is disabled, and updateButtonBackground then draws disabled tabs
        // with the pressed image, so the current tab looks pressed.
        loginButton.setEnabled(!selectedType.equals("LOGIN"));
        dayButton.setEnabled(!selectedType.equals("BEGIN_DAY"));
        tripButton.setEnabled(!selectedType.equals("BEGIN_TRIP"));

        updateButtonBackground(loginButton);
        updateButtonBackground(dayButton);
        updateButtonBackground(tripButton);

        // Begin-day hides the reference time. Other types show "no data" when there is no summary
        // or its time is 0 or less, and otherwise show the time formatted as HH:mm dd/MM/yyyy.
        if (selectedType.equals("BEGIN_DAY"))
        {
            referenceTimeLayout.setVisibility(View.GONE);
        }
        else if ((summary == null) || (summary.getReferenceTime() <= 0))
        {
            referenceTimeLayout.setVisibility(View.VISIBLE);
            referenceTimeValue.setText(R.string.dsReferenceNoData);
        }
        else
        {
            referenceTimeLayout.setVisibility(View.VISIBLE);
            referenceTimeValue.setText(dateFormat.format(new Date(summary.getReferenceTime())));
        }
    }

    private void updateButtonBackground(Button button)
    {
        button.setBackgroundResource(button.isEnabled() ? R.drawable.btn_tab_normal : R.drawable.btn_tab_pressed);
    }

    @Override
    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Switches only when the key differs from the current one, unless force is set, and then
     * re-reads the service's summaries for the new key.
     */
    public void selectType(String key, boolean force)
    {
        if (force || !key.equals(selectedType))
        {
            selectedType = key;
            onSummaries(controller.getSummaries());
        }
    }

    @Override
    public int getTitleResId()
    {
        return R.string.dsScoreLabel_behavior;
    }

    @Override
    public int getSubtitleResId()
    {
        return Integer.MIN_VALUE;
    }
}
