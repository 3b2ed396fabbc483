/*
 * A ServiceComponent that can also hand back a component for a given requester.
 */
package com.zenvolio.service;

public interface ServiceResolver extends ServiceComponent
{
	public ServiceComponent resolve(ServiceComponent requester);
}
