/*
 * Launches the third-party scan activity for a result and passes on the qId extra. It finishes as
 * soon as any result comes back, whatever the result code.
 */
package com.zenvolio.service.reporting.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvolio.service.thirdparty.activity.ScangarooScanActivity;

/**
 * Activity to display a barcode controller
 */
public class QuestionScanActivity extends Activity {
	private final static int REQUEST_SCAN = 9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = new Intent(this.getApplicationContext(), ScangarooScanActivity.class);
		i.setAction(Intent.ACTION_GET_CONTENT);
		i.putExtra("qId", this.getIntent().getStringExtra("qId"));
		// The scan is launched only on a fresh start; after recreation the earlier request is
		// still outstanding, so launching again would start a second scan.
		if (savedInstanceState == null) {
			this.startActivityForResult(i, REQUEST_SCAN);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
