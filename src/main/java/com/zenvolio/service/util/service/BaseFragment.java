package com.zenvolio.service.util.service;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.service.service.views.ServiceFragmentLauncher;
import com.zenvolio.service.util.views.actionbar.FragmentActivity;
import com.zenvolio.service.util.views.SoftKeyboardCallback;

/**
 * Base for fragments that push their title and subtitle to the host. Each setter does nothing when
 * the host is not the expected type or the fragment is detached, because instanceof is false for a
 * null activity.
 */
public abstract class BaseFragment extends Fragment {

	public static final int TITLE_HIDDEN = Integer.MIN_VALUE;
	public static final int TITLE_KEEP = TITLE_HIDDEN + 1;
	public static final int TITLE_EMPTY = TITLE_HIDDEN + 2;
	
	public BaseFragment() {}

	public abstract int getTitleResId();
	public abstract int getSubtitleResId();
	
	/**
	 * Updates the title and subtitle of the view
	 */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Title and subtitle are sent before the superclass call, so the host shows this
        // fragment's ids every time its view is created.
        setTitleResId(getTitleResId());
        setSubtitleResId(getSubtitleResId());

        super.onViewCreated(view, savedInstanceState);
    }

	/**
	 * Update the Title of the View
	 * @param resid  The string resource id to use as the screen title
	 */
	public void setTitleResId(int resid){
        if (this.getActivity() instanceof ServiceFragmentLauncher) {
			((ServiceFragmentLauncher) this.getActivity()).setTitleRes(resid);
        }
	}
	
	/**
	 * Update the Title of the view
	 * @param title  The string to use as the screen title
	 */
	public void setTitle(String title){
        if (this.getActivity() instanceof ServiceFragmentLauncher) {
			((ServiceFragmentLauncher) this.getActivity()).setTitleText(title);
        }
	}
	
	/**
	 * Update the Subtitle of the View
	 * @param resid  The string resource id to use as the screen sub title
	 */
	public void setSubtitleResId(int resid){
        if (this.getActivity() instanceof ServiceFragmentLauncher) {
			((ServiceFragmentLauncher) this.getActivity()).setSubtitleRes(resid);
        }
	}
	
	/**
	 * Update the Subtitle of the view
	 * @param subtitle  The string to use as the screen subtitle
	 */
	public void setSubtitle(String subtitle){
        if (this.getActivity() instanceof ServiceFragmentLauncher) {
			((ServiceFragmentLauncher) this.getActivity()).setSubtitleText(subtitle);
        }
	}
	
	/**
	 * Registers a soft keyboard callback with the hosting activity
	 * @param filter - callback to be added
	 */
	public void addInputFilter(SoftKeyboardCallback filter){
	    // Only FragmentActivity hosts keep keyboard callbacks. Other hosts ignore both add and
	    // remove, so code must not assume a callback was registered.
	    if (this.getActivity() instanceof FragmentActivity) {
            ((FragmentActivity) this.getActivity()).addKeyboardCallback(filter);
        }
	}
	
	/**
	 * Unregisters a soft keyboard callback from the hosting activity
	 * @param filter - callback to be removed
	 */
	public void removeInputFilter(SoftKeyboardCallback filter){
        if (this.getActivity() instanceof FragmentActivity) {
			((FragmentActivity) this.getActivity()).removeKeyboardCallback(filter);
        }
	}
	
}
