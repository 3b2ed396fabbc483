/*
 * Turns the "mediaRequests" array of a JSON string into media request events with status
 * "REQUESTED". It returns null when the array is absent and an empty list when the array is empty.
 * A missing identifier, mediaType, cameraMask or mediaTimestamp raises JSONException, and a
 * timestamp that ISO_FORMAT cannot read raises ParseException.
 */
package com.zenvolio.service.drivingstyle2.parser;

import com.zenvolio.service.drivingstyle2.CameraMediaManager;
import com.zenvolio.service.event.types.DrivingStyle2MediaRequestEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaRequestParser {
	static public List parse(String jsonString) throws ParseException, JSONException  {
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONArray mediaRequests = 	jsonRoot.optJSONArray("mediaRequests");
		if (mediaRequests != null) {
			List result = new ArrayList();
			for(int i=0;i<mediaRequests.length();i++) {
				JSONObject mediaRequest = mediaRequests.getJSONObject(i);
				String identifier = mediaRequest.getString("identifier");
				String mediaType = mediaRequest.getString("mediaType");
				// A missing duration becomes 0.
				int duration = mediaRequest.optInt("duration",0);
				int triggers = mediaRequest.getInt("cameraMask");
				String mediaTimestamp = mediaRequest.getString("mediaTimestamp");

				// 0 = photo, 1 = video
				int mediaTypeCode = 0;
				// Any other mediaType, including lowercase "video", becomes the photo code 0.
				if ( "VIDEO".equals(mediaType)) {
					mediaTypeCode = 1;
				}
				// The timestamp is stored as epoch milliseconds.
				DrivingStyle2MediaRequestEvent event = new DrivingStyle2MediaRequestEvent(identifier, mediaTypeCode, CameraMediaManager.ISO_FORMAT.parse(mediaTimestamp).getTime(), 0, duration, triggers, "REQUESTED");
				result.add(event);
			}
			return result;
		}
		return null;

	}
}
