/*
 * Checks keypad input against a PIN read from private preferences at construction. Each click
 * appends the clicked view's tag; once the input reaches the PIN's length, a match marks the
 * uncradled notification dismissed and stops RemoteDeviceDisconnectedService, and a mismatch
 * removes the unlock view.
 */
package com.zenvolio.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

class UnlockCodeListener implements View.OnClickListener
{
	final UnlockScreenShower owner;
	private String expectedCode;
	private String enteredCode;

	UnlockCodeListener(UnlockScreenShower owner)
	{
		this.owner = owner;
		SharedPreferences preferences = owner.service.getApplicationContext().getSharedPreferences(
				"state", Context.MODE_PRIVATE);
		// Read once here, so a PIN stored later is only used by the next listener; a missing key
		// falls back to a built-in default.
		this.expectedCode = preferences.getString("paramDisconnectedNotificationUnlockPincode", "25566");
		this.enteredCode = "";
	}

	@Override
	public void onClick(View v)
	{
		enteredCode += v.getTag();
		int requiredLength = expectedCode.length();
		int enteredLength = enteredCode.length();
		if (enteredLength >= requiredLength)
		{
			if (enteredCode.equals(expectedCode))
			{
				FWController.getInstance().setUncradledNotificationDismissed(true);
				owner.service.getApplicationContext().stopService(
						new Intent(owner.service.getApplicationContext(), RemoteDeviceDisconnectedService.class));
				RemoteDeviceDisconnectedService.LOG.debug("Correct unlock code");
			}
			else
			{
				owner.service.windowManager.removeView(owner.service.unlockView);
				owner.service.unlockViewAdded = false;
				RemoteDeviceDisconnectedService.LOG.debug("Wrong unlock code");
			}
		}
	}

}
