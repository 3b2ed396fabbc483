/*
 * Home screen listing the displayable services in a grid, with the logged-in user's name and the
 * app version. Clicking a cell hands the item to the controller to launch, and a long press on the
 * header logo launches the diagnostics entry. The grid is redrawn on service-change callbacks
 * while resumed, and its column count and side padding are recomputed on create and on orientation
 * change.
 */
package com.zenvolio.service.service.views;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.authentication.AuthenticationService;
import com.zenvolio.service.model.User;
import com.zenvolio.service.util.views.DisplayUtils;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;

public class ServiceSwitcher extends FragmentActivity implements ServiceChangeListener {

    FWController controller;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Replaces the process-wide default handler, as the launcher activity also does; both
        // forward to the same controller.
        Thread.UncaughtExceptionHandler defaultUEH = new SwitcherExceptionHandler(this);

        // setup handler for uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(defaultUEH);

        setContentView(R.layout.serviceswitcher_redesign);

        super.onCreate(savedInstanceState);

        controller = (FWController) getApplicationContext();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);

            actionBar.setTitle("Efficio App v" + controller.getVersionNumber());
        }

        ImageView logo = findViewById(R.id.header_logo);
        logo.setOnLongClickListener(new SwitcherLongClickListener(this));

        gridView = findViewById(R.id.serviceSwitcherLayout);

        // The adapter keeps whatever list getDisplayableServices returns here; later
        // invalidateViews calls rebuild cells from that same list object.
        ServiceAdapter serviceAdapter = new ServiceAdapter(this, controller.getDisplayableServices());

        gridView.setAdapter(serviceAdapter);

        updateGridColumns(DisplayUtils.getScreenSize(getWindowManager()),serviceAdapter.getCount());

        gridView.setOnItemClickListener(new SwitcherItemClickListener(this));

        AuthenticationService authenticationService = FWController.getInstance().getAuthenticationService();

        TextView userTextView = findViewById(R.id.serviceSwitcherUser);

        // Only the first logged-in user is shown, first and last name on two lines with a null
        // part shown as empty; the hide-name setting blanks the text instead.
        if (authenticationService != null && authenticationService.hasLoggedInUsers()) {
            User user = (User) authenticationService.getLoggedInUsers().get(0);

            if (user != null) {
                if (authenticationService.isHideDriverName()) {
                    userTextView.setText("");
                } else {
                    userTextView.setText((user.getFirstName() != null ? user.getFirstName() : "") + "\n" + (user.getLastName() != null ? user.getLastName() : ""));
                }
            }
        }

        TextView appVersion = findViewById(R.id.serviceSwitcherVersionInfo);
        if (appVersion != null) appVersion.setText("v" + controller.getVersionNumber());
    }

    @Override
    protected void onResume() {

        AuthenticationService authenticationService = controller.getAuthenticationService();

        // With no authentication service the switcher closes; super.onResume still has to run,
        // since Android throws if it is skipped.
        if (authenticationService == null) {
            finish();

            super.onResume();
            return;
        }

        boolean hasLoggedInUsers = authenticationService.hasLoggedInUsers();

        // The grid is hidden while nobody is logged in.
        gridView.setVisibility(hasLoggedInUsers ? View.VISIBLE : View.GONE);
        gridView.invalidateViews();

        // Clears the controller's current service item, which the launcher sets when it starts a
        // service.
        controller.setCurrentServiceItem(null);

        controller.addServiceChangeListener(this);

        super.onResume();
    }

    @Override
    protected void onPause() {

        controller.removeServiceChangeListener(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        controller.removeServiceChangeListener(this);

        super.onDestroy();
    }

    /**
     * Back is swallowed so the switcher cannot be left with the back key.
     */
    @Override
	public void onBackPressed() {
		 //do nothing
	}

    @Override
    public void onServiceChanged(ServiceItem item) {

        runOnUiThread(new SwitcherRefreshTask(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            updateGridColumns(DisplayUtils.getScreenSize(getWindowManager()), gridView.getAdapter().getCount());
        }
    }

    /**
     * Picks columns from the item count, then centres the grid with equal side padding. For sizes
     * other than 1 and 9: under 5 items one column each, 5 to 6 give 3, 7 to 8 give 4, 9 or more
     * give 5. For sizes 1 and 9: under 3 items one column each, exactly 4 gives 2, otherwise 3.
     */
    private void updateGridColumns(int screenSize, int itemCount) {

        if (screenSize != 1 &&
                screenSize != 9) {

            if (itemCount >= 5) {
                if (itemCount < 7) {
                    itemCount = 3;
                } else if (itemCount < 9) {
                    itemCount = 4;
                } else {
                    itemCount = 5;
                }
            }

        } else {
            if (itemCount >= 3) {
                if (itemCount == 4) {
                    itemCount = 2;
                } else {
                    itemCount = 3;
                }
            }
        }

        gridView.setNumColumns(itemCount);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 4.67 dp is the minimum side padding; at density 3 it comes to 14 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.67f, displayMetrics);

        float baseButtonSizePx = getResources().getDimensionPixelSize(R.dimen.defaultBaseButtonSize);
        float fitButtonSizePx = (float) displayMetrics.widthPixels / itemCount;

        // Cells take the default button size unless the screen is too narrow for that many.
        // Example: width 1080, base 200, 3 columns, minimum padding 14 gives space 1080 - 600 - 28
        // = 452, so each side gets 226 px.
        float buttonWidth = Math.min(baseButtonSizePx, fitButtonSizePx);
        float space = displayMetrics.widthPixels - (itemCount * buttonWidth) - (padding * 2);

        padding = (int) (space / 2);

        // A negative result means the columns overflow the width, so the padding falls back to
        // 4.67 dp.
        padding = padding < 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.67f, displayMetrics) : padding;

        gridView.setPadding(padding, gridView.getPaddingTop(), padding, gridView.getPaddingBottom());
        gridView.invalidate();
    }
}
