package com.zenvolio.service.protocol.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * Parses a protocol payload that arrives as text outside the server connection (a push message)
 * into its JSON object.
 */
public class ProtocolParser {

	/**
	 * An empty payload is a ParseException; text that is not a JSON object is a JSONException.
	 */
	public static JSONObject parse(String text) throws JSONException, ParseException {
		if (text == null || text.trim().length() == 0) {
			throw new ParseException("Empty protocol payload", 0);
		}
		return new JSONObject(text.trim());
	}
}
