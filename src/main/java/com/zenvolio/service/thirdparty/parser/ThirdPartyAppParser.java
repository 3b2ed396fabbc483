/*
 * Converts a JSON array of app descriptions into a list of ThirdPartyApp objects, one per array
 * element, in array order.
 */
package com.zenvolio.service.thirdparty.parser;

import com.zenvolio.service.thirdparty.ThirdPartyApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAppParser {
	
	/**
	 * Parse a set of third party app descriptions.
	 * @param json the app descriptions in json format
	 * @return a list of app descriptions
	 */
	public static List parseApps(String json) {
		List result = new ArrayList();
		try {
			JSONArray apps = new JSONArray(json);
			for (int i = 0 ; i < apps.length() ; i++) {
				JSONObject app = apps.getJSONObject(i);
				ThirdPartyApp thirdPartyApp = new ThirdPartyApp();
				// id, version and packageName are required: getInt and getString throw
				// JSONException when a key is missing or has the wrong type.
				thirdPartyApp.setId(app.getInt(ID_KEY));
				thirdPartyApp.setVersion(app.getInt(VERSION_KEY));
				thirdPartyApp.setPackageName(app.getString(PACKAGE_NAME_KEY));
				// versionName and visible are optional. When missing, they fall back to the
				// optString default and to true.
				thirdPartyApp.setVersionName(app.optString(VERSION_NAME_KEY));
				thirdPartyApp.setVisible(app.optBoolean(VISIBLE_KEY, true));
				result.add(thirdPartyApp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any malformed entry, or input that is not a JSON array, discards the whole list, so
			// callers get null rather than a partial result.
			result = null;
		}
		
		return result;
	}

	private static final String ID_KEY = "id";
	private static final String VERSION_KEY = "version";
	private static final String PACKAGE_NAME_KEY = "packageName";
	private static final String VERSION_NAME_KEY = "versionName";
	private static final String VISIBLE_KEY = "visible";
	

}
