/*
 * Parses the remote JSON text, which has a top-level "extra-properties" object, into three shapes:
 * a general property list, a map from user id to property list, and a map from device id to
 * property list. Each method parses the whole text on its own and passes property arrays to
 * PropertyParser. Null input, a missing array or any JSONException gives a null result.
 */
package com.zenvolio.service.properties.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenvolio.service.protocol.parser.properties.PropertyParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesParser {

    private static final String extraPropertiesKey = "extra-properties";
    private static final String propertiesKey = "properties";
    private static final String usersKey = "users";
    private static final String userIdKey = "user-id";
    private static final String devicesKey = "devices";
    private static final String deviceIdKey = "device-id";

    /**
     * For example, {"extra-properties":{"properties":[...]}} gives the parsed list; without the
     * "properties" array the result is null.
     */
    public static List parseProperties(String json) {
        if (json == null) {
            return null;
        }

        try {
            // org.json's getJSONObject throws when the key is absent, so text without
            // "extra-properties" ends in the catch and returns null.
            JSONObject eps = new JSONObject(json).getJSONObject(extraPropertiesKey);
            if (eps == null) {
                return null;
            }
            JSONArray ps = eps.optJSONArray(propertiesKey);
            if (ps != null) {
                return PropertyParser.parseProperties(ps);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every "users" entry needs "user-id" and a "properties" array. One entry missing either
     * throws, and the whole result becomes null. If a user id repeats, the later entry's list
     * wins.
     */
    public static Map parseUserProperties(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject eps = new JSONObject(json).getJSONObject(extraPropertiesKey);
            if (eps == null) {
                return null;
            }
            JSONArray userArray = eps.optJSONArray(usersKey);
            if (userArray != null) {
                Map map = new HashMap();
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject o = userArray.getJSONObject(i);
                    map.put(o.getString(userIdKey), PropertyParser.parseProperties(o.getJSONArray(propertiesKey)));
                }
                return map;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same rules as parseUserProperties, applied to "devices" entries keyed by "device-id"; an
     * empty array gives an empty map.
     */
    public static Map parseDeviceProperties(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject eps = new JSONObject(json).getJSONObject(extraPropertiesKey);
            if (eps == null) {
                return null;
            }
            JSONArray userArray = eps.optJSONArray(devicesKey);
            if (userArray != null) {
                Map map = new HashMap();
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject o = userArray.getJSONObject(i);
                    map.put(o.getString(deviceIdKey), PropertyParser.parseProperties(o.getJSONArray(propertiesKey)));
                }
                return map;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
