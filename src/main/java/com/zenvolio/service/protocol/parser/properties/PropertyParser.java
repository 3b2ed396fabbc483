/*
 * Converts JSON property objects, either one at a time or from an array, into Property model
 * objects that carry a key, a type, the value text and an optional group key.
 */
package com.zenvolio.service.protocol.parser.properties;

import com.zenvolio.service.model.properties.Property;
import com.zenvolio.service.model.properties.PropertyType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyParser {
	
	private static final String keyName = "key";
	private static final String typeName = "type";
	private static final String valueName = "value";
	private static final String groupKeyName = "groupKey";

	
	/**
	 * Returns null for a null array, otherwise a list in array order; an element that is not a
	 * JSON object makes getJSONObject throw and is skipped after its stack trace is printed.
	 */
	public static List parseProperties(JSONArray array) {
		if (array != null) {
			List properties = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				try {
					properties.add(parseProperty(array.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return properties;
		}
		else
		{
			return null;
		}
	}

	public static Property parseProperty(JSONObject obj) {
		if(obj != null)
		{
			try {
					String key = obj.getString(keyName);
					String valueText = obj.getString(valueName);
					// groupKey defaults to null when absent, while key, value and type are
					// mandatory and a missing one ends in a null result.
					String groupKey = obj.optString(groupKeyName, null);
					PropertyType type;
					String t = obj.getString(typeName);
					// Matching is case-sensitive: "CSV" maps to PropertyType.CSV but "csv" falls
					// to the default.
					switch (t)
					{
						case "string":
							type = PropertyType.STRING;
							break;
						case "decimal":
							type = PropertyType.DECIMAL;
							break;
						case "datetime":
							type = PropertyType.DATETIME;
							break;
						case "duration":
							type = PropertyType.DURATION;
							break;
						case "CSV":
							type = PropertyType.CSV;
							break;
						case "JSON":
							type = PropertyType.JSON;
							break;
						case "XML":
							type = PropertyType.XML;
							break;
						case "URI":
							type = PropertyType.URI;
							break;
						// An unrecognised type string still yields a Property, with a null type.
						default:
							type = null;
							break;
					}
					return new Property(key, type, valueText, groupKey);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
		}
		return null;
	}

}
