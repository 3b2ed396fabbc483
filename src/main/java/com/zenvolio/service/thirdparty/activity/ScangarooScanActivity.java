/*
 * Runs a scan through the Scangaroo scanner app and stores the resulting files as the answer to a
 * reporting question. onCreate makes sure the scan directory exists, looks up the question named
 * by the qId extra and, on first creation, calls launchScanner. If the scanner package is not
 * installed, it cancels the question and finishes instead. launchScanner empties the scan
 * directory and starts the scanner with options from the scangaroo preferences. onActivityResult
 * turns the returned paths into an answer or cancels the question, then finishes in every case.
 */
package com.zenvolio.service.thirdparty.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zenvolio.service.FWController;
import com.zenvolio.service.reporting.Question;
import com.zenvolio.service.reporting.ReportingController;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple helper activity for launching Scangaroo Scan 
 */
public class ScangarooScanActivity extends Activity {
	private static final String scanPackage = "nl.scangaroo.scanimage";
	private static final String scanActivity = "nl.scangaroo.scanimage.ScanImageActivity";
	/**
	 * Request code passed to startActivityForResult; onActivityResult accepts a scan only when
	 * this value comes back.
	 */
	private static final int requestCode = 1;
	
	/**
	 * Computed once, when the class loads. It is passed to the scanner as its output folder and is
	 * emptied by deleteScans.
	 */
	private static final String scanDir = FileUtil.getEfficioDirectory().getPath() + "/scans";
	
	private FWController controller;
	private Question question;

	/**
	 * Create a new scanner activity that will perform a new scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		controller = FWController.getInstance();
		ReportingController reportingController = (ReportingController)controller.getQuestionService();
		File f = new File(scanDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		if (controller.getThirdPartyService().isInstalled(scanPackage)) {
			String qId= getIntent().getStringExtra("qId");
			question = reportingController.getQuestion(qId);
			// The scanner is launched only on first creation, so recreating the activity does not
			// start a second scan.
			if (savedInstanceState == null) {
				launchScanner();
			}
		} else {
			reportingController.cancelQuestion();
			finish();
		}
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Start the scanning activity of scangaroo.
	 */
	public void launchScanner() {
		// Clears files left by an earlier scan, so the directory holds only what this scan
		// produces.
		deleteScans();
		SharedPreferences prefs = controller.getSharedPreferences("scangaroo", MODE_PRIVATE);
		SharedPreferences adapterPrefs = getApplicationContext().getSharedPreferences("adapter", MODE_PRIVATE);		
		Boolean isLocalAdapter = Boolean.valueOf(adapterPrefs.getString("paramUseLocalModem", "true"));
		
		Intent intent = new Intent();
		
		intent.setClassName(scanPackage, scanActivity);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		
		//Add parameters
		intent.putExtra("resolution", prefs.getString("resolution", "150"));
		intent.putExtra("layout", prefs.getString("layout", "blue"));
		intent.putExtra("mode", prefs.getString("mode", "gray"));
		intent.putExtra("output", scanDir);
		intent.putExtra("size", prefs.getString("size", "auto"));
		intent.putExtra("side", prefs.getString("side", "blankskip"));
		// The preference is stored as a string; Boolean.valueOf gives true only for "true", in any
		// letter case.
		intent.putExtra("includePdf", Boolean.valueOf(prefs.getString("includePdf", "true")));
		intent.putExtra("email", 0);
		
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Get the result from the scanner.
	 * Stores the scanned files as the answer to the question. 
	 */
	@Override
	protected void onActivityResult(int rcode, int ecode, Intent data) {	
		ReportingController reportingController = (ReportingController)controller.getQuestionService();
		// A scan counts only when both the request code and RESULT_OK match. Any other pairing
		// falls through to the cancel branch or leaves the answer untouched.
		if (rcode == requestCode && ecode == Activity.RESULT_OK) {
			String[] results = data.getStringArrayExtra("output");
			if (question != null && results != null && results.length > 0) {
				Map<String, Object> scanAnswer = new HashMap<String, Object>();
				int i = 0;
				boolean hasPdf = false;
				for (String path : results) {
					if (path.endsWith(".pdf") && new File(path).exists()) {
						hasPdf = true;
					}

					// Keys are numbered in result order. For example, ["a.jpg", "a.pdf"] gives
					// document.0 and document.1.
					scanAnswer.put("document." + i++, path);
				}
				// When an existing PDF was returned, every non-PDF entry is dropped and the keys
				// are not renumbered. In the example, only document.1 = a.pdf remains.
				if (hasPdf) {
					for (Iterator<Object> iter = scanAnswer.values().iterator(); iter.hasNext(); ) {
						String path = (String)iter.next();
						if (!path.endsWith(".pdf")) {
							iter.remove();
						}
					}
				}
				reportingController.updateAnswer(question, scanAnswer);
				reportingController.validateInput(question, question.getQuestionOptions(), false);
			} else {
				// An empty or missing result clears the answer, cancels the question and deletes
				// whatever the scanner wrote.
				reportingController.updateAnswer(question, null);
				reportingController.cancelQuestion();
				deleteScans();
			}
		} else if (ecode == Activity.RESULT_CANCELED) {
			reportingController.updateAnswer(question, null);
			reportingController.cancelQuestion();
			deleteScans();
		}
		finish();
		super.onActivityResult(rcode, ecode, data);
	}
	
	/**
	 * Remove all scans from the disk.
	 */
	private void deleteScans() {
		try {
			File imgDir = new File(scanDir);
		    if (imgDir.isDirectory() && imgDir.canRead()) {
		            File[] files = imgDir.listFiles();
		            if (files != null) {
		                for (File file : files) {
		                    // Only plain files directly inside the scan directory are removed. A
		                    // file that cannot be deleted now is scheduled for deletion when the
		                    // VM exits, and any exception is swallowed.
		                    if (file.isFile() && !file.delete()) {
		                    	file.deleteOnExit();
		                    }
		                }
		            }
		    }
		} catch (Exception e) {
		}
	}
}
