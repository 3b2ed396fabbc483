/*
 * Registers the FMS source with the driving style service as a ServiceComponent with id "FMS". Its
 * lifecycle methods do nothing, and it declares no configuration id, no resource (-1) and no
 * dependencies.
 */
package com.zenvolio.service.drivingstyle.source;

import android.content.Context;

import com.zenvolio.service.ServiceComponent;

class FmsServiceHandle implements ServiceComponent {

	final FmsDrivingStyleSource owner;
	
	FmsServiceHandle(FmsDrivingStyleSource source) {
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
		return "FMS";
	}

	public void start(ServiceComponent[] dependencies, Context context) {

	}

	public void stop() {

	}

}
