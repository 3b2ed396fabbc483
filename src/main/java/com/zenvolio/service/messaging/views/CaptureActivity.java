/*
 * Hosts attachment capture for one store id, taken from saved state first and the STORE_ID intent
 * extra otherwise. Capture is started only on a fresh creation, with this activity as listener,
 * and each onCaptureAdded callback appends a CaptureFragment to the attachments container. A
 * single validate action is placed in the capture container.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.capture.CaptureController;
import com.zenvolio.service.capture.CaptureListener;
import com.zenvolio.service.capture.views.CaptureFragment;
import com.zenvolio.service.service.actions.ImageButtonAction;
import com.zenvolio.service.service.actions.ServiceActionManager;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

public class CaptureActivity extends Activity implements CaptureListener {

	public static final String STORE_ID = "storeId";

	private CaptureController captureStore;

	private String storeId;

	private ImageStateButton completeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		captureStore = FWController.getInstance().getCaptureService();
		setContentView(R.layout.messaging_capture);
		if (savedInstanceState != null) {
			String storedStoreId = savedInstanceState.getString(STORE_ID);
			// A saved id wins over the intent extra, so recreation keeps using the store this
			// screen began with.
			if (storedStoreId != null) {
				storeId = storedStoreId;
			}
		}
		Intent intent = getIntent();
		if (storeId == null) {
			storeId = intent.getStringExtra(STORE_ID);
		}
		// After recreation capture is not started again, so startCapture runs once per store for
		// this screen.
		if (savedInstanceState == null) {
			boolean started = captureStore.startCapture(storeId, this);
			// If the controller refuses to start, the capture is cancelled at once.
			if (!started) {
				captureStore.onCaptureCancelled();
			}
		}
		setupActionButtons();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(STORE_ID, storeId);
		super.onSaveInstanceState(outState);
	}

	private void setupActionButtons() {

		ServiceActionManager actions = new ServiceActionManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		completeButton = new ServiceActionButton(getApplicationContext(), "btn_action_complete");
		completeButton.setOnClickListener(new CaptureClickListener(this));

		actions.addAction(new ImageButtonAction("validate", completeButton));
		transaction.replace(R.id.capture_container, actions);
		transaction.commit();

	}

	@Override
	public void onCaptureAdded(String id) {
		// Each added capture offers these six entry kinds to its fragment.
		String[] captureEntries = new String[] { "camera", "selectPicture", "document", "signature", "scan", "file" };
		CaptureFragment fragment = new CaptureFragment(id, captureEntries);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.capture_attachments_container, fragment);
		transaction.commit();
	}

	@Override
	public void onCaptureRemoved(String id) {
	}

	/**
	 * Package-private; it closes the screen without touching the capture store.
	 */
	void onCancelClicked(View view) {
		finish();
	}
}
