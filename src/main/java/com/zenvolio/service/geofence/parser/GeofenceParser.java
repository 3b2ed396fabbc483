package com.zenvolio.service.geofence.parser;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geofence.CircularGeofence;
import com.zenvolio.service.model.geofence.Geofence;
import com.zenvolio.service.model.geofence.Point;
import com.zenvolio.service.model.geofence.PolygonGeofence;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the geofence list that the server publishes:
 * {"geofences":[{"id":1,"name":"Depot","alerts":3,"enterTime":30,"leaveTime":30,"removeOnLeave":false,
 * "lat":50.93,"lon":5.33,"radius":100}, {"id":2, ..., "points":[{"lat":..,"lon":..}, ...]}]}.
 * A fence with "points" is a polygon, otherwise a circle around lat/lon. Degrees are stored as
 * integer hundred-thousandths (x = longitude, y = latitude), like the positions the fences are
 * tested against; "radius" is in those same units. Fences that fail to parse are skipped.
 */
public class GeofenceParser {

	private static final Logger LOG = LogManager.createLogger("geofence.parser.GeofenceParser");

	public static List parse(String text) {
		List fences = new ArrayList();
		if (text == null) {
			return fences;
		}
		try {
			JSONArray array;
			String trimmed = text.trim();
			if (trimmed.startsWith("[")) {
				array = new JSONArray(trimmed);
			} else {
				array = new JSONObject(trimmed).optJSONArray("geofences");
			}
			if (array == null) {
				return fences;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject fence = array.optJSONObject(i);
				if (fence == null) {
					continue;
				}
				try {
					fences.add(parseFence(fence));
				} catch (JSONException e) {
					LOG.warn("Skipping geofence " + i + " : " + e.getMessage());
				}
			}
		} catch (JSONException e) {
			LOG.error("Unable to parse geofence data", e);
		}
		return fences;
	}

	private static Geofence parseFence(JSONObject fence) throws JSONException {
		int id = fence.getInt("id");
		String name = fence.optString("name", "" + id);
		int alerts = fence.optInt("alerts", 3);
		int enterTime = fence.optInt("enterTime", 0);
		int leaveTime = fence.optInt("leaveTime", 0);
		boolean removeOnLeave = fence.optBoolean("removeOnLeave", false);
		JSONArray points = fence.optJSONArray("points");
		if (points != null) {
			if (points.length() < 3) {
				throw new JSONException("a polygon needs at least 3 points");
			}
			Point[] polygon = new Point[points.length()];
			for (int i = 0; i < points.length(); i++) {
				polygon[i] = parsePoint(points.getJSONObject(i));
			}
			return new PolygonGeofence(id, name, alerts, enterTime, leaveTime, removeOnLeave, polygon);
		}
		return new CircularGeofence(id, name, alerts, enterTime, leaveTime, removeOnLeave, parsePoint(fence),
				fence.getInt("radius"));
	}

	private static Point parsePoint(JSONObject o) throws JSONException {
		return new Point((int) Math.round(o.getDouble("lon") * 100000.0), (int) Math.round(o.getDouble("lat") * 100000.0));
	}
}
