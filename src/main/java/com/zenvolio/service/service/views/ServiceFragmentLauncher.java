/*
 * Hosts one service screen as a fragment next to a shared action-manager fragment, under a header
 * and a row of navigator buttons for switching between services. The starting intent names the
 * service key and the fragment class; both fragments are added in one transaction, and only the
 * key is kept across recreation. Back is possible when a registered back handler can act or the
 * fragment back stack is non-empty, and the back button's enabled state is refreshed after each
 * such change. The navigator row is rebuilt on create, resume, orientation change and on
 * service-change callbacks, which are registered only while the activity is resumed.
 */
package com.zenvolio.service.service.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.service.BaseFragment;
import com.zenvolio.service.util.views.BackNavigationHandler;
import com.zenvolio.service.util.views.DisplayUtils;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;
import com.zenvolio.service.util.widget.ImageStateButton;

import java.util.List;

/**
 * This activity is used to start fragments.
 */

public class ServiceFragmentLauncher extends FragmentActivity
        implements FragmentManager.OnBackStackChangedListener, ServiceChangeListener {

    /**
     * Intent extra and saved-state key for the current service key; FRAGMENT_CLASS_KEY carries the
     * fully qualified name of the fragment class to launch.
     */
    public static final String SERVICE_KEY = "serviceKey";
    public static final String FRAGMENT_CLASS_KEY = "fragmentClass";

    private String serviceKey;

    /**
     * Package-private so LauncherRefreshTask can read its layout height, which doubles as the base
     * size for navigator buttons.
     */
    ImageStateButton backButton;
    private LinearLayout headerFrame;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Both start at Integer.MIN_VALUE until setTitleRes or setSubtitleRes stores a value.
     */
    private int titleRes = Integer.MIN_VALUE;
    private int subtitleRes = Integer.MIN_VALUE;

    private FWController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        controller = FWController.getInstance();

        // Thread.setDefaultUncaughtExceptionHandler is static, so this replaces the handler for
        // every thread in the process that has none of its own, not only this activity's thread.
        Thread.UncaughtExceptionHandler defaultUEH = new LauncherExceptionHandler(this);

        // setup handler for uncaught exception 
        Thread.setDefaultUncaughtExceptionHandler(defaultUEH);

        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.fragmentlauncher);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getFragmentManager().addOnBackStackChangedListener(this);

        backButton = (ImageStateButton) findViewById(R.id.service_navigator_back);
        headerFrame = (LinearLayout) findViewById(R.id.serviceHeaderFrame);
        titleView = (TextView) findViewById(R.id.serviceTitle);
        subtitleView = (TextView) findViewById(R.id.serviceSubTitle);

        // On recreation only the service key is restored here; no fragment transaction is issued
        // in this branch.
        if (savedInstanceState != null) {
            serviceKey = savedInstanceState.getString(SERVICE_KEY);
        } else {
            Intent startingIntent = getIntent();

            serviceKey = startingIntent.getStringExtra(SERVICE_KEY);
            String fragmentClassName = startingIntent.getStringExtra(FRAGMENT_CLASS_KEY);

            // Without a fragment class there is nothing to show; super.onCreate still has to run
            // before finish, since Android throws if onCreate returns without calling it.
            if (fragmentClassName == null) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            //start the service action manager fragment
            try {
                // The action manager goes into its own container and is found later by the tag
                // "serviceActionManager" in getServiceActionManager.
                ServiceActionManager serviceActionManager = new ServiceActionManager();
                fragmentTransaction.add(R.id.fragmentlauncher, serviceActionManager, "serviceActionManager");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            //start the fragment that is to be launched
            try {
                // Each add has its own try, so a class that cannot be instantiated is printed and
                // the action manager is still committed. The transaction is not put on the back
                // stack, so the back stack count stays 0 for these first fragments.
                Fragment fragment = Fragment.instantiate(getApplicationContext(), fragmentClassName);
                fragmentTransaction.add(R.id.fragmentlauncher_container, fragment, fragmentClassName);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            fragmentTransaction.commit();
        }

        // use this method to setup the active service map
        populateServiceButtons(DisplayUtils.getScreenSize(getWindowManager()), backButton.getLayoutParams().height);

        updateBackButton();

        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the attached action-manager fragment, or null when no fragment carries that tag, as
     * after the early finish in onCreate.
     */
    public ServiceActionManager getServiceActionManager() {

        ServiceActionManager serviceActionManager = null;

        Fragment actionManager = getFragmentManager().findFragmentByTag("serviceActionManager");

        if (actionManager != null) {
            serviceActionManager = (ServiceActionManager) actionManager;

        }

        return serviceActionManager;
    }

    /**
     * The default back behaviour runs only when canNavigateBack holds; at the root with no willing
     * back handler the press is swallowed and the activity stays. Pending actions are cleared
     * before leaving the current screen.
     */
    @Override
    public void onBackPressed() {

        if (canNavigateBack()) {

            dismissActions();

            super.onBackPressed();
        }

        updateBackButton();


    }

    @Override
    public void onBackStackChanged() {

        updateBackButton();
    }

    /**
     * Each newly attached fragment refreshes the back button and clears actions the action manager
     * still holds from the previous screen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        updateBackButton();

        dismissActions();

        super.onAttachFragment(fragment);
    }

    private void dismissActions() {
        ServiceActionManager serviceActionManager = getServiceActionManager();
        if (serviceActionManager != null) {
            serviceActionManager.clear();
        }
    }

    private void updateBackButton() {
        if (backButton != null) {
            backButton.setEnabled(canNavigateBack());
        }
    }

    /**
     * True when a registered back navigation handler reports it can handle back, or when the
     * fragment back stack has at least one entry.
     */
    private boolean canNavigateBack() {
        return (hasBackNavigationHandler() && canHandleBackNavigation()) || (getFragmentManager().getBackStackEntryCount() != 0);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing switcher to the front and finishes the activities
     * above it in the task rather than stacking a new copy.
     */
    public void handleServiceNavigatorHome(View view) {

        Intent serviceSwitcher = new Intent(this, ServiceSwitcher.class);
        serviceSwitcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(serviceSwitcher);

    }

    /**
     * Navigator buttons carry their service key as the view tag, set in populateServiceButtons.
     * Items with an activity class relaunch this activity with that key and class name; others
     * start their own intent. The current service item is recorded only when an intent is actually
     * started.
     */
    public void handleServiceNavigatorService(View view) {

        FWController controller = (FWController) getApplication();

        ServiceItem item = controller.getServiceItem((String) view.getTag());

        Intent intent;

        if (item.getActivityClass() != null) {
            intent = new Intent(getApplicationContext(), ServiceFragmentLauncher.class);

            intent.putExtra(ServiceFragmentLauncher.SERVICE_KEY, item.getKey());
            intent.putExtra(ServiceFragmentLauncher.FRAGMENT_CLASS_KEY, item.getActivityClass().getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else {
            intent = item.getIntent();
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        if (intent != null) {
            FWController.getInstance().setCurrentServiceItem(item);

            startActivity(intent);
        }
    }

    public void handleServiceNavigatorBack(View view) {

        onBackPressed();
    }

    /**
     * Listeners are registered and the navigator row rebuilt here because onPause removes the
     * service-change listener, so changes made during the pause are picked up on return.
     */
    @Override
    public void onResume() {
        getFragmentManager().addOnBackStackChangedListener(this);

        // use this method to setup the active service map
        populateServiceButtons(DisplayUtils.getScreenSize(getWindowManager()), backButton.getLayoutParams().height);

        controller.addServiceChangeListener(this);

        super.onResume();
    }

    @Override
    public void onPause() {
        getFragmentManager().removeOnBackStackChangedListener(this);

        controller.removeServiceChangeListener(this);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(this);

        controller.removeServiceChangeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Lets the savedInstanceState branch of onCreate restore the key.
        outState.putString(SERVICE_KEY, serviceKey);

        super.onSaveInstanceState(outState);
    }

    /**
     * The controller may call this from any thread; runOnUiThread moves the view work to the UI
     * thread, running it at once if already there.
     */
    @Override
    public void onServiceChanged(ServiceItem serviceItem) {

        runOnUiThread(new LauncherRefreshTask(this));
    }

    /**
     * Registering or removing a back handler changes canNavigateBack, so the back button is
     * updated after the superclass records the change.
     */
    @Override
    public void addBackNavigationHandler(BackNavigationHandler fragment) {
        super.addBackNavigationHandler(fragment);
        updateBackButton();
    }

    @Override
    public void removeBackNavigationHandler(BackNavigationHandler fragment) {
        super.removeBackNavigationHandler(fragment);
        updateBackButton();
    }

    /**
     * BaseFragment's TITLE_KEEP, TITLE_EMPTY and TITLE_HIDDEN are checked first as sentinels; any
     * other value is passed to setText as a string resource id. Only TITLE_HIDDEN hides the whole
     * header frame.
     */
    public void setTitleRes(int titleRes) {

        this.titleRes = titleRes;

        switch (titleRes) {
            case BaseFragment.TITLE_KEEP:
                headerFrame.setVisibility(View.VISIBLE);
                break;

            case BaseFragment.TITLE_EMPTY:
                titleView.setText("");
                headerFrame.setVisibility(View.VISIBLE);
                break;

            case BaseFragment.TITLE_HIDDEN:
                titleView.setText("");
                headerFrame.setVisibility(View.GONE);
                break;

            default:
                titleView.setText(titleRes);
                headerFrame.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * A null title clears the text and hides the header frame; any other string shows it.
     */
    public void setTitleText(String title) {
        if (title == null) {
            titleView.setText("");
            headerFrame.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            headerFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same sentinels as setTitleRes but changes only the subtitle view, never the header
     * frame.
     */
    public void setSubtitleRes(int titleRes) {

        subtitleRes = titleRes;

        switch (titleRes) {
            case BaseFragment.TITLE_KEEP:
                subtitleView.setVisibility(View.VISIBLE);
                break;

            case BaseFragment.TITLE_EMPTY:
                subtitleView.setText("");
                subtitleView.setVisibility(View.VISIBLE);
                break;

            case BaseFragment.TITLE_HIDDEN:
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                break;

            default:
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(titleRes);
                break;
        }
    }

    public void setSubtitleText(String subtitle) {

        if (subtitle == null) {
            subtitleView.setText("");
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait trigger a rebuild, since the dimension to fill and so the
        // button count change with orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            populateServiceButtons(DisplayUtils.getScreenSize(getWindowManager()), backButton.getLayoutParams().height);
        }
    }

    /**
     * Shows navigator buttons for the active services other than the current one, in views with
     * ids service_navigator_service1, 2 and so on. baseButtonSize must be non-zero, or the integer
     * division throws ArithmeticException.
     */
    final void populateServiceButtons(int screenSize, int baseButtonSize) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int lowerDimension = displayMetrics.widthPixels;

        int buttonIndex = 1;

        // Screen sizes 1 and 9 fill along the width; every other size uses the height.
        if (screenSize != 1 && screenSize != 9) {
            lowerDimension = displayMetrics.heightPixels;
        }

        // Integer division floors, then two slots are held back. Example: 800 px over 100 px
        // buttons gives 8, minus 2 leaves 6 service buttons.
        int numberOfButtons = lowerDimension / baseButtonSize;
        if ((baseButtonSize * numberOfButtons) > lowerDimension) {
            numberOfButtons--;
        }

        numberOfButtons -= 2;

        // Buttons from an earlier fill are hidden first; only the ones filled below are shown.
        for (int hideIndex = 1; ; hideIndex++) {
            // Stops at the first index whose lookup finds no view, so every numbered button in the
            // layout is hidden whatever the new count.
            ImageStateButton staleButton = findViewById(getApplicationContext().getResources().getIdentifier("service_navigator_service" + hideIndex, "id", getPackageName()));
            if (staleButton == null) {
                break;
            }
            staleButton.setVisibility(View.GONE);
        }

        FWController controller = (FWController) getApplication();

        List activeServices = controller.getServiceNavigators();

        if (activeServices != null) {

            for (int index = 0; index < activeServices.size(); index++) {
                ServiceItem serviceItem = (ServiceItem) activeServices.get(index);

                // The current service never gets a button and is skipped without using a slot.
                if (!serviceKey.equals(serviceItem.getKey())) {
                    try {
                        String actionBarButtonsId = "service_navigator_service";

                        ImageStateButton button = findViewById(getApplicationContext().getResources().getIdentifier(actionBarButtonsId + buttonIndex, "id", getPackageName()));

                        // A missing button or an item without an on-icon is skipped and
                        // buttonIndex does not advance, so the next service tries the same slot.
                        if (button != null && serviceItem.getIconOn() != null) {
                            button.setBaseName(serviceItem.getIconOn());
                            button.setBadgeText(serviceItem.getExtraInfo());

                            button.setTag(serviceItem.getKey());

                            //disable current active service button
                            if (serviceKey.equals(serviceItem.getKey())) {
                                button.setEnabled(false);
                            }
                            button.setVisibility(View.VISIBLE);

                            // Returns once the last allowed slot is filled. When numberOfButtons
                            // is 0 or less this never holds, and filling goes on until the
                            // services or numbered buttons run out.
                            if (buttonIndex == numberOfButtons) {
                                return;
                            }

                            buttonIndex++;
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }


}
