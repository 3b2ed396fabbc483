/*
 * Callback contract for data sources: data updates carry the merged map and the triggering data
 * type; the other methods report text events, version info, connection state, extra data,
 * thresholds, EDR thresholds and reference torque.
 */
package com.zenvolio.service.fms;

import java.util.Map;

public interface FmsListener {

	public void onDataUpdate(int dataType, long timeMillis, String updateSourceType, Map data);
	public void onTextEvent(long timeMillis, String eventType, String text);
	public void onVersionInfo(long timeMillis, String sourceType, Map versionInfo);
	public void onConnectionState(long timeMillis, String sourceType, boolean connected);
	public void onExtraData(int dataType, long timeMillis, String sourceType, Map data);
	public void onThresholds(long timeMillis, String sourceType, Map thresholds);
	public void onEdrThresholds(long timeMillis, String sourceType, Map data);
	public void onReferenceTorque(long timeMillis, String sourceType, Map data);

	
}
