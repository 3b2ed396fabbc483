/*
 * Shows the no-GPS layout and offers two choices. goToSetGpsOn finishes this activity and opens
 * the system location source settings. cancelToSetGpsOn only finishes it. The lifecycle overrides
 * and run only log and defer to the superclass.
 */
package com.zenvolio.service.notification.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.service.R;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

/** Lets the user know GPS is unavailable and offers to open the location settings */
public class NotifyNoGPSActivity extends Activity implements Runnable {
	
    private static final Logger LOGGER = LogManager.createLogger("notification.views.NotifyNoGPSActivity");

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOGGER.debug("onCreate()"); 
		
		// The layout is set before super.onCreate is called.
		setContentView(R.layout.notification_nogps);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStart() {
		LOGGER.debug("onStart()"); 		

		super.onStart();
	}
	
	@Override
	protected void onStop() {
		LOGGER.debug("onStop()");
		
		super.onStop();
	}

	@Override
	public void run() {
		LOGGER.debug("run()");
	}
	
	/**
	 * The public signature with a single View parameter is the form Android requires for
	 * layout-declared click handlers.
	 */
	public void goToSetGpsOn(View view) {
		closeActivity();
		LOGGER.debug("goToSetGpsOn()");
		Intent poke = new Intent();
		poke.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Request code 0 gets no handling here, since this class has no onActivityResult override
		// and has already called finish.
		startActivityForResult(poke, 0);
	}
	
	public void cancelToSetGpsOn(View view) {
		LOGGER.debug("cancelToSetGpsOn()");
		closeActivity();
	}
	
	private void closeActivity() {
		finish();
	}
}
