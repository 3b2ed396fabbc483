/*
 * Serializable description of one attachment that cannot be changed after construction. It holds
 * the reference the attachment belongs to, its own id, file name, size, MIME type, validity limit
 * and index, and getFilePath derives where the file lies under the downloads directory.
 */
package com.zenvolio.service.model.attachments;

import com.zenvolio.service.attachments.AttachmentService;

import java.io.File;
import java.io.Serializable;

public class Attachment implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -3852717393797020204L;

	private final String referenceId;

	private final String uniqueId;

	private final String fileName;

	private final int fileSize;

	private final String mimeType;

	private final long validUntil;

	private final int index;

	public Attachment(String referenceId, String uniqueId, String fileName, int fileSize,
			String mimeType, long validUntil, int index) {
		super();
		this.referenceId = referenceId;
		this.uniqueId = uniqueId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.mimeType = mimeType;
		this.validUntil = validUntil;
		this.index = index;
	}

	public String getReferenceId() {
		return this.referenceId;
	}

	public String getUniqueId() {
		return this.uniqueId;
	}

	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Get the file where the attachment is transfered.
	 * 
	 * @return The file.
	 */
	public File getFilePath() {
		// The path is DOWNLOADS_DIR/referenceId/fileName; for example, referenceId "r1" and
		// fileName "a.pdf" give DOWNLOADS_DIR/r1/a.pdf. Attachments of one reference share a
		// folder, so identical file names within it map to the same File.
		return new File(AttachmentService.DOWNLOADS_DIR, this.referenceId
				+ File.separatorChar + this.fileName);
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public long getValidUntil() {
		return this.validUntil;
	}

	public int getIndex() {
		return this.index;
	}

}
