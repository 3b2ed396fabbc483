/*
 * Starts registered ServiceComponents in dependency order and tracks Android service bindings,
 * behind one shared instance. serviceStates maps each known id to false (registered, not started)
 * or true (started). An id is removed when its service stops or fails to start. Once start() has
 * run, each register reruns startServices. Bindings are stored per service-class and binding-class
 * pair. BuilderConnection reads serviceStates, and startService reads each connection's connected
 * flag, so a bound component reaches its listener whichever happens first: the connection or the
 * start.
 */
package com.zenvolio.service.builder;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.BoundService;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.ServiceRegistry;
import com.zenvolio.service.ServiceResolver;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BuilderService {
	final static Logger logger = LogManager.createLogger("builder.BuilderService");

	private boolean started;
	private Context context;
	private List services;
	private List startedServices;
	Map serviceStates;

	private Map boundConnections;
	
	private static BuilderService instance;
	
	public static BuilderService getInstance() {
		return instance==null?null:instance;
	}
	

	/**
	 * The context is used only when the first instance is created; later calls ignore ctx.
	 */
	public static BuilderService getInstance(Context ctx)
	{
		if(instance == null)
			instance = new BuilderService(ctx);
		return instance;
	}
	
	protected BuilderService(Context ctx) {
		context = ctx;
		services = new ArrayList();
		startedServices = new ArrayList();
		serviceStates = new HashMap();
		boundConnections = new HashMap();
		// Any construction, including through a subclass, replaces the instance that getInstance
		// returns.
		instance = this;
	}

	public synchronized void register(ServiceComponent serviceComponent) {
		// Before start() this only queues the service; afterwards the new entry is started at once
		// if its dependencies are met.
		serviceStates.put(serviceComponent.getServiceId(), false);
		services.add(serviceComponent);

		if (started) startServices();
	}

	public synchronized void unregister(ServiceComponent service) {
		// stopService removes the id from serviceStates even when the service never started, so an
		// unregistered id is no longer scanned.
		stopService(service);
		services.remove(service);
	}


	public synchronized boolean bindService(Class serviceClass, Class bindingClass, ServiceRegistry listener) {
		if(serviceClass!=null && bindingClass!=null) {
			logger.debug("bindService request for : "+ serviceClass.getName() +" from : "+ bindingClass.getName());
			// The key is plain concatenation, for example "a.Svc" + "b.Act" gives "a.Svcb.Act".
			String key = serviceClass.getName()+bindingClass.getName();
			BuilderConnection conn = (BuilderConnection) boundConnections.get(key);
			if (conn != null) {
				logger.warn(bindingClass.getName() + " already bound to "+serviceClass.getName());
				return false;
			}
			
			conn = new BuilderConnection(this, listener);
			// The connection is stored before binding so startService can find it if the service
			// starts before onServiceConnected arrives.
			boundConnections.put(key, conn);
			Intent intent = new Intent(context, serviceClass);
			boolean bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			// even a failed bind must be released with unbindService
			if (!bound) {
				boundConnections.remove(key);
				context.unbindService(conn);
			}
			return bound;
		}
		return false;
	}

	public synchronized boolean unbindService(Class serviceClass, Class bindingClass) {
		if(serviceClass!=null && bindingClass!=null) {
			// Returns false when this pair was never bound, or was already unbound.
			BuilderConnection conn = (BuilderConnection) boundConnections.remove(serviceClass.getName()+bindingClass.getName());
			if(conn!=null) {
				logger.debug("unbindService request for : "+ serviceClass.getName() +" from : "+ bindingClass.getName());
				context.unbindService(conn);
				return true;
			}
			return false;
		}
		return false;
	}
	
	private synchronized void startServices() {
		boolean progress;
		do {
			progress = false;

			// Each pass starts at most one service and then rescans from the beginning. For
			// example, if A depends on B and A is seen first, A is skipped and B starts; the next
			// pass starts A, and a pass that starts nothing ends the loop.
			for (String serviceName : (Set<String>)serviceStates.keySet()) {

				// Skip already running ones
				if (serviceStates.get(serviceName) != Boolean.FALSE) {
					continue;
				}

				// Check if all service dependencies are available
				ServiceComponent service = findService(serviceName);
				ServiceComponent[] dependencies = null;
				if (service.getServiceDependencies() != null) {
					dependencies = resolveDependencies(service);
					// Unmet dependencies leave the service at false so a later pass, or a later
					// register, can retry it.
					if (dependencies == null) continue;
				}

				startService(service, dependencies);
				progress = true;
				// Leaving the loop right after a start is required: startService removes and
				// re-puts the id, which changes the map while its key set is being iterated.
				break;
			}
		} while (progress);

		logger.debug("no services left to start");
	}

	private boolean startService(ServiceComponent service, ServiceComponent[] dependencies) {
		try {
			logger.debug("starting service '" + service.getServiceId() + "'");
			// If start throws, the catch below removes the id, so the service is never retried and
			// anything depending on it stays unstarted.
			service.start(dependencies, context);

			startedServices.add(service);
			serviceStates.remove(service.getServiceId());
			serviceStates.put(service.getServiceId(), true);
			logger.debug("started service '" + service.getServiceId() + "'");
			
			if  (service instanceof BoundService) {
				Collection conns = boundConnections.values();
				Class serviceClass = service.getClass();
				for (BuilderConnection conn:(Collection<BuilderConnection>)conns) {
					// This reaches connections whose onServiceConnected ran before the service was
					// marked started, when that method held the callback back.
					if(conn.connected && serviceClass.getName().equals(conn.getServiceClass().getName())) { //Service just started - bound sends it in none started state (connected only)
						logger.debug("BuilderService.startService() boundService passed to listener");
						conn.getListener().addCallback(service);
					} 
				}				
			}
			return true;
		} catch (Exception e) {
			serviceStates.remove(service.getServiceId());
			logger.error("Exception caught", e);
		}
		return false;
	}

	private boolean stopService(ServiceComponent service) {
		// Removing the id first means an unstarted or unknown service just returns false, though a
		// false entry is still dropped.
		Boolean state = (Boolean) serviceStates.remove(service.getServiceId());
		if (state==null || state == false) {
			return false;
		}
		try {
			logger.debug("Stopping service '" + service.getServiceId() + "'");
			// A failing stop is only logged; the service is still treated as stopped and removed
			// from startedServices.
			service.stop();
		} catch (Exception e) {
			logger.error("Exception caught", e);
		}
		startedServices.remove(service);

		return true;
	}

	private ServiceComponent[] resolveDependencies(ServiceComponent service) {
		int idxDeps = 0;
		// The array has one slot per declared dependency. Plain components fill it first, then
		// resolver results are appended. For example, with dependencies [X, R], where R is a
		// ServiceResolver, the result is [X, R.resolve(service)].
		ServiceComponent[] dependencies = new ServiceComponent[service.getServiceDependencies().length];
		boolean depsPresent = true;

		// Check if all dependencies are available
		for (int i = 0; i < service.getServiceDependencies().length; i++) {
			// A dependency that is unregistered, unstarted or failed gives null here and aborts
			// resolution.
			if (serviceStates.get(service.getServiceDependencies()[i]) != Boolean.TRUE) {
				depsPresent = false;
				break;
			}

			ServiceComponent dependency = findService(service.getServiceDependencies()[i]);
			if (dependency != null && !(dependency instanceof ServiceResolver)) {
				dependencies[idxDeps++] = dependency;
			}
		}

		// Resolve and add remaining dependencies
		if (depsPresent) {
			for (int i = 0; i < service.getServiceDependencies().length; i++) {
				if (serviceStates.get(service.getServiceDependencies()[i]) != Boolean.TRUE) {
					continue;
				}

				ServiceComponent dependency = findService(service.getServiceDependencies()[i]);
				if (dependency instanceof ServiceResolver) {
					// The resolver receives the requesting service, so it can supply a different
					// component to each dependent.
					dependencies[idxDeps++] = ((ServiceResolver) dependency).resolve(service);
				}
			}

			return dependencies;
		}

		return null;
	}

	private ServiceComponent findService(String serviceName) {
		for (int i = 0; i < services.size(); i++) {
			// Linear search that returns the first entry with a matching id.
			if (((ServiceComponent) services.get(i)).getServiceId().equals(serviceName)) {
				return (ServiceComponent) services.get(i);
			}
		}
		return null;
	}

	public synchronized void start() {
		started = true;
		startServices();
	}

	void stopAll() {
		logger.debug("stopping services");

		// Stops services in the reverse order they started, so dependents stop before the services
		// they depend on; a failure in stop is logged and the id is still removed.
		for (int i = startedServices.size() - 1; i >= 0; --i) {
			try {
				((ServiceComponent) startedServices.get(i)).stop();
			} catch (Exception e) {
				logger.error("Exception caught", e);
			}
			serviceStates.remove(((ServiceComponent) startedServices.get(i)).getServiceId());
		}
		startedServices.clear();
		logger.debug("all services stopped");
	}

}
