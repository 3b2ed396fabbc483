/*
 * Installs instruction content from the storage directory into INSTRUCTION_PATH, on the thread
 * that GeneralSettingsFragment starts. A missing source folder only raises a warning dialog.
 * Otherwise a timed progress dialog appears, and any existing target is deleted first so no old
 * files remain. The folder tree is then copied with the fragment's recursive helpers, and a dialog
 * reports success or failure.
 */
package com.zenvolio.service.settings.views;

import com.zenvolio.service.R;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;

class InstructionInstaller implements Runnable
{
	private final GeneralSettingsFragment fragment;
	
	InstructionInstaller(GeneralSettingsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void run()
	{
		File src = new File(FileUtil.getStorageDirectory(), "instruction");
		File dst = new File(InstructionFragment.INSTRUCTION_PATH);
		
		if(!src.exists())
		{
			DialogLauncher.showDialog(R.string.warning,
			        R.string.installInstructionNoSDCardFound, R.string.ok);
		}
		else
		{
			DialogLauncher.showDialogWithTimeout(R.string.warning,
			        R.string.installInstructionProgress, R.string.ok, 3000);
			// Replace any previously installed instruction
			if(dst.exists())
			{
				fragment.deleteRecursively(dst);
			}
			boolean success = this.fragment.copyRecursively(src, dst);
			if(success)
			{
				DialogLauncher.showDialog(R.string.warning,
				        R.string.installInstructionSuccess, R.string.ok);
			}
			else
			{
				DialogLauncher.showDialog(R.string.warning,
				        R.string.installInstructionFailed, R.string.ok);
			}
		}
	}
}
