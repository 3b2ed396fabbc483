/*
 * Callback interface through which AttachmentService reports each attachment whose download has
 * just finished.
 */
package com.zenvolio.service.attachments;

import com.zenvolio.service.model.attachments.Attachment;

public interface AttachmentListener {

	public void attachmentDownloaded(final Attachment attachment);
	
}
