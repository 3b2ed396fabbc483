/*
 * Turns JSON text, given directly or read from a file, into one of three events. A "text-message"
 * object becomes an IncomingMessageEvent, and a "text-message-status-update" with status DELIVERED
 * or READ becomes a MessageSentEvent or a MessageReadEvent. A status update wins when both objects
 * are present. Timestamps go through one shared formatter in the JVM default zone. Attachment
 * references come from an optional "attRefs" object that may hold one string or an array of them.
 * Every parse failure is logged and returned as null.
 */
package com.zenvolio.service.protocol.parser;

import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.types.IncomingMessageEvent;
import com.zenvolio.service.event.types.MessageReadEvent;
import com.zenvolio.service.event.types.MessageSentEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.model.messaging.IncomingMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMessageParser {
	private static final String DELIVERED_STATUS = "DELIVERED";
	private static final String READ_STATUS = "READ";

	private static final String TEXT_MESSAGE_KEY = "text-message";
	private static final String CONTENT_KEY = "content";
	private static final String SENT_KEY = "sent";
	private static final String SENDER_KEY = "sender";
	private static final String ID_KEY = "id";
	private static final String REPLY_TO_MESSAGE_ID_KEY = "replyToMessageId";
	private static final String NUMBER_OF_ATTACHMENTS_KEY = "numberOfAttachments";
	
	public static final String ATT_REFS_KEY = "attRefs"; 
	public static final String ATT_REF_KEY = "attRef";

	private static final String TEXT_MESSAGE_STATUS_UPDATE_KEY = "text-message-status-update";
	private static final String MESSAGE_ID_KEY = "messageId";
	private static final String STATUS_CODE_KEY = "statusCode";
	private static final String TIMESTAMP_KEY = "timestamp";

	private static final Logger LOG = LogManager.createLogger("protocol.parser.JSONMessageParser");

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The shared formatter is synchronized because SimpleDateFormat is stateful; this throws
	 * ParseException for text that doesn't fit "yyyy-MM-dd HH:mm:ss", which parse turns into null.
	 */
	private static long parseTime(String value) throws ParseException {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.parse(value).getTime();
		}
	}

	/**
	 * Parse a json file and return the contained message if it is a message
	 * object, otherwise null.
	 */
	public static Event parseFile(File file) throws IOException {
		// Lines are joined with no separator, so the file's line breaks are dropped before the
		// JSON is parsed.
		StringBuffer strbuf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			for (;;) {
				String line = reader.readLine();
				if (line == null)
					break;
				strbuf.append(line);
			}
		} finally {
			// Closing in finally releases the file even when readLine throws; an IOException still
			// reaches the caller instead of becoming null.
			reader.close();
		}
		return parse(strbuf.toString());
	}

	public static Event parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			JSONObject textMessageStatusUpdate = json.optJSONObject(TEXT_MESSAGE_STATUS_UPDATE_KEY);

			// Without a status update the text must hold a "text-message" object, because
			// getJSONObject throws when it is absent and the catch then returns null.
			if (textMessageStatusUpdate == null) {
				// no status update, so it must be a message
				JSONObject textMessage = new JSONObject(text).getJSONObject(TEXT_MESSAGE_KEY);
				
				// The message id comes from "messageId", as in status updates; "id" is only read
				// inside the sender object.
				String id = textMessage.getString(MESSAGE_ID_KEY);
		
				String content = textMessage.getString(CONTENT_KEY);
				long sentstamp = parseTime(textMessage.getString(SENT_KEY));

				String senderid = textMessage.getJSONObject(SENDER_KEY).getString(ID_KEY);
		
				// A missing attachment count defaults to 0.
				int numberOfAttachments = textMessage.optInt(NUMBER_OF_ATTACHMENTS_KEY, 0);
		
				// snooze interval 0 -> no snoozing
				IncomingMessage message = new IncomingMessage(id, 1, senderid, content, 0, sentstamp, null, numberOfAttachments);
				
				// The references stay null when "attRefs" is absent or holds no "attRef".
				message.setAttachmentReferences(parseAttachmentReferences(textMessage.optJSONObject(ATT_REFS_KEY)));
				
				return new IncomingMessageEvent(message);
			}

			// parsing status update
			String messageId = textMessageStatusUpdate.getString(MESSAGE_ID_KEY);
			String statusCode = textMessageStatusUpdate.getString(STATUS_CODE_KEY);
			long timestamp = parseTime(textMessageStatusUpdate.getString(TIMESTAMP_KEY));

			// Any status other than DELIVERED or READ falls through to null without logging.
			if (DELIVERED_STATUS.equals(statusCode))
				return new MessageSentEvent(messageId, timestamp, 1);
			if (READ_STATUS.equals(statusCode))
				return new MessageReadEvent(messageId, timestamp, 1);

			return null;
		} catch (Throwable e) {
			LOG.error("Throwable caught", e);
			return null;
		}
	}

	/**
	 * "attRef" may be an array, which gives its elements in order, or a single value, which gives
	 * a one-element list. It returns null rather than an empty list when attRefs is null, the
	 * array is empty or nothing is found.
	 */
	public static List parseAttachmentReferences(JSONObject attRefs) {
		if (attRefs == null)
			return null;
		
		List list = null;
		JSONArray array = attRefs.optJSONArray(ATT_REF_KEY);
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				String attRef = array.optString(i);
				if (attRef != null) {
					if (list == null)
						list = new ArrayList();
					list.add(attRef);
				}
			}
		} else if (array == null) { // a single reference is not wrapped in an array
			String attRef = attRefs.optString(ATT_REF_KEY, null);
			if (attRef != null) {
				list = new ArrayList();
				list.add(attRef);
			}
		}
		
		return list;
	}
	
	/**
	 * Parses a sample status update and discards the result, so only a logged error would show a
	 * failure.
	 */
	public static void main(String[] args) {
		JsonMessageParser.parse("{\"text-message-status-update\":{\"messageId\":1234567890,\"statusCode\":\"DELIVERED\",\"timestamp\":\"2010-05-26 16:21:39\",\"description\":\"optional description\",}}");
	}
}
