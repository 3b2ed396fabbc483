/*
 * Click handler that shows the unlock keypad: it wires all ten digit keys of the service's
 * unlockView to one new UnlockCodeListener, then adds that view through the service's
 * WindowManager using the params given at construction.
 */
package com.zenvolio.service;

import android.view.View;
import android.view.WindowManager;

class UnlockScreenShower implements View.OnClickListener
{
	final RemoteDeviceDisconnectedService service;
	final WindowManager.LayoutParams params;

	UnlockScreenShower(RemoteDeviceDisconnectedService service, WindowManager.LayoutParams params)
	{
		this.service = service;
		this.params = params;
	}

	@Override
	public void onClick(View v)
	{
		// A new listener per click means the typed digits start empty and the PIN is read from
		// preferences again each time the screen is shown.
		UnlockCodeListener listener = new UnlockCodeListener(this);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_0).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_1).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_2).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_3).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_4).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_5).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_6).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_7).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_8).setOnClickListener(listener);
		service.unlockView.findViewById(R.id.remote_disconnected_unlock_key_9).setOnClickListener(listener);

		service.windowManager.addView(service.unlockView, params);
		// Set only after addView returns; UnlockCodeListener sets it back to false when a wrong
		// code removes the view.
		service.unlockViewAdded = true;
		RemoteDeviceDisconnectedService.LOG.debug("Show unlock screen");
	}
}
