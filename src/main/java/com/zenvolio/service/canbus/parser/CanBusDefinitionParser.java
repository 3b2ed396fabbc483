/*
 * Builds a CanBusDefinition from JSON text. It reads the top-level fields, then for each entry of
 * "ids" turns every object in its "data" array into a CanBusDataDefinition and groups those lists
 * by the entry's hexadecimal id. A missing required field or a wrong type throws JSONException,
 * and a non-numeric id or mapping key throws NumberFormatException.
 */
package com.zenvolio.service.canbus.parser;

import com.zenvolio.service.canbus.CanBusDataDefinition;
import com.zenvolio.service.canbus.CanBusDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanBusDefinitionParser{
	
	public static CanBusDefinition parse(String json) throws JSONException{
		
		JSONObject definition = new JSONObject(json);
		
		int protocol = definition.getInt("protocol");
		int version = definition.getInt("version");
		String name = definition.getString("name");
		boolean fms = definition.optBoolean("fms", false);
		
		Map<Integer, List<CanBusDataDefinition>> ids = new HashMap<Integer, List<CanBusDataDefinition>>();
		
		JSONArray idsArray = definition.getJSONArray("ids");
		for(int i = 0; i < idsArray.length(); i++){
			
			List<CanBusDataDefinition> datas = new ArrayList<CanBusDataDefinition>();
			
			JSONObject id = idsArray.getJSONObject(i);
			String strId = id.getString("id");
			
			JSONArray dataArray = id.getJSONArray("data");
			for(int j = 0; j < dataArray.length(); j++){
				
				JSONObject data = dataArray.getJSONObject(j);
				
				CanBusDataDefinition dataDef = new CanBusDataDefinition();
				dataDef.name = data.optString("name", null);
				
				/* Get the key, check for int first then long */
				long key;
				// If the int read fails or gives a value of zero or less, the key is read again
				// with getLong. A missing key still throws from that second read.
				try{
					key = data.getInt("key");
					if(key <= 0) throw new JSONException("Key value must be positive");
				}catch(JSONException ex){
					key = data.getLong("key");
				}
				
				// A key that reads as -1 aborts parsing, and the message names the data entry.
				if(key == -1) throw new JSONException("Unable to read key for data definition : " + dataDef.name);
				dataDef.key = key;
				
				// Only FMS definitions get a PGN, parsed from the hex id; for example "FEF1" gives
				// 65265.
				if(fms) dataDef.pgn = Integer.parseInt(strId, 16);
				dataDef.spn = data.optInt("spn", -1);
				dataDef.startByte = data.getInt("startByte");
				dataDef.startBit = data.getInt("startBit");
				dataDef.bitLength = data.getInt("bitLength");
				dataDef.unit = (float)data.getDouble("unit");
				dataDef.text = data.optBoolean("text", false);
				dataDef.delay = data.optInt("delay", 0);
				dataDef.offset = data.optInt("offset", 0);
					
				JSONObject mapping = data.optJSONObject("mapping");
				if(mapping != null){
					Map<Integer, Integer> values = new HashMap<Integer, Integer>();
					
					// Mapping keys are decimal strings, so {"3": 7} stores 3 mapped to 7.
					Iterator<String> keys = mapping.keys();
					while(keys.hasNext()){
						String k = keys.next();
						int v = mapping.getInt(k);
						values.put(Integer.parseInt(k), v);
					}
					
					dataDef.values = values;
				}	
					
				datas.add(dataDef);
				
			}
			// A repeated id replaces the earlier list for that id.
			ids.put(Integer.parseInt(strId, 16), datas);
		}
		
		return new CanBusDefinition(name, version, fms, ids);
	}
	
}
