/*
 * A Runnable that MessageDetailFragment.attachmentDownloaded posts to rebuild the fragment's
 * attachment list on the UI thread.
 */
package com.zenvolio.service.messaging.views;

class UpdateAttachmentsTask implements Runnable {

	final MessageDetailFragment fragment;

	UpdateAttachmentsTask(MessageDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showAttachments();
	}

}
