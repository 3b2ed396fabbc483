/*
 * Contract for a unit that reports its id, its configuration and the ids it depends on, and is
 * started with dependency components plus a Context, then stopped.
 */
package com.zenvolio.service;

import android.content.Context;

public interface ServiceComponent
{
	public String getServiceId();

	public int getServiceConfigurationResourceId();

	public String getServiceConfigurationId();

	public String[] getServiceDependencies();

	public void start(ServiceComponent[] dependencies, Context context) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException;

	public void stop();
}
