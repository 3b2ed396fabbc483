/*
 * Builds a LocationPosition for a Location from a JSON position element, taking an optional
 * coordinate and an optional address. Latitude and longitude strings are converted into integer
 * fixed-point units. A bad coordinate is logged and leaves the coordinate null, while the rest of
 * the position is kept.
 */
package com.zenvolio.service.protocol.parser.taskmanagement;

import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.taskmanager.Location;
import com.zenvolio.service.model.taskmanager.LocationPosition;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPositionParser {

	private final static Logger log = LogManager.createLogger("protocol.parser.taskmanagement.LocationPositionParser");

	public static void parsePosition(Location location, JSONObject position) {
		if (position != null) {
			LocationPosition aLocPos = new LocationPosition();
			// The position is attached to the location even when neither coordinate nor address is
			// present.
			location.setPosition(aLocPos);
			JSONObject coordinate = position.optJSONObject(TaskManagementKeys.coordinateKey);
			if (coordinate != null) {
				aLocPos.setCoordinate(parseCoordinate(coordinate));
			}
			JSONObject address = position.optJSONObject(TaskManagementKeys.addressKey);
			if (address != null) {
				// Address parts use optString, so missing ones become empty strings.
				aLocPos.setStreet(address.optString(TaskManagementKeys.streetKey));
				aLocPos.setNumber(address.optString(TaskManagementKeys.numberKey));
				aLocPos.setZipCode(address.optString(TaskManagementKeys.zipKey));
				aLocPos.setCity(address.optString(TaskManagementKeys.cityKey));
				aLocPos.setCountry(address.optString(TaskManagementKeys.countryKey));
			}
		}
	}

	private static Coordinate parseCoordinate(JSONObject o) {
		if (o == null)
			return null;
		try {
			// lat and long are mandatory inside coordinate. A non-numeric string throws
			// NumberFormatException, which is handled like a JSON error.
			double latDegree = Double.parseDouble(o.getString(TaskManagementKeys.latitudeKey));
			double lonDegree = Double.parseDouble(o.getString(TaskManagementKeys.longitudeKey));
			// degrees are stored as integers in units of 1/100000 degree
			Coordinate coordinate = new Coordinate((int) Math.round(latDegree * 100000.0),
					(int) Math.round(lonDegree * 100000.0));
			// For lat "52.37403" and long "4.89" this stores 5237403 and 489000; an int holds up
			// to about 21474 degrees, so any valid latitude or longitude fits.
			return coordinate;
		} catch (JSONException ex) {
			log.error("Error while parsing coordinates for location: " + o, ex);
			return null;
		} catch (NumberFormatException ex) {
			log.error("Error while parsing coordinates for location: " + o, ex);
			return null;
		}
	}

}
