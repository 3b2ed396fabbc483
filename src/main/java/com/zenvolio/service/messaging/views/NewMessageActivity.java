/*
 * Shows the new message layout and, on first creation only, hands the intent extras to a
 * NewMessageFragment as its arguments.
 */
package com.zenvolio.service.messaging.views;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.zenvolio.service.R;

public class NewMessageActivity extends Activity {

	public static final String MESSAGE_TYPE = "messageType";

	public static final String PREDEFINED = "predefined";

	public static final String MESSAGE = "message";

	public static final String REPLY_ID = "replyId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaging_new_message);
		// On recreation the framework restores the fragment itself, so adding it again here would
		// create a second copy.
		if (savedInstanceState == null) {

			// Pass the intent extras on to the new message fragment as arguments.
			int messageType = getIntent().getIntExtra(MESSAGE_TYPE, -1);
			int predefined = getIntent().getIntExtra(PREDEFINED, -1);
			String message = getIntent().getStringExtra(MESSAGE);
			String replyId = getIntent().getStringExtra(REPLY_ID);
			Bundle bundle = new Bundle();
			// -1 marks an absent int extra, so such values are left out of the arguments instead
			// of being stored as -1.
			if (messageType != -1) {
				bundle.putInt(MESSAGE_TYPE, messageType);
			}
			if (predefined != -1) {
				bundle.putInt(PREDEFINED, predefined);
			}
			if (message != null) {
				bundle.putString(MESSAGE, message);
			}
			if (replyId != null) {
				bundle.putSerializable(REPLY_ID, replyId);
			}
			NewMessageFragment df = new NewMessageFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			df.setArguments(bundle);
			// Added by tag with no container view, so this call gives the fragment no place in the
			// layout.
			ft.add(df, "fragmentNewMessage");
			ft.commit();
		}

	}
}
