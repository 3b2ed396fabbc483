package com.zenvolio.service.startup.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.email.EMailSender;

/**
 * Handles ACTION_SEND and ACTION_SEND_MULTIPLE intents
 * 
 */
public class SendEMailStartupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String action = getIntent().getAction();

		if (Intent.ACTION_SEND_MULTIPLE.equals(action) || Intent.ACTION_SEND.equals(action)) {
			final Intent send = new Intent(getIntent());
			send.setClass(getApplicationContext(), EMailSender.class);
			startService(send);
		}

		super.onCreate(savedInstanceState);
		finish();
	}
}
