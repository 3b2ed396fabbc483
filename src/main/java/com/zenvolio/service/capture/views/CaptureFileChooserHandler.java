/*
 * A file-browser fragment for capture that reads its start directory, sort order and size limit
 * from the "capture" shared preferences through the hosting activity's controller. Directories are
 * browsed as usual, while picking a file either shows a size warning or returns its absolute path
 * as the "capturePath" extra with RESULT_OK and closes the host activity.
 */
package com.zenvolio.service.capture.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.R;
import com.zenvolio.service.util.dialog.DialogLauncher;
import com.zenvolio.service.util.io.FileChooserFragment;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;

public class CaptureFileChooserHandler extends FileChooserFragment {

	final CaptureFileChooserActivity activity;
	
	/**
	 * With this constructor the field stays null, so host() falls back to getActivity().
	 */
	public CaptureFileChooserHandler() {
		this.activity = null;
	}

	CaptureFileChooserHandler(final CaptureFileChooserActivity activity) {
		this.activity = activity;
	}

	private CaptureFileChooserActivity host() {
		// The cast assumes the fragment is attached to a CaptureFileChooserActivity.
		return activity != null ? activity : (CaptureFileChooserActivity) getActivity();
	}
	
	@Override
	public boolean isShowingExtensions() {
		return true;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	@Override
	public int getSubtitleResId() {
		return 0;
	}

	@Override
	public int getSortDirection() {
        // The value is stored as a string, so a non-numeric value makes parseInt throw
        // NumberFormatException.
        String sort = host().controller.getApplicationContext().getSharedPreferences("capture", Context.MODE_PRIVATE).getString("paramFileSort", "-1");
		return Integer.parseInt(sort);
	}

	@Override
	public String getRootPath() {
        String directory = host().controller.getApplicationContext().getSharedPreferences("capture", Context.MODE_PRIVATE).getString("paramFileBasePath", "default");
		// The literal "default", which is also the fallback when the key is unset, means the
		// directory from FileUtil.getEfficioDirectory().
		if("default".equals(directory)) {
			return FileUtil.getEfficioDirectory().getAbsolutePath();
		}
		
		return directory;
	}

	@Override
	public void navigateTo(File file) {
		if(file.isDirectory()) {
			super.navigateTo(file);
		}
		else {
			// do actual file selection.
            String paramFileSizeLimit = host().controller.getApplicationContext().getSharedPreferences("capture", Context.MODE_PRIVATE).getString("paramFileSizeLimit", "-1");
            if (paramFileSizeLimit != null) {
                int maxfileSizeKb = Integer.parseInt(paramFileSizeLimit);
                // The limit is in KB and -1 turns the check off. Integer division truncates, so
                // with a limit of 500 a file of 512999 bytes counts as 500 KB and passes, but
                // 600000 bytes gives 585 and shows the warning.
                if (maxfileSizeKb != -1 && file.length() / 1024 > maxfileSizeKb) {
                    DialogLauncher.showStringDialog(R.string.warning, "File is too big", R.string.ok);
                    return;
                }
            }
			Intent intent = new Intent();				
			intent.putExtra("capturePath", file.getAbsolutePath());
			// The result goes to whatever started the host activity, which then finishes.
			host().setResult(Activity.RESULT_OK, intent);
			host().finish();
		}
	}
	
}
