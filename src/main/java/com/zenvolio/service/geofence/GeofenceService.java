/*
 * Tracks which geofences contain the device's position and posts enter and leave events. Fences
 * are kept in a map by id, mirrored in an R-tree index by their bounds, and persisted. They come
 * either from a remote URL, fetched on a RemoteFenceLoader thread, or from the persisted list.
 * Each valid position queries the index with a point and filters the hits through FenceCollector.
 * updateActiveFences then reconciles the per-fence ActiveFence state, applies the enter and leave
 * delays, fires events and saves that state. start must run before any loading, because it sets
 * the dependencies and the fence map.
 */
package com.zenvolio.service.geofence;

import android.content.Context;

import com.zenvolio.service.R;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.listeners.PositioningListener;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.GeofenceEvent;
import com.zenvolio.service.geofence.jsi.SpatialIndex;
import com.zenvolio.service.geofence.jsi.rtree.RTree;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.model.geo.Coordinate;
import com.zenvolio.service.model.geo.PositioningData;
import com.zenvolio.service.model.geofence.BoundingBox;
import com.zenvolio.service.model.geofence.CircularGeofence;
import com.zenvolio.service.model.geofence.Geofence;
import com.zenvolio.service.model.geofence.Point;
import com.zenvolio.service.persist.PersistenceStore;
import com.zenvolio.service.geofence.parser.GeofenceParser;
import com.zenvolio.service.util.net.HttpUtil;
import com.zenvolio.service.util.time.Clock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class GeofenceService implements PositioningListener,
		ConfigurationObserver, ServiceComponent {

	/**
	 * Package-visible so RemoteFenceLoader can log through it.
	 */
	static final Logger LOG = LogManager.createLogger("geofence.GeofenceService");

	private static final String FENCES_KEY = "fences";
	private static final String ACTIVE_FENCES_KEY = "activeFences";
	private static final String REMOTE_MODIFIED_KEY = "remoteLastModified";
	private static final String UPDATE_URL_KEY = "paramUpdateURL";
	private static final String MIN_NODE_ENTRIES_KEY = "paramMinNodeEntries";
	private static final String MAX_NODE_ENTRIES_KEY = "paramMaxNodeEntries";

	private SpatialIndex spatialIndex;
	private DeviceAdapter adapterService;
	private EventService eventService;
	private PersistenceStore persistence;
	private boolean started;

	/**
	 * Integer id to Geofence. FenceCollector reads it during index queries, and every add or
	 * remove must keep it and spatialIndex in step.
	 */
	Map fences;
	/**
	 * Integer id to ActiveFence for fences that have been entered and not yet cleared after
	 * leaving.
	 */
	private Map activeFences;

	private String updateUrl;

	/**
	 * Kept as strings because they go straight into the RTree Properties. They only take effect
	 * when the index is first built.
	 */
	private String minNodeEntries = "1";
	private String maxNodeEntries = "10";

	@Override
	public String getServiceId() {
		return GeofenceService.class.getName();
	}

	@Override
	public String[] getServiceDependencies() {
		return new String[] { EventService.class.getName(),
				DeviceAdapter.class.getName(), PersistenceStore.class.getName() };
	}

	/**
	 * started is set before startRemoteLoad because that method does nothing until then. Persisted
	 * fences are loaded here only when no URL is set, since otherwise the loader thread loads
	 * them.
	 */
	@Override
	public void start(ServiceComponent[] components, Context context) {
		for (int i = 0; i < components.length; i++) {
			ServiceComponent component = components[i];
			if (component instanceof EventService) {
				eventService = (EventService) component;
			} else if (component instanceof DeviceAdapter) {
				adapterService = (DeviceAdapter) component;
			} else if (component instanceof PersistenceStore) {
				persistence = (PersistenceStore) component;
			}
		}
		fences = new HashMap();
		// Only the active-fence state is restored here. Fence definitions come from the remote
		// loader, or from the persisted list when no update URL is set.
		activeFences = (Map) persistence.get(ACTIVE_FENCES_KEY, false);
		if (activeFences == null) {
			activeFences = new HashMap();
		}
		started = true;
		startRemoteLoad();
		if (updateUrl == null) {
			loadPersistedFences();
		}
	}

	@Override
	public void stop() {
	}

	@Override
	public String getServiceConfigurationId() {
		return "geofence";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.geofence;
	}

	/**
	 * "none" clears the URL. The first real URL starts a remote load; before start this does
	 * nothing and start runs it instead. Later URL changes only replace the value the next load
	 * uses.
	 */
	@Override
	public void configurationUpdated(Map config) {
		String temp = (String) config.get(MIN_NODE_ENTRIES_KEY);
		if (temp != null) {
			minNodeEntries = temp;
		}
		temp = (String) config.get(MAX_NODE_ENTRIES_KEY);
		if (temp != null) {
			maxNodeEntries = temp;
		}
		temp = (String) config.get(UPDATE_URL_KEY);
		if (temp != null) {
			if ("none".equals(temp)) {
				updateUrl = null;
			} else {
				if (updateUrl == null) {
					updateUrl = temp;
					startRemoteLoad();
				} else {
					updateUrl = temp;
				}
			}
		}
	}

	/**
	 * Built lazily by the first fence added or loaded. The service subscribes to positions only
	 * here, so no updates arrive until some fence exists.
	 */
	private void initSpatialIndex() {
		Properties props = new Properties();
		props.setProperty("MinNodeEntries", minNodeEntries);
		props.setProperty("MaxNodeEntries", maxNodeEntries);
		spatialIndex = new RTree();
		spatialIndex.init(props);
		if (adapterService.getPositioning() != null) {
			adapterService.getPositioning().addListener(this);
		}
	}

	public synchronized void addFences(List fences) {
		if (fences == null) {
			return;
		}
		for (int i = 0; i < fences.size(); i++) {
			addFence((Geofence) fences.get(i));
		}
	}

	/**
	 * If a fence with the same id already exists, its old bounds are deleted first, so the index
	 * holds one entry per id.
	 */
	public synchronized void addFence(Geofence fence) {
		LOG.debug("Adding fence : id = " + fence.getId());
		if (spatialIndex == null) {
			initSpatialIndex();
		}
		Geofence oldFence = (Geofence) this.fences.put(new Integer(fence.getId()), fence);
		if (oldFence != null) {
			spatialIndex.delete(oldFence.getBounds(), oldFence.getId());
		}
		spatialIndex.add(fence.getBounds(), fence.getId());
		persistence.put(FENCES_KEY, fence, true);
	}

	public synchronized void removeFences(List fences) {
		if (fences == null) {
			return;
		}
		for (int i = 0; i < fences.size(); i++) {
			removeFence((Geofence) fences.get(i));
		}
	}

	/**
	 * The persisted list is rewritten only when it held an equal fence.
	 */
	public synchronized void removeFence(Geofence fence) {
		LOG.debug("Removing fence : id = " + fence.getId());
		fences.remove(new Integer(fence.getId()));
		spatialIndex.delete(fence.getBounds(), fence.getId());
		List entries = persistence.getEntries(FENCES_KEY);
		if (entries.remove(fence)) {
			persistence.putList(FENCES_KEY, entries, false);
		}
	}

	/**
	 * A new entry, or one marked as left, is stamped with the current time and position before an
	 * enter event is tried. enterFired is not cleared on re-entry, so an already announced fence
	 * is not announced again while its entry remains.
	 */
	private void updateActiveFences(Map newFences, Coordinate pos) {
		Iterator i = newFences.values().iterator();
		while (i.hasNext()) {
			Geofence newFence = (Geofence) i.next();
			ActiveFence activeFence = (ActiveFence) activeFences.get(new Integer(newFence.getId()));
			if (activeFence == null) {
				activeFence = new ActiveFence(newFence);
				activeFences.put(new Integer(newFence.getId()), activeFence);
			}
			if (activeFence.getEnterTime() == -1 || activeFence.getLeaveTime() != -1) {
				activeFence.setEnterTime(Clock.now());
				activeFence.setEnterPosition(pos);
				activeFence.setLeaveTime(-1);
				activeFence.setLeavePosition(null);
			}
			if (!activeFence.isEnterFired()) {
				fireEnter(activeFence);
			}
		}
		i = activeFences.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Integer id = (Integer) entry.getKey();
			if (newFences.get(id) == null) {
				// fence no longer contains the position
				ActiveFence oldFence = (ActiveFence) entry.getValue();
				// While an entry stays unmatched, later updates see enterTime -1 with leaveTime
				// set, so the first leave time is kept.
				if (oldFence.getLeaveTime() == -1 || (oldFence.getEnterTime() != -1)) {
					oldFence.setEnterTime(-1);
					oldFence.setEnterPosition(null);
					oldFence.setLeaveTime(Clock.now());
					oldFence.setLeavePosition(pos);
				}
				// A leave event is only tried once the enter was announced. removeFence changes
				// the fences, the index and persistence but not activeFences, so this iterator
				// stays valid.
				if (oldFence.isEnterFired() && fireLeave(oldFence)) {
					if (oldFence.getFence().removeOnLeave()) {
						removeFence(oldFence.getFence());
					}
					i.remove();
				} else if (oldFence.getFence().getLeaveTimeBeforeAlert() == 0
						|| (Clock.now() - oldFence.getFence()
								.getLeaveTimeBeforeAlert() * 1000) > oldFence
								.getLeaveTime()) {
					// An unannounced entry is dropped silently once the leave delay is zero or has
					// passed. Example: delay 30 s, left at 100000 ms, now 125000 gives 95000,
					// which is not greater, so the entry is kept.
					i.remove();
				}
			}
		}
		// Saved after every update so start can restore which fences were entered.
		persistence.put(ACTIVE_FENCES_KEY, activeFences, false);
	}

	/**
	 * Needs an enter time and the enter delay to have passed. Example: delay 15 s, entered at
	 * 100000 ms: at 114000, 99000 is not greater, so nothing fires; at 116000, 101000 is greater,
	 * so it fires. The event is posted only if alert bit 1 is set, but enterFired is set either
	 * way.
	 */
	private boolean fireEnter(ActiveFence activeFence) {
		if (!activeFence.isEnterFired() && activeFence.getEnterTime() != -1
				&& (activeFence.getFence().getEnterTimeBeforeAlert() == 0 || (Clock
						.now() - activeFence.getFence()
						.getEnterTimeBeforeAlert() * 1000) > activeFence
						.getEnterTime())) {
			if ((activeFence.getFence().getAlerts() & 1) == 1) {
				// event type 29 = geofence event, 0 = enter
				eventService.postEvent(29,
						new GeofenceEvent(activeFence.getFence(),
								0, activeFence
										.getEnterTime(), activeFence
										.getEnterPosition()));
			}
			LOG.debug("Entered fence : " + activeFence.getFence().getId() + " => " + activeFence.getFence().getName());
			activeFence.setEnterFired(true);
			return true;
		}
		return false;
	}

	/**
	 * Follows the same rule for leaving, using the leave delay, alert bit 2 and leaveFired.
	 */
	private boolean fireLeave(ActiveFence activeFence) {
		if (!activeFence.isLeaveFired() && activeFence.getLeaveTime() != -1
				&& (activeFence.getFence().getLeaveTimeBeforeAlert() == 0 || (Clock
						.now() - activeFence.getFence()
						.getLeaveTimeBeforeAlert() * 1000) > activeFence
						.getLeaveTime())) {
			if ((activeFence.getFence().getAlerts() & 2) == 2) {
				// event type 29 = geofence event, 1 = leave
				eventService.postEvent(29,
						new GeofenceEvent(activeFence.getFence(),
								1, activeFence
										.getLeaveTime(), activeFence
										.getLeavePosition()));
			}
			LOG.debug("Left fence : " + activeFence.getFence().getId() + " => " + activeFence.getFence().getName());
			activeFence.setLeaveFired(true);
			return true;
		}
		return false;
	}

	/**
	 * Invalid positions leave the active state unchanged. The point is built as longitude then
	 * latitude and queried as a zero-size box. The lock keeps fence changes from interleaving with
	 * the reconciliation.
	 */
	@Override
	public void positionUpdated(PositioningData pdata) {
		if (spatialIndex == null) {
			return;
		}
		FenceCollector visitor = new FenceCollector(this);
		if (pdata.isPositionValid()) {
			synchronized (this) {
				Coordinate pos = pdata.getCoordinate();
				visitor.reset(new Point(pos.getLongitude(), pos.getLatitude()));
				Clock.now();
				spatialIndex.intersects(new BoundingBox(pos.getLongitude(), pos
						.getLatitude(), pos.getLongitude(),
						pos.getLatitude()), visitor);
				updateActiveFences(visitor.getMatches(), pos);
			}
		}
	}

	/**
	 * Each call that passes both checks starts a new loader thread.
	 */
	private void startRemoteLoad() {
		if (!started) {
			return;
		}
		if (updateUrl == null) {
			return;
		}
		(new RemoteFenceLoader(this)).start();
	}

	/**
	 * Retries the last-modified request every 10 seconds until it succeeds. If that value and the
	 * stored one both exist and are equal, the persisted fences are used. Otherwise the full text
	 * is fetched, again retrying every 10 seconds.
	 */
	final void loadRemoteFences() {
		if (updateUrl == null) {
			return;
		}
		LOG.debug("Loading geofence data from remote server : " + updateUrl);
		String remoteModified = (String) persistence.get(REMOTE_MODIFIED_KEY, false);
		String newRemoteModified = null;
		while (true) {
			try {
				newRemoteModified = HttpUtil.fetchLastModified(updateUrl);
				if (newRemoteModified != null && remoteModified != null
						&& newRemoteModified.equals(remoteModified)) {
					// same last modified as before, use persisted data
					LOG.debug("Geofencing data is already up-to-date");
					loadPersistedFences();
					return;
				} else {
					break;
				}
			} catch (IOException x) {
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException x) {
			}
		}
		while (true) {
			try {
				String remoteData = HttpUtil.fetchText(updateUrl);
				// The persisted list is cleared and then refilled as addFences writes each parsed
				// fence. The new last-modified value is stored only after that succeeds.
				persistence.delete(FENCES_KEY);
				addFences(GeofenceParser.parse(remoteData));
				if (newRemoteModified != null) {
					persistence.put(REMOTE_MODIFIED_KEY, newRemoteModified, false);
				}
				LOG.debug("Loading geofence data from remote server - done");
				break;
			} catch (IOException x) {
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException x) {
			}
		}
	}

	/**
	 * Uses the same id replacement as addFence but writes nothing back, since the entries come
	 * from the store.
	 */
	final synchronized void loadPersistedFences() {
		LOG.debug("Loading persisted geofence data");
		List fencesList = persistence.getEntries(FENCES_KEY);
		for (int i = 0; i < fencesList.size(); i++) {
			if (spatialIndex == null) {
				initSpatialIndex();
			}
			Geofence fence = (Geofence) fencesList.get(i);
			Geofence oldFence = (Geofence) fences.put(new Integer(fence.getId()), fence);
			if (oldFence != null) {
				spatialIndex.delete(oldFence.getBounds(), oldFence.getId());
			}
			spatialIndex.add(fence.getBounds(), fence.getId());
		}
		LOG.debug("Done loading persisted geofence data");
	}

	/**
	 * Builds 2000 circular fences, using the loop index as both id and name. Each gets an offset
	 * below 20000, added to both point coordinates, and a value below 2000, both from clock-seeded
	 * Random instances. It then prints the elapsed milliseconds.
	 */
	private void generateTestFences() {
		long time;
		time = Clock.now();
		List fences = new ArrayList();
		for (int i = 0; i < 2000; i++) {
			long seed = (long) i;
			int offset = (new Random(Clock.now() + seed)).nextInt(20000);
			int delta = (new Random(Clock.now() + seed)).nextInt(2000);
			fences.add(new CircularGeofence(i, "" + i, 3, 0, 0, false, new Point(
					530471 + offset, 5092588 + offset), delta));
		}
		addFences(fences);
		System.out.println("GeofenceService.testGenerateFences() : spatial index generated for 2000 in " + (Clock.now() - time) + " milliseconds.");
	}

	/**
	 * Ten fixed circular fences with ids 1 to 10, added through addFences.
	 */
	private void addSampleFences() {
		List fences = new ArrayList();
		fences.add(new CircularGeofence(1, "I.U.F.M.", 2, 5, 15, false, new Point(226461, 4884517), 100));
		fences.add(new CircularGeofence(2, "Hopital Rossini", 3, 0, 0, true, new Point(227083, 4884620), 400));
	
		fences.add(new CircularGeofence(3, "Office Center", 3, 30, 30, false, new Point(531471, 5093563), 70));
		fences.add(new CircularGeofence(4, "Olympia inkom", 3, 30, 30, false, new Point(531325, 5093712), 20));
		fences.add(new CircularGeofence(5, "Olympia parking", 3, 30, 0, false, new Point(531402, 5093666), 50));
	
		fences.add(new CircularGeofence(6, "Hasselt centrum", 3, 0, 0, false, new Point(533810, 5093070), 470));
		fences.add(new CircularGeofence(7, "Hasselt buitenring", 3, 0, 0, false, new Point(533810, 5093070), 1800));
		fences.add(new CircularGeofence(8, "Hasselt station ingang", 3, 15, 0, false, new Point(532768, 5093121), 30));
		fences.add(new CircularGeofence(9, "Hasselt station parking", 3, 30, 0, false, new Point(532679, 5093211), 50));
		
		fences.add(new CircularGeofence(10, "Pieter thuis", 3, 15, 15, false, new Point(547268, 5088736), 30));
		addFences(fences);	
	}

	/**
	 * Adds five boxes with ids 0 to 4, then prints the ids of the two nearest to (5, 5) within 100
	 * and of those intersecting a query box.
	 */
	private void runIndexQueries() {
		spatialIndex.add(new BoundingBox(0, 0, 5, 5), 0);
		spatialIndex.add(new BoundingBox(0, 0, 10, 10), 1);
		spatialIndex.add(new BoundingBox(0, 6, 10, 10), 2);
		spatialIndex.add(new BoundingBox(0, 12, 15, 15), 3);
		spatialIndex.add(new BoundingBox(0, 0, 50, 50), 4);

		System.out.println("-- NEAREST");
		spatialIndex.nearestN(new Point(5, 5), new FencePrinter(this), 2, 100.0f);
		System.out.println("-- INTERSECTS");
		spatialIndex.intersects(new BoundingBox(0, 30, 0, 30), new FencePrinter(this));
	}

	/**
	 * Losing the position leaves the active fence state as it is.
	 */
	@Override
	public void positionLost() {
	}

	@Override
	public void positionUnknown() {
	}

}
