/*
 * Polls the device navigation provider on a repeating timer and turns changes in its state into
 * trace events posted on the event bus: one when a route starts, one when the ETA shifts enough,
 * and one when the route ends as arrived or cancelled. The current session is kept in a
 * LastNavigationData object that is persisted after every change, so a restart resumes from the
 * last recorded state. Ignition events drive a second, one-shot timer that, if ignition is still
 * off when it fires, suppresses ETA update traces until ignition comes back on. cancelNavigation
 * stops polling and forces the session to end.
 */
package com.zenvolio.service.navigation;

import android.location.Location;
import android.os.RemoteException;

import com.garmin.android.fleet.api.NavigationProvider;
import com.garmin.android.fleet.api.NoGpsFixException;
import com.garmin.android.fleet.api.SemicirclePoint;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.implementations.AndroidAdapterService;
import com.zenvolio.service.adapter.implementations.GarminProviderManager;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.state.EntityStateManager;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NavigationStatusUpdater implements EventObserver, TimerListener {
	private final static Logger LOG = LogManager.createLogger("navigation.NavigationStatusUpdater");
	
	/**
	 * Persistence key under which lastData is stored and restored.
	 */
	private final static String LAST_VALUES_KEY = "navigation.lastValues";
	
	private final PersistenceStore persistence;
	private final TaskManagerComponents taskManager;
	private final EventService eventBus;
	private final DeviceAdapter platform;
	
	/**
	 * Snapshot of the session as last recorded; all-zero coordinates, distance and time mean no
	 * session is recorded.
	 */
	private LastNavigationData lastData;
	private ManagedTimer pollTimer;
	/**
	 * Defaults until updateSettings runs: poll every 5 s, count as arrived within 250 m, and send
	 * an ETA update only when the ETA moves by more than 300000 ms (5 minutes).
	 */
	private long pollIntervalMillis = 5000L;
	private long arrivalThresholdMeters = 250L;
	private long etaThresholdMillis = 300000L;
	
	/**
	 * Checked only by sendEtaUpdate; start and finish traces are posted regardless.
	 */
	private boolean tracesEnabled = true;
	
	private ManagedTimer etaTimer;
	/**
	 * Read only when etaTimer is first created, so later updateSettings calls do not change that
	 * timer's duration.
	 */
	private long etaTimeoutMillis;
	
	private boolean ignitionOn;
	
	public NavigationStatusUpdater(DeviceAdapter platform, PersistenceStore persistence, EventService eventBus, TaskManagerComponents taskManager) {
		this.platform = platform;
		this.eventBus = eventBus;
		this.persistence = persistence;
		this.taskManager = taskManager;
		
		// Polling is not started here; onServiceStart or startPolling must be called for any
		// navigation state to be tracked.
		restoreState();
	}
	
	private void restoreState() {
		lastData = (LastNavigationData) persistence.get(LAST_VALUES_KEY, false);
		// With nothing stored, a fresh object starts with wasNavigating false and every field
		// zero.
		if (lastData == null) lastData = new LastNavigationData();
		
		//Listen for ignition changes (event type 0)
		eventBus.addObserver(this, new int[]{0});
	}
	
	private void saveState() {
		persistence.put(LAST_VALUES_KEY, lastData, false);
	}
	
	public void startPolling() {
		// Guard makes repeated calls harmless, so onServiceStart cannot create a second timer.
		if (pollTimer != null) return;
		
		LOG.debug("Starting navigation update polling...");
		
		pollTimer = new ManagedTimer(this, "NavigationStatusUpdater", pollIntervalMillis, true);
		pollTimer.start();
		
		LOG.debug("Timer was started !");
		
		
	}
	
	public void stopPolling() {
		if (pollTimer != null) {
			LOG.debug("Stopping navigation update polling...");
			pollTimer.stop();
		}
		// Clearing the reference lets the next startPolling build a new timer with the current
		// pollIntervalMillis.
		pollTimer = null;
	}
	
	public void restartPolling() {
		LOG.debug("Restarting navigation update polling...");
		stopPolling();
		startPolling();
	}
	
	@Override
	public void event(int eventType, Event event) {
		switch (eventType) {
			case 0:	//ignition change
				
				ignitionOn = ((IgnitionEvent) event).isOn();
				
				if (ignitionOn) {
					
					// Ignition on re-enables ETA traces immediately and stops any pending timeout
					// so it cannot disable them later.
					tracesEnabled = true;
					if (etaTimer != null) etaTimer.stop();
					
				} else {
					
					// The timer is created lazily, once, and restarted on each ignition-off.
					if (etaTimer == null) etaTimer = new ManagedTimer(this, "ETA_IGNITION", etaTimeoutMillis);
					etaTimer.start();
					
				}
				
				break;
		}
	}
	
	public void updateSettings(long etaThresholdMillis, long pollIntervalMillis, long arrivalThresholdMeters, long etaTimeoutMillis) {
		LOG.debug("Update Navigation Status Updater Settings...");
		this.etaThresholdMillis = etaThresholdMillis;
		this.pollIntervalMillis = pollIntervalMillis;
		this.arrivalThresholdMeters = arrivalThresholdMeters;
		// A running poll timer gets the new interval in place, so no restart is needed.
		if (pollTimer != null) pollTimer.setDuration(pollIntervalMillis);
		this.etaTimeoutMillis = etaTimeoutMillis;
	}
	
	@Override
	public void timerUpdate(ManagedTimer timer) {
		if (timer == pollTimer) {
			
			pollNavigation();
			
		} else if (timer == etaTimer) {
			
			// If ignition came back on before the timer fired, traces stay enabled.
			if (!ignitionOn) tracesEnabled = false;
			
		}
	}
	
	/**
	 * State machine over the recorded wasNavigating and the provider's isNavigating: stop, start
	 * and continue transitions each have a branch, and when both are false nothing happens.
	 */
	private void pollNavigation() {
		// Without the device, a bound provider manager or a provider instance, the poll returns
		// and lastData is left as is.
		if (!AndroidAdapterService.onGarminDevice()) return;
		if (!GarminProviderManager.getInstance().isBound()) return;
		
		NavigationProvider navProvider = NavigationProvider.getInstance();
		if (navProvider == null) return;
		
		try {
			
			SemicirclePoint currLocation = navProvider.getCurrentLocation();
			if (currLocation == null) {
				
				LOG.warn("Could not determine current location...");
				return;
				
			}
			
			boolean navigating = navProvider.isNavigating();
			
			if (lastData.wasNavigating && (!navigating)) {
				
				boolean arrived = false;
				long arrivedDistance = getDistanceMeters(navProvider);
				SemicirclePoint destination = getDestination(navProvider);
				
				LOG.debug("Navigation stopped : destination = " + destination + " ; distance = " + arrivedDistance);
				
				// If the provider still reports exactly the recorded destination and distance
				// after navigation stopped, this is treated as a transient drop; wasNavigating
				// stays true, so the next poll evaluates the stop again.
				if (destination != null
						&& destination.getLatitude() == lastData.lastDestLat
						&& destination.getLongitude() == lastData.lastDestLon
						&& arrivedDistance == lastData.lastArrivalDistance) {	//NOTE: same destination and distance as the last saved navigation data -> temp glitch
						
						LOG.warn("Temp Glitched navigation ? Waiting for next opportunity to check navigation ...");
						return;
						
					}
				
				// Arrival is judged by the recorded destination against the current position: for
				// example, 180 m away with a 250 m threshold counts as arrived. Zero stored
				// coordinates make computeDistanceMeters return Float.MAX_VALUE, which ends the
				// session as cancelled.
				if (computeDistanceMeters(lastData.lastDestLat, lastData.lastDestLon, currLocation.getLatitude(), currLocation.getLongitude()) <= arrivalThresholdMeters) {
					//Arrived if the current position is within the threshold of the last destination
					arrived = true;
				} 
				
				finishNavigation(!arrived, Clock.getSyncedTime());
				
			} else if ((!lastData.wasNavigating) && navigating) {
				
				long arrivalTime = getEtaMillis(navProvider);
				long arrivalDistance = getDistanceMeters(navProvider);
				
				SemicirclePoint destination = getDestination(navProvider);
				
				LOG.debug("Navigation started : destination = " + destination + " ; distance = " + arrivalDistance + " ; time = " + arrivalTime);
				
				// The provider can report navigating before route data exists; wasNavigating stays
				// false, so the next poll enters this branch again.
				if (arrivalTime <= 0 || arrivalDistance <= 0 || destination == null) {
					LOG.warn("No destination data yet available. Waiting for next poll...");					
				}
				else if (lastData.lastArrivalDistance <= 0 || lastData.lastArrivalTime <= 0
						 || lastData.lastDestLat == 0 || lastData.lastDestLon == 0) {
					
					LOG.info("Navigation was started ! En Route !");
					
					lastData.wasNavigating = true;
					lastData.lastDestLat = destination.getLatitude();
					lastData.lastDestLon = destination.getLongitude();
					lastData.lastArrivalDistance = arrivalDistance;
					lastData.lastArrivalTime = arrivalTime;
					lastData.startNavigationTime = Clock.getSyncedTime();
					
					sendNavigationStarted(lastData.startNavigationTime, currLocation, destination, lastData.lastArrivalTime, lastData.lastArrivalDistance);
					
					saveState();
					
				} else if (destination.getLongitude() != lastData.lastDestLon
						   || destination.getLatitude() != lastData.lastDestLat) {
						
					LOG.warn("Sudden change of destination coordinates (after start)... trigger a restart sequence");
					finishNavigation(true, Clock.getSyncedTime());
					
				}
			} else if (navigating && lastData.wasNavigating) {
				long arrivalTime = getEtaMillis(navProvider);
				long arrivalDistance = getDistanceMeters(navProvider);
				
				//Update ETA/distance : only if the destination is unchanged and the ETA differs enough from the last recorded one
				SemicirclePoint currDest = getDestination(navProvider);
				
				// A missing or changed destination ends the session as cancelled, which resets
				// wasNavigating; the next poll that sees navigating then takes the start branch
				// and sends a new start trace.
				if (currDest == null
					|| currDest.getLongitude() != lastData.lastDestLon
					|| currDest.getLatitude() != lastData.lastDestLat) {
					
					LOG.warn("Sudden change of destination coordinates " + currDest + " (while run)... trigger a restart sequence");
					finishNavigation(true, Clock.getSyncedTime());
					
				} else {
				
					// Example: recorded 1200000 ms and new 1560000 ms gives a difference of
					// 360000, which exceeds 300000, so an update is sent; a new value of 1400000
					// gives 200000 and changes nothing, not even the stored distance.
					long etaDiff = Math.abs(arrivalTime - lastData.lastArrivalTime);
					
					if (etaDiff > etaThresholdMillis) {
						
						LOG.info("Updating the ETA according to new estimates... " +
								   "destination = " + currDest);
						
						lastData.lastArrivalDistance = arrivalDistance;
						// lastData is updated and saved even when sendEtaUpdate skips posting
						// because traces are disabled.
						lastData.lastArrivalTime = arrivalTime;
						sendEtaUpdate(Clock.getSyncedTime(), currLocation, lastData.lastArrivalTime, lastData.lastArrivalDistance);
						
						saveState();
						
					}
					
				}
			}
		
		} catch (NoGpsFixException e) {
			//GPS loss of fix is ignored
		} catch (RemoteException e) {
			//Ignored
		}
	}
	
	/**
	 * One model family reads the ETA from the route's destination point; others ask the provider
	 * directly. Returns 0 when there is no destination point, which the start branch treats as no
	 * data yet.
	 */
	private long getEtaMillis(NavigationProvider navProvider) {
		
		long arrivalTime = 0;
		
		if (AndroidAdapterService.onGarminFleet7x0Device()) {
			NavigationProvider.RoutePoint destPoint = navProvider.getDestination();
			if (destPoint != null) arrivalTime = destPoint.getETAMillis();
		} else {
			arrivalTime = navProvider.getArrivalTimeMillis();
		}
		
		return arrivalTime;
	}
	
	/**
	 * Same device split as getEtaMillis; 0 means no value.
	 */
	private long getDistanceMeters(NavigationProvider navProvider) {
		
		long arrivalDistance = 0;
		
		if (AndroidAdapterService.onGarminFleet7x0Device()) {
			NavigationProvider.RoutePoint destPoint = navProvider.getDestination();
			if (destPoint != null) arrivalDistance = destPoint.getDistanceMeters();
		} else {
			arrivalDistance = navProvider.getArrivalDistanceMeters();
		}
		
		return arrivalDistance;
		
	}
	
	/**
	 * Null when the destination point is missing, which the callers treat as no destination or a
	 * changed destination.
	 */
	private SemicirclePoint getDestination(NavigationProvider navProvider) {
		
		SemicirclePoint dest = null;
		
		if (AndroidAdapterService.onGarminFleet7x0Device()) {
			NavigationProvider.RoutePoint destPoint = navProvider.getDestination();
			if (destPoint != null) dest =  destPoint.getLocation();
		} else {
			dest = navProvider.getArrivalLocation();
		}
		
		return dest;
		
	}
	
	/**
	 * Callers pass the stored destination first and the current position second; any zero
	 * coordinate counts as missing and yields Float.MAX_VALUE, so the threshold test fails.
	 */
	private float computeDistanceMeters(int destLat, int destLon, int lastLat, int lastLon) {
		//Zero coordinates mean no data
		if (lastLat == 0 || lastLon == 0 || destLat == 0 || destLon == 0)
			return Float.MAX_VALUE;
		
		final double destLonD = SemicirclePoint.semicirclesToDegrees(destLon);
		final double destLatD = SemicirclePoint.semicirclesToDegrees(destLat);
		
		final double lastLonD = SemicirclePoint.semicirclesToDegrees(lastLon);
		final double lastLatD = SemicirclePoint.semicirclesToDegrees(lastLat);
		
		// distanceBetween may also write bearings into later slots; only index 0, the distance in
		// meters, is used.
		final float[] distResults = new float[3];
		Location.distanceBetween(lastLatD, lastLonD, destLatD, destLonD, distResults);
		
		return distResults[0];
		
	}
	
	/**
	 * Builds the start trace (code 40) with coordinates in degrees scaled by 100000 and truncated,
	 * the start time, ETA and distance, and adds trip and location entity ids when the state
	 * manager returns an entity for the given state numbers.
	 */
	private void sendNavigationStarted(long startTime, SemicirclePoint currLocation, SemicirclePoint destLocation, long arriveTime, long arriveDistance) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		double dl;
		
		int destLonDegree;
		int destLatDegree;
		
		dl = SemicirclePoint.semicirclesToDegrees(destLocation.getLongitude());
		// Example: 48.858370 degrees gives 4885837; the int cast truncates toward zero, so
		// -2.294481 gives -229448.
		destLonDegree = (int) (dl * 100000);
		
		dl = SemicirclePoint.semicirclesToDegrees(destLocation.getLatitude());
		destLatDegree = (int) (dl * 100000);
		
		int currLocationLonDegree;
		int currLocationLatDegree;
		
		dl = SemicirclePoint.semicirclesToDegrees(currLocation.getLongitude());
		currLocationLonDegree = (int) (dl * 100000);
		
		dl = SemicirclePoint.semicirclesToDegrees(currLocation.getLatitude());
		currLocationLatDegree = (int) (dl * 100000);
		
		
		params.put("DLON", destLonDegree);
		params.put("DLAT", destLatDegree);
		params.put("NST", startTime);
		params.put("ETA", arriveTime); //in msec
		params.put("DTD", arriveDistance);	//in meters
		params.put("CLON", currLocationLonDegree);
		params.put("CLAT", currLocationLatDegree);
		
		EntityStateManager stateManager = taskManager.getStateManager();
		
		Entity trip = stateManager.findEntityByState(Entity.TYPE_TRIP, 3);
		if (trip != null) {
			params.put("TTID", trip.getId());
		}
		
		Entity location = stateManager.findEntity(Entity.TYPE_LOCATION, 4);
		if (location != null) {
			params.put("TLID", location.getId());
		}
		
		eventBus.postEvent(
			5,
			new TraceEvent(
				(short) 40,
				params
			)
		);
	}
	
	private void sendEtaUpdate(long updateTime, SemicirclePoint currLocation, long arriveTime, long arriveDistance) {
		
		// Only this trace is suppressed when traces are disabled.
		if (!tracesEnabled) return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		double dl;
		
		int currLocationLonDegree;
		int currLocationLatDegree;
		
		dl = SemicirclePoint.semicirclesToDegrees(currLocation.getLongitude());
		currLocationLonDegree = (int) (dl * 100000);
		
		dl = SemicirclePoint.semicirclesToDegrees(currLocation.getLatitude());
		currLocationLatDegree = (int) (dl * 100000);
		
		
		// Carries the current position, ETA and distance but not the destination, which is fixed
		// for the session.
		params.put("NUT", updateTime);
		params.put("ETA", arriveTime); //in msec
		params.put("DTD", arriveDistance);	//in meters
		params.put("CLON", currLocationLonDegree);
		params.put("CLAT", currLocationLatDegree);
		
		eventBus.postEvent(
			5,
			new TraceEvent(
				(short) 43,
				params
			)
		);
		
	}
	
	/**
	 * Posts trace 41 for cancelled or 42 for arrived only when a session was recorded; the reset
	 * and save happen in every case, so a call without a session just clears leftover data.
	 */
	private void finishNavigation(boolean canceled, long netTime) {
		
		LOG.info("Navigation was Finished : " + (canceled ? "CANCELLED" : "ARRIVED"));
		
		if (lastData.wasNavigating) {	//Send these events only if a start event has been sent before
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("NET", netTime);
			
			if (canceled) {
				eventBus.postEvent(
					5,
					new TraceEvent(
						(short) 41,
						params
					)
				);
			} else {
				eventBus.postEvent(
					5,
					new TraceEvent(
						(short) 42,
						params
					)
				);
			}
			
		}
		
		lastData.lastDestLat = 0;
		lastData.lastDestLon = 0;
		lastData.lastArrivalDistance = 0;
		lastData.lastArrivalTime = 0;
		lastData.startNavigationTime = 0;
		lastData.wasNavigating = false;
		
		saveState();
		
	}
	
	public void onServiceStart() {
		//Start polling if it is not running yet
		startPolling();
	}

	
	
	/**
	 * Polling is stopped before the provider's route is cancelled, so no later poll reacts to the
	 * cancellation; it stays off until startPolling is called again.
	 */
	public void cancelNavigation() {
		if (!AndroidAdapterService.onGarminDevice()) return;
		if (!GarminProviderManager.getInstance().isBound()) return;
		
		NavigationProvider navProvider = NavigationProvider.getInstance();
		
		if (navProvider == null) return;
		if (pollTimer != null) {
			pollTimer.stop();
			pollTimer = null;
		}
		
		try {
			if (navProvider.isNavigating()) {	//Force the finishing of navigation at this stage
				
				LOG.debug("Cancelling current navigation session");
				
				navProvider.cancelNavigation();
				
				SemicirclePoint currLoc = navProvider.getCurrentLocation();
				// If no current location is returned, the distance stays at Float.MAX_VALUE and
				// the session ends as cancelled.
				float[] distanceRes = new float[]{Float.MAX_VALUE};
				if (currLoc != null) Location.distanceBetween(
						SemicirclePoint.semicirclesToDegrees(currLoc.getLatitude()),
						SemicirclePoint.semicirclesToDegrees(currLoc.getLongitude()),
						SemicirclePoint.semicirclesToDegrees(lastData.lastDestLat),
						SemicirclePoint.semicirclesToDegrees(lastData.lastDestLon),
						distanceRes);
				
				boolean arrived = distanceRes[0] <= arrivalThresholdMeters;
				
				LOG.info("Navigation was finished: " + ((arrived) ? "ARRIVED" : "CANCELLED"));
				
				finishNavigation(!arrived, Clock.getSyncedTime());
				
			}
		} catch (NoGpsFixException e) {
			LOG.error("No GPS enabled or available while stopping navigation & logging out. No GPS data.");
			
			finishNavigation(true, Clock.getSyncedTime());	//Cancel by default as there is no data to be retrieved
			
		} catch (RemoteException e) {
			LOG.error("Remote Exception while cancelling navigation : " + e.getMessage(), e);
			
			finishNavigation(true, Clock.getSyncedTime());
			
		}
	}
	
	/**
	 * Serializable so the persistence store can keep it; changing its fields or serialVersionUID
	 * affects reading objects that were stored earlier.
	 */
	static class LastNavigationData implements Serializable {
		private static final long serialVersionUID = 2L;
		
		/**
		 * True only between a recorded start and the following finishNavigation.
		 */
		boolean wasNavigating;
		
		long startNavigationTime = 0;
		
		long lastArrivalTime = 0;
		long lastArrivalDistance = 0;
		
		/**
		 * Kept in the provider's integer units as returned; 0 means no destination is recorded.
		 */
		int lastDestLat = 0;
		int lastDestLon = 0;
		
		@Override
		public String toString() {
			return "LastNavigationData [wasNavigating=" + wasNavigating + ", startNavigationTime=" + startNavigationTime + ", lastArrivalTime=" + lastArrivalTime + ", lastArrivalDistance=" + lastArrivalDistance + ", lastDestLat=" + lastDestLat + ", lastDestLon=" + lastDestLon + "]";
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (lastArrivalDistance ^ (lastArrivalDistance >>> 32));
			result = prime * result + (int) (lastArrivalTime ^ (lastArrivalTime >>> 32));
			result = prime * result + (lastDestLat ^ (lastDestLat >>> 32));
			result = prime * result + (lastDestLon ^ (lastDestLon >>> 32));
			result = prime * result + (int) (startNavigationTime ^ (startNavigationTime >>> 32));
			result = prime * result + (wasNavigating ? 1231 : 1237);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LastNavigationData other = (LastNavigationData) obj;
			if (lastArrivalDistance != other.lastArrivalDistance)
				return false;
			if (lastArrivalTime != other.lastArrivalTime)
				return false;
			if (lastDestLat != other.lastDestLat)
				return false;
			if (lastDestLon != other.lastDestLon)
				return false;
			if (startNavigationTime != other.startNavigationTime)
				return false;
			if (wasNavigating != other.wasNavigating)
				return false;
			return true;
		}
		
	}
	
}
