/*
 * Registers the GPS source with the driving style service as a ServiceComponent with id "GPS". Its
 * lifecycle methods do nothing, and it declares no configuration id, no resource (-1) and no
 * dependencies.
 */
package com.zenvolio.service.drivingstyle.source;

import android.content.Context;

import com.zenvolio.service.ServiceComponent;

class GpsServiceHandle implements ServiceComponent {

	final GpsDrivingStyleSource owner;
	
	GpsServiceHandle(GpsDrivingStyleSource source) {
		this.owner = source;
	}
	
	public void onPause() {
		
	}

	public void onResume() {
		
	}

	public String getServiceConfigurationId() {
		return null;
	}

	public int getServiceConfigurationResourceId() {
		return -1;
	}

	public String[] getServiceDependencies() {
		return null;
	}

	public String getServiceId() {
		return "GPS";
	}

	public void start(ServiceComponent[] dependencies, Context context) {
		
	}

	public void stop() {
		
	}

}
