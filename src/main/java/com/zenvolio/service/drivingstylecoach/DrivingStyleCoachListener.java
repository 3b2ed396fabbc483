/*
 * Callbacks that receive filtered summaries, the trip key and reset notices.
 */
package com.zenvolio.service.drivingstylecoach;

import java.util.Map;

public interface DrivingStyleCoachListener {
	void onSummariesUpdated(Map summaries);

	void setTripKey(String tripKey);

	void onReset();
}
