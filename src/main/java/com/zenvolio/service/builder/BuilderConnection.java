/*
 * Receives the connect and disconnect callbacks for one binding made by
 * BuilderService.bindService. On connect it takes the ServiceComponent out of the binder and
 * records its class. It hands that component to the registry only if the owner's serviceStates
 * already marks the id started; otherwise BuilderService.startService delivers it later, using the
 * connected flag and the recorded class. On disconnect it reports the recorded class to the
 * registry.
 */
package com.zenvolio.service.builder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenvolio.service.BoundServiceBinder;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.ServiceRegistry;

class BuilderConnection implements ServiceConnection {

	final BuilderService owner;
	private ServiceRegistry listener;
	private Class serviceClass;
	boolean connected;
	 
	public BuilderConnection(BuilderService builderService, ServiceRegistry listener) {
		owner = builderService;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName componentName,	IBinder iBinder) {
		connected = true;
		BuilderService.logger.debug("onServiceConnected() component = " + componentName);
		// The cast requires the binder to be a BoundServiceBinder; any other binder throws
		// ClassCastException.
		ServiceComponent callback = ((BoundServiceBinder) iBinder).getCallback();
		
		if (callback != null) {
			serviceClass = callback.getClass();
			// A missing id yields null, which also fails this identity check, so the callback is
			// not delivered here.
			if(listener != null && owner.serviceStates.get(callback.getServiceId()) == Boolean.TRUE) {
				// the service might have been stopped at that point
				BuilderService.logger.debug("BuilderService.onServiceConnected() boundService passed to listener");
				listener.addCallback(callback);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		connected = false;
		BuilderService.logger.debug("onServiceDisconnected() component = " + componentName);
		if(listener != null)
			listener.addServiceClass(serviceClass);
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	public ServiceRegistry getListener() {
		return listener;
	}

}
