/*
 * Builds Attachment model objects from JSON attachment reference objects, and can add one directly
 * to an Operation. parseAttachmentInto hands its object to parseAttachment. parseAttachment reads
 * mandatory and optional keys, joins the file name and type, and converts the validity time
 * through DateTimeParser.
 */
package com.zenvolio.service.protocol.parser.attachment;

import com.zenvolio.service.model.attachments.Attachment;
import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.protocol.parser.taskmanagement.DateTimeParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentParser {

	/**
	 * Key names of the JSON attachment objects; parseAttachment reads ref, fileName, fileType,
	 * fileSize, mimeType, uniqueId, validUntil and idxAtt.
	 */
	public static final String attRefsKey = "attRefs";
	public static final String attRefKey = "attRef";
	public static final String refAttKey = "refAtt";
	public static final String fileNameKey = "fileName";
	public static final String fileTypeKey = "fileType";
	public static final String fileSizeKey = "fileSize";
	public static final String mimeTypeKey = "mimeType";
	public static final String uniqueIdKey = "uniqueId";
	public static final String validUntilKey = "validUntil";
    public static final String refKey = "ref";
	public static final String numAttKey = "numAtt";
	public static final String idxAttKey = "idxAtt";


	/**
	 * Parses a single attachment from the given object and adds it to the operation.
	 */
	public static void parseAttachmentInto(JSONObject attRefs, Operation toThis) {
		if(attRefs == null)
			return;
		Attachment attachment = parseAttachment(attRefs);
		toThis.addAttachment(attachment);
	}
	
	
	/**
	 * We're expecting an attRef or refAtt object.
	 * Parse and return the corresponding Attachment.
	 */
	public static Attachment parseAttachment(JSONObject thisAttRef)
	{
		if(thisAttRef == null) return null;
		try {
			// ref, fileName and fileType are read with getString, so a missing one throws
			// JSONException and the method returns null; the other keys fall back to 0 or an empty
			// string.
			String operationRef = thisAttRef.getString(refKey);
			// For fileName "report" and fileType "pdf" the attachment's file name becomes
			// "report.pdf".
			String fileName = thisAttRef.getString(fileNameKey) + "." + thisAttRef.getString(fileTypeKey);
			int fileSize = thisAttRef.optInt(fileSizeKey, 0);
			String uniqueId = thisAttRef.optString(uniqueIdKey);
			String mimeType = thisAttRef.optString(mimeTypeKey);
			// A missing validUntil gives an empty string, which DateTimeParser turns into 0.
			long validUntil = DateTimeParser.parseDateTime(thisAttRef.optString(validUntilKey));
			int idxAtt = thisAttRef.optInt(idxAttKey);
		
			Attachment att = new Attachment(operationRef, uniqueId, fileName,
					fileSize, mimeType, validUntil, idxAtt);
			return att;

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
