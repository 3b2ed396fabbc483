/*
 * Hosts two tab buttons and swaps a child list fragment into diagnostics_container. showFragment
 * sets currentTab from the class of the fragment it shows, and updateTabs disables the active
 * tab's button and swaps both backgrounds. currentTab is saved in the instance state and read back
 * on recreation. On first creation the system tab's CanbusListFragment is shown. After that, the
 * activity intent's current_view extra can replace it. Both buttons must be found before
 * showFragment runs, because updateTabs uses them.
 */
package com.zenvolio.service.diagnostics.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvolio.service.R;
import com.zenvolio.service.util.service.BaseFragment;

/**
 * Need to present the two tabs. A fragment can hold two different types of lists based on the current view.
 */
public class DiagnosticsFragment extends BaseFragment {

    // tab identifiers
    public static final String TAB_SYSTEM = "view_system";            // system tab identifier
    public static final String TAB_CANBUS = "view_canbus";            // canbus tab identifier

	/**
	 * Intent key to display the correct view.
	 */
	public static final String KEY_CURRENT_VIEW = "current_view"; // view identifier
    /**
     * Holds TAB_SYSTEM or TAB_CANBUS, or any other string that was restored from saved state.
     */
    private String currentTab; // current tab identifier

	private Button systemButton;
	private Button canbusButton;

    /**
     * Constructor.
     */
    public DiagnosticsFragment() {
        super();

        // The default until a fragment is shown or a saved value is restored.
        currentTab = TAB_SYSTEM;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.diagnostics, container, false);

		systemButton = (Button) view.findViewById(R.id.switchSystem);
		canbusButton = (Button) view.findViewById(R.id.switchCanbus);

		// Each listener builds a new child fragment on every click.
		systemButton.setOnClickListener(new SystemTabClickListener(this));
		canbusButton.setOnClickListener(new CanbusTabClickListener(this));

        // check restore state
        if (savedInstanceState == null) {

            // default view is the system tab
            showFragment(new CanbusListFragment());
        }
        else {

            // try and restore the same tab we were looking at previously
            currentTab = savedInstanceState.getString(KEY_CURRENT_VIEW);
            // A missing key in the restored bundle yields null, which falls back to the system
            // tab.
            if (currentTab == null) {
                currentTab = TAB_SYSTEM;
            }

        }

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // get view type to present
        String viewType = getActivity().getIntent().getStringExtra(KEY_CURRENT_VIEW);

		// A missing or unknown extra leaves the current child in place. A known value issues a
		// second replace, which takes the place of the child set in onCreateView.
		if (TAB_CANBUS.equals(viewType)){
			showFragment(new DiagnosticsListFragment());
		}
        else if (TAB_SYSTEM.equals(viewType)) {
			showFragment(new CanbusListFragment());
		}

		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onResume() {
        // Brings the buttons in line with currentTab after a restore, where no showFragment call
        // ran.
        updateTabs();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored so that onCreateView can read the tab back when the fragment is recreated.
        outState.putString(KEY_CURRENT_VIEW, currentTab);
        super.onSaveInstanceState(outState);
    }

    void showFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// Tagged with the class name, so each class has at most one tagged child in the container
		// at a time.
		fragmentTransaction.replace(R.id.diagnostics_container, fragment, fragment.getClass().getName());
		fragmentTransaction.commit();

		// CanbusListFragment maps to TAB_SYSTEM and DiagnosticsListFragment maps to TAB_CANBUS.
		// Any other class leaves currentTab unchanged.
		if (fragment instanceof CanbusListFragment){
			currentTab = TAB_SYSTEM;
		}
		
		if (fragment instanceof DiagnosticsListFragment){
			currentTab = TAB_CANBUS;
		}

        updateTabs();
	}

	private void updateTabs(){
		// For example, TAB_SYSTEM disables the system button and enables the canbus button. An
		// unknown value leaves both enabled states as they were.
		if (TAB_SYSTEM.equals(currentTab)){
			systemButton.setEnabled(false);
			canbusButton.setEnabled(true);
		}
		
		if (TAB_CANBUS.equals(currentTab)){
			systemButton.setEnabled(true);
			canbusButton.setEnabled(false);
		}

		// An enabled button gets the normal background, and the disabled active tab gets the
		// pressed look.
		systemButton.setBackgroundResource(systemButton.isEnabled() ? R.drawable.btn_tab_normal : R.drawable.btn_tab_pressed);
		canbusButton.setBackgroundResource(canbusButton.isEnabled() ? R.drawable.btn_tab_normal : R.drawable.btn_tab_pressed);
	}
	
	@Override
	public int getTitleResId() {
		return R.string.diagnosticsServiceName;
	}
	
	@Override
	public int getSubtitleResId() {
		return Integer.MIN_VALUE;
	}
}
