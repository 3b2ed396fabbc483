package com.zenvolio.service.tyresafety;

/**
 * Called synchronously on the thread that delivered the data, while the service's lock is held.
 */
public interface TyreSafetyListener {

	void onDataUpdated(TyreSafetyData data);
	
	/** Effectively, the cached data is set to null upon this update.
	 */
	void onDataCleared();
	
}
