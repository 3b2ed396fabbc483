package com.zenvolio.service.drivingstyle2;

import com.zenvolio.service.drivingstyle2.parser.MediaRequestParser;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.DrivingStyle2MediaRequestEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the driving style server pushes to the device: media requests, which become
 * media request events (60) for the cameras, and new push tokens, which are sent to the server.
 */
public class DrivingStyleHandler {

	private static final Logger LOG = LogManager.createLogger("drivingstyle2.DrivingStyleHandler");

	private final EventService eventService;
	private final CommunicationManager communication;

	DrivingStyleHandler(EventService eventService, CommunicationManager communication) {
		this.eventService = eventService;
		this.communication = communication;
	}

	public void onDataReceived(JSONObject data) {
		try {
			List requests = MediaRequestParser.parse(data.toString());
			if (requests == null) {
				LOG.debug("No media requests in pushed data");
				return;
			}
			for (int i = 0; i < requests.size(); i++) {
				eventService.postEvent(60, (DrivingStyle2MediaRequestEvent) requests.get(i));
			}
		} catch (JSONException e) {
			LOG.error("Invalid media request : " + e.getMessage(), e);
		} catch (ParseException e) {
			LOG.error("Invalid media request timestamp : " + e.getMessage(), e);
		}
	}

	public void updateToken(String token) {
		communication.addToken(token);
	}
}
