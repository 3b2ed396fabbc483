/*
 * Handles the OK button of the mileage dialog opened from CanbusSettingsFragment. It builds the
 * odometer command for the canbus type stored on the fragment and names the stored odometer value
 * of DeviceAdapter as its target. The command is posted the same way handleMenuItem posts its
 * commands: directly on a remote device, otherwise wrapped in a RemoteEvent.
 */
package com.zenvolio.service.settings.views;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.event.types.CanbusCommandEvent;
import com.zenvolio.service.event.types.RemoteEvent;
import com.zenvolio.service.util.dialog.DialogLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MileageConfirmListener implements DialogInterface.OnClickListener
{
	final CanbusSettingsFragment fragment;
	final EditText input;
	
	MileageConfirmListener(CanbusSettingsFragment fragment, EditText input)
	{
		this.fragment = fragment;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The text goes into the command as typed, without parsing. Example: entering 12345 on a
		// squarell unit gives "SetKM,12345" followed by CRLF.
		String miles = input.getText().toString();
		
		String[] commandStrings = null;
		// canbusType is set only by loadCanbusMenu, to one of these two values, and the menu
		// holding this item exists only after that call.
		if("squarell".equals(fragment.canbusType))
		{
			commandStrings = new String[] { "SetKM," + miles + CanbusSettingsFragment.LINE_END };
		}
		else if("cango".equals(fragment.canbusType))
		{
			commandStrings = new String[] { "DCMD,#T2," + miles + CanbusSettingsFragment.LINE_END };
		}
		
		Map targets = new HashMap();
		List adapterservice = new ArrayList();
		adapterservice.add("fms.odometer");
		targets.put("com.zenvolio.service.adapter.DeviceAdapter", adapterservice);
		
		// Unlike clear memory, this command passes false as the last argument and only the single
		// odometer target.
		CanbusCommandEvent cce = new CanbusCommandEvent(0, commandStrings, targets, false);
		if(fragment.eventRouter != null)
		{
			if(FWController.getInstance().isRemoteDevice())
			{
				fragment.eventRouter.postEvent(52, cce);
			}
			else
			{
				fragment.eventRouter.postEvent(18, new RemoteEvent(
						52, cce));
			}
			DialogLauncher.showDialogWithTimeout(R.string.warning, R.string.settingsCanbusCommandSent, R.string.ok,
					5000);
		}
	}
}
