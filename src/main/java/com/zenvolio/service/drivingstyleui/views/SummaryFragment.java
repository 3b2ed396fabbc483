/*
 * Shows the driving-style scores for one of three summary types (login, begin-day or begin-trip),
 * with a total coloured against two thresholds. Each summaries map from the driving-style UI
 * service is copied into one DrivingStyleSummaries slot per type in typeItems. selectedItem points
 * at the slot chosen by the tab buttons, and updateUi posts SummaryUpdateRunnable to the UI thread
 * to redraw. Choosing a tab also writes the type back as the service's login state, and clicking
 * the behaviour row replaces this fragment with BehaviorFragment.
 */
package com.zenvolio.service.drivingstyleui.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import com.zenvolio.service.drivingstyleui.DrivingStyleSummaries;
import com.zenvolio.service.drivingstyleui.DrivingStyleUiService;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.drivingstyle.DrivingStyleSummary;
import com.zenvolio.service.util.service.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SummaryFragment extends BaseFragment implements DrivingStyleListener
{
    private static final Logger logger = LogManager.createLogger("drivingstyleui.views.SummaryOverview");
    /**
     * Set from the service warning level in loadSettings; totals below it are shown as medium.
     */
    float highThreshold;
    /**
     * Set from the service critical level in loadSettings; totals below it are shown as low.
     */
    float lowThreshold;
    private DrivingStyleUiService service;
    /**
     * Package-visible because SummaryUpdateRunnable reads it to decide whether to append coast
     * figures.
     */
    boolean showDebug;
    private View referenceTimeLayout;
    private TextView referenceTimeValue;
    private TextView totalScoreView;
    TextView debugView;
    private AdapterView scoreList;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
    private Button loginButton;
    private Button dayButton;
    private Button tripButton;

    DrivingStyleScoreAdapter scoreAdapter;
    private String source;
    /**
     * Always one of the typeItems values or null. It is null when the service's login state is not
     * one of the three keys, and then updateUi does nothing until a tab is chosen.
     */
    DrivingStyleSummaries selectedItem;
    /**
     * Last non-null map received, kept for SummaryUpdateRunnable's begin-trip debug text.
     */
    Map summaries;
    /**
     * Holds one slot per type key, filled by initTypeItems.
     */
    private Map typeItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.drivingstyle, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view)
    {
        totalScoreView = (TextView) view.findViewById(R.id.totalScore);
        referenceTimeLayout = view.findViewById(R.id.referenceTimeLayout);
        referenceTimeValue = (TextView) view.findViewById(R.id.referenceTimeValue);
        debugView = (TextView) view.findViewById(R.id.referenceDebugValue);
        scoreList = (AdapterView) view.findViewById(R.id.scoreList);
        loginButton = (Button) view.findViewById(R.id.switchLogin);
        dayButton = (Button) view.findViewById(R.id.switchDay);
        tripButton = (Button) view.findViewById(R.id.switchTrip);

        loginButton.setOnClickListener(new SummaryLoginClickListener(this));
        dayButton.setOnClickListener(new SummaryBeginDayClickListener(this));
        tripButton.setOnClickListener(new SummaryBeginTripClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // service must be set before initTypeItems, which reads its login state.
        service = FWController.getInstance().getDrivingStyleUiService();
        initTypeItems();
        // The adapter starts empty, and the first updateViews fills it.
        scoreAdapter = new DrivingStyleScoreAdapter(this, null);
        scoreList.setAdapter(scoreAdapter);
        scoreList.setOnItemClickListener(new SummaryItemClickListener(this));

        // Draws whatever summaries exist now, then registers for later ones.
        onSummaries(service.getSummaries());
        service.addListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Guarded because service is only assigned in onActivityCreated.
        if (service != null)
        {
            service.addListener(this);
            onSummaries(service.getSummaries());
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (service != null)
        {
            service.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (service != null)
        {
            service.removeListener(this);
        }
        super.onDestroy();
    }

    private void initTypeItems()
    {
        if (typeItems == null)
        {
            typeItems = new HashMap();
        }
        // Recreating the slots drops every value they held, which is how reset clears the scores.
        typeItems.clear();
        typeItems.put("LOGIN", new DrivingStyleSummaries("LOGIN"));
        typeItems.put("BEGIN_DAY", new DrivingStyleSummaries("BEGIN_DAY"));
        typeItems.put("BEGIN_TRIP", new DrivingStyleSummaries("BEGIN_TRIP"));
        selectedItem = (DrivingStyleSummaries) typeItems.get(service.getLoginState());
    }

    @Override
    public int getTitleResId()
    {
        return R.string.drivingStyleServiceName;
    }

    @Override
    public void setSource(String src)
    {
        source = src;
    }

    @Override
    public void setVerbose(boolean debug)
    {
        showDebug = debug;
        updateUi();
    }

    @Override
    public void setLogInterval(int period)
    {

    }

    @Override
    public void loadSettings()
    {
        highThreshold = service.getWarningLevel();
        lowThreshold = service.getCriticalLevel();
        // The debug display follows the service setting until setVerbose changes it.
        showDebug = service.isDebugEnabled();
    }

    /**
     * Synchronized with onSummaries, so a reset cannot interleave with slots being filled from a
     * map.
     */
    @Override
    public synchronized void reset()
    {
        initTypeItems();
        logger.info("Cleared all summaries!");
        selectType("LOGIN", true);
    }

    @Override
    public synchronized void onSummaries(Map summaries)
    {
        // A null map is ignored, and the last data stays on screen.
        if (summaries == null)
        {
            return;
        }
        this.summaries = summaries;
        bindSummary("LOGIN", summaries);
        bindSummary("BEGIN_DAY", summaries);
        bindSummary("BEGIN_TRIP", summaries);
        updateUi();
    }

    private void bindSummary(String type, Map summaries)
    {
        if (summaries == null)
        {
            return;
        }
        DrivingStyleSummary item = (DrivingStyleSummary) summaries.get(type);
        // A missing summary resets its slot. A summary whose source differs from this fragment's
        // source leaves the slot as it was, and while no source is set, source is null and no
        // summary is applied.
        if ((item != null) && (item.getSource().equals(source)))
        {
            ((DrivingStyleSummaries) typeItems.get(type)).update(item);
        }
        else if (item == null)
        {
            ((DrivingStyleSummaries) typeItems.get(type)).reset();
        }
    }

    public void selectType(String type, boolean force)
    {
        // Switches unless the selected slot already reports this type as its source, or force is
        // set. The service's login state is written after the redraw is posted, and it is what
        // initTypeItems restores next time.
        if (force || selectedItem == null || selectedItem.getSource() != type)
        {
            selectedItem = (DrivingStyleSummaries) typeItems.get(type);
            updateUi();
            service.setLoginState(type);
        }
    }

    private void updateUi()
    {
        if (selectedItem == null)
        {
            return;
        }
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new SummaryUpdateRunnable(this));
        }
    }

    final void updateViews()
    {
        // A tab is enabled when it is not the selected type and its slot exists; disabled tabs get
        // the pressed image below, which marks the current one.
        loginButton.setEnabled((selectedItem.getSource() != "LOGIN") && (typeItems.get("LOGIN") != null));
        dayButton.setEnabled((selectedItem.getSource() != "BEGIN_DAY") && (typeItems.get("BEGIN_DAY") != null));
        tripButton.setEnabled((selectedItem.getSource() != "BEGIN_TRIP") && (typeItems.get("BEGIN_TRIP") != null));

        updateButtonBackground(loginButton);
        updateButtonBackground(dayButton);
        updateButtonBackground(tripButton);

        // With no reference time the slot has no data: the list shows the createAll entries, the
        // total is blank on the driving_none background, and the debug text is hidden.
        if (selectedItem.getReferenceTime() <= 0)
        {
            scoreAdapter.setItems(DrivingStyleSummaries.createAll());
            totalScoreView.setBackgroundResource(R.drawable.driving_none);
            totalScoreView.setText("");
            referenceTimeLayout.setVisibility(View.VISIBLE);
            referenceTimeValue.setText(R.string.dsReferenceNoData);
            debugView.setVisibility(View.GONE);
        }
        else
        {
            scoreAdapter.setItems(selectedItem.getSortedEntries());

            // Example: with lowThreshold 40 and highThreshold 70, totals of 35, 55 and 70 get the
            // low, medium and high backgrounds.
            if (selectedItem.getTotalScore() < lowThreshold)
            {
                totalScoreView.setBackgroundResource(R.drawable.driving_low);
            }
            else if (selectedItem.getTotalScore() < highThreshold)
            {
                totalScoreView.setBackgroundResource(R.drawable.driving_medium);
            }
            else
            {
                totalScoreView.setBackgroundResource(R.drawable.driving_high);
            }

            totalScoreView.setText(String.valueOf(selectedItem.getTotalScore()));

            // Begin-day hides the reference time; other types show it as HH:mm dd/MM/yyyy.
            if (selectedItem.getSource() == "BEGIN_DAY")
            {
                referenceTimeLayout.setVisibility(View.GONE);
            }
            else
            {
                referenceTimeLayout.setVisibility(View.VISIBLE);
                referenceTimeValue.setText(dateFormat.format(new Date(selectedItem.getReferenceTime())));
            }

            if (showDebug)
            {
                // The distance is divided by 1000 before the km suffix, so 12500 shows as 12.5 km,
                // followed by the engine time.
                debugView.setText(String.valueOf(selectedItem.getDistance() / 1000.0F) + " km - " + selectedItem.getEngineTime());
            }
            // SummaryUpdateRunnable may append coast figures to this text afterwards.
            debugView.setVisibility(showDebug ? View.VISIBLE : View.GONE);
        }
    }

    private void updateButtonBackground(Button button)
    {
        button.setBackgroundResource(button.isEnabled() ? R.drawable.btn_tab_normal : R.drawable.btn_tab_pressed);
    }

    /**
     * Removes this fragment and adds BehaviorFragment in the same container on the back stack, so
     * Back reverses the transaction and restores the summary screen.
     */
    final void openBehavior()
    {
        Activity activity = getActivity();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.remove(this);
        transaction.add(R.id.drivingstyle_container, new BehaviorFragment(), BehaviorFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public int getSubtitleResId()
    {
        return Integer.MIN_VALUE;
    }
}
