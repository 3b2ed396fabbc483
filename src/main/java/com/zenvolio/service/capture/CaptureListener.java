/*
 * Callback that receives the id of each capture added or removed.
 */
package com.zenvolio.service.capture;

public interface CaptureListener{
	
	public void onCaptureAdded(String captureId);
	public void onCaptureRemoved(String captureId);
	
}
