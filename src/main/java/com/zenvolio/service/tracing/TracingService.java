/*
 * Posts periodic trace events whose spacing depends on vehicle state. Once its event, device and
 * protocol components are all present, startSending builds the stationary timer, subscribes to
 * network, movement, ignition, standby and trace events, and starts a send thread. Event handlers
 * update the moving, standby, roaming and ignition flags and recompute the period; a change
 * interrupts the send thread's sleep. The stationary timer posts a trace after the vehicle has
 * stood still with ignition on for the configured time, and a closing trace once it moves or
 * ignition goes off.
 */
package com.zenvolio.service.tracing;

import android.content.Context;

import com.zenvolio.service.BoundService;
import com.zenvolio.service.ServiceComponent;
import com.zenvolio.service.ServiceRegistry;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.event.types.MovementEvent;
import com.zenvolio.service.event.types.NetworkEvent;
import com.zenvolio.service.event.types.StandbyEvent;
import com.zenvolio.service.event.types.TraceEvent;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.protocol.ProtocolService;
import com.zenvolio.service.util.time.Clock;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;

import java.util.HashMap;
import java.util.Map;

public class TracingService extends BoundService implements ServiceRegistry, ConfigurationObserver, EventObserver, TimerListener, Runnable {

	/**
	 * Values under these keys are parsed as longs and used directly as milliseconds by
	 * Thread.sleep and the timer.
	 */
	private static final String KEY_SEND_FREQ_MOVING = "paramSendFreqMoving";
	private static final String KEY_SEND_FREQ_MOVING_AND_ROAMING = "paramSendFreqMovingAndRoaming";
	private static final String KEY_SEND_FREQ_NOT_MOVING = "paramSendFreqNotMoving";
	private static final String KEY_SEND_FREQ_NOT_MOVING_AND_ROAMING = "paramSendFreqNotMovingAndRoaming";
	private static final String KEY_SEND_FREQ_STANDBY = "paramSendFreqStandby";
	private static final String KEY_SEND_FREQ_STANDBY_AND_ROAMING = "paramSendFreqStandbyAndRoaming";
	private static final String KEY_STATIONARY_TIME = "paramStationaryTime";

	private static final Logger LOG = LogManager.createLogger("tracing.TracingService");

	private EventService eventManager;
	private DeviceAdapter adapter;
	private ProtocolService protocolService;

	private boolean moving;
	/**
	 * Starts true, so the standby periods apply until an ignition or standby event arrives.
	 */
	private boolean standby = true;
	private boolean roaming;
	private boolean ignitionOn;

	private Thread sendThread;
	/**
	 * Volatile because stop clears it from another thread while the send thread's loop reads it.
	 */
	private volatile boolean running;

	/**
	 * Periods in milliseconds: 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private long movingFrequency = 5 * 60 * 1000;
	private long movingRoamingFrequency = 15 * 60 * 1000;
	private long notMovingFrequency = 15 * 60 * 1000;
	private long notMovingRoamingFrequency = 60 * 60 * 1000;
	private long standbyFrequency = 15 * 60 * 1000;
	private long standbyRoamingFrequency = 60 * 60 * 1000;
	/**
	 * How long the vehicle must stand still with ignition on before the stationary trace; 0 keeps
	 * the timer from starting.
	 */
	private long stationaryTime = 5 * 60 * 1000;

	private ManagedTimer stationaryTimer;

	/**
	 * Zero until the first updateSendFrequency, so the first computation always counts as a
	 * change.
	 */
	private long currentFrequency;
	/**
	 * Id of the latest delivered event; the send thread reads it when its sleep is interrupted.
	 */
	private int lastEventType = -1;
	private long stationarySince = 0;
	/**
	 * Set once the stationary trace has gone out, so the closing trace follows only a reported
	 * stop.
	 */
	private boolean stationaryReported;
	private Context context;
	private boolean started;

	@Override
	public String[] getServiceDependencies() {
		return new String[] { EventService.class.getName(), DeviceAdapter.class.getName(), ProtocolService.class.getName() };
	}

	@Override
	public String getServiceId() {
		return TracingService.class.getName();
	}

	@Override
	public void start(ServiceComponent[] components, Context context) {
		this.context = context;
		for (int i = 0; i < components.length; i++) {
			ServiceComponent serviceComponent = components[i];
			if (serviceComponent instanceof EventService) {
				this.eventManager = (EventService) serviceComponent;
			} else if (serviceComponent instanceof DeviceAdapter) {
				this.adapter = (DeviceAdapter) serviceComponent;
			} else if (serviceComponent instanceof ProtocolService) {
				this.protocolService = (ProtocolService) serviceComponent;
			}
		}
		if (!hasDependencies()) {
			return;
		}
		startSending();
	}

	@Override
	public void stop() {
		this.running = false;
		if (this.eventManager != null) {
			this.eventManager.removeObserver(this);
		}
		if (this.stationaryTimer != null) {
			this.stationaryTimer.stop();
		}
		if (this.sendThread != null) {
			this.sendThread.interrupt();
			this.sendThread = null;
		}
		this.started = false;
	}

	private boolean hasDependencies() {
		return (this.adapter != null && this.eventManager != null && this.protocolService != null);
	}

	/**
	 * The started guard means repeated start or addCallback calls create only one send thread.
	 */
	private void startSending() {
		if (this.started) {
			return;
		}
		this.running = true;
		// The timer must exist before the observer is added, because the event handlers start and
		// stop it.
		this.stationaryTimer = new ManagedTimer(this, "StationaryTimer", this.stationaryTime);
		// Uses flags left by earlier events, for example after a stop followed by a new start.
		if (this.ignitionOn && !this.moving && this.stationaryTime != 0) {
			startStationaryTimer();
		}
		// Ids 6, 7, 8 and 0 match the cases in event; 5 is the id under which the traces here are
		// posted.
		this.eventManager.addObserver(this, new int[] { 5, 6, 7, 8, 0 });
		if (this.sendThread == null) {
			this.sendThread = new Thread(this, "SendThread");
			this.sendThread.start();
		}
		this.started = true;
	}

	@Override
	public void run() {
		boolean retry = false;
		while (this.running) {
			try {
				// Recomputed before each trace so new flags or configured periods apply; if the
				// period changes, this thread interrupts itself and the following sleep ends at
				// once.
				updateSendFrequency();
				// The retry flag set in the catch block delays the next trace by a full period.
				if (retry) {
					Thread.sleep(this.currentFrequency);
					retry = false;
				}
				this.eventManager.postEvent(5, new TraceEvent((short) 0, null));
				Thread.sleep(this.currentFrequency);
			} catch (InterruptedException e) {
				// Interrupted by a trace event: wait a full period before the next trace
				if (this.lastEventType == 5) {
					retry = true;
				}
			}
		}
	}

	/**
	 * Standby outranks motion, and roaming picks the roaming variant of the chosen state: ignition
	 * on, moving and roaming gives 900000 ms. Only a change interrupts the send thread, which then
	 * posts a trace and sleeps for the new period.
	 */
	public void updateSendFrequency() {
		long previous = this.currentFrequency;
		if (this.standby) {
			this.currentFrequency = (this.roaming ? this.standbyRoamingFrequency : this.standbyFrequency);
		} else if (this.moving) {
			this.currentFrequency = (this.roaming ? this.movingRoamingFrequency : this.movingFrequency);
		} else {
			this.currentFrequency = (this.roaming ? this.notMovingRoamingFrequency : this.notMovingFrequency);
		}
		if (previous != this.currentFrequency) {
			Thread thread = this.sendThread;
			if (thread != null) {
				synchronized (thread) {
					thread.interrupt();
				}
			}
			LOG.debug("Send frequency set from '" + previous + "' to '" + this.currentFrequency + "'");
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void event(int eventId, Event event) {
		// Stored first, so the send thread's catch block sees it; every case ends by recomputing
		// the period.
		this.lastEventType = eventId;
		switch (eventId) {
		case 7:
			NetworkEvent networkEvent = (NetworkEvent) event;
			this.roaming = networkEvent.isRoaming();
			LOG.debug("Network event : connected = " + networkEvent.isConnected() + " ; roaming = " + this.roaming);
			break;
		case 6:
			MovementEvent movementEvent = (MovementEvent) event;
			this.moving = movementEvent.isMoving();
			if (this.moving) {
				stopStationaryTimer();
			} else if (this.stationaryTime != 0 && this.ignitionOn) {
				startStationaryTimer();
			}
			LOG.debug("Movement event : moving = " + this.moving);
			break;
		case 0:
			IgnitionEvent ignitionEvent = (IgnitionEvent) event;
			// Ignition off means standby; ignition on clears standby until a standby event sets it
			// again.
			this.standby = !ignitionEvent.isOn();
			this.ignitionOn = ignitionEvent.isOn();
			if (!this.ignitionOn) {
				stopStationaryTimer();
			} else if (!this.moving && this.stationaryTime != 0) {
				startStationaryTimer();
			}
			LOG.debug("Ignition event : ignition = " + this.ignitionOn + " ' standby = " + this.standby);
			break;
		case 8:
			StandbyEvent standbyEvent = (StandbyEvent) event;
			// Also counts as standby when the power state reports disconnected; a null power state
			// counts as connected.
			this.standby = (standbyEvent.isStandby() || (this.adapter.getPowerState() != null && !this.adapter.getPowerState().isConnected()));
			LOG.debug("Standby event : standby = " + this.standby);

			break;
		default:
		}
		updateSendFrequency();
	}

	@Override
	public void timerUpdate(ManagedTimer timer) {
		// Only the stationary timer is handled; SST carries the Clock time at which the timer was
		// started.
		if (timer == this.stationaryTimer) {
			LOG.debug("stationary timerUpdate event");
			Map<String, String> traceValues = new HashMap<String, String>(1);
			traceValues.put("SST", Long.toString(this.stationarySince));
			this.eventManager.postEvent(5, new TraceEvent((short) 8, traceValues));
			this.stationaryReported = true;

		}
	}

	@Override
	public void configurationUpdated(Map configurationMap) {
		// Each key is optional. A non-numeric value makes Long.parseLong throw
		// NumberFormatException and leaves the later keys unread. New periods take effect at the
		// next recompute, not immediately.
		String val = (String) configurationMap.get(KEY_SEND_FREQ_MOVING);
		if (val != null) {
			setMovingFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_SEND_FREQ_MOVING_AND_ROAMING);
		if (val != null) {
			setMovingRoamingFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_SEND_FREQ_NOT_MOVING);
		if (val != null) {
			setNotMovingFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_SEND_FREQ_NOT_MOVING_AND_ROAMING);
		if (val != null) {
			setNotMovingRoamingFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_SEND_FREQ_STANDBY);
		if (val != null) {
			setStandbyFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_SEND_FREQ_STANDBY_AND_ROAMING);
		if (val != null) {
			setStandbyRoamingFrequency(Long.parseLong(val));
		}
		val = (String) configurationMap.get(KEY_STATIONARY_TIME);
		if (val != null) {
			setStationaryTime(Long.parseLong(val));
			if (this.stationaryTimer != null) {
				// The timer is null before startSending, which builds it from the updated field.
				this.stationaryTimer.setDuration(this.stationaryTime);
			}
		}
	}

	public void setMovingFrequency(long movingFrequency) {
		this.movingFrequency = movingFrequency;
	}

	public void setMovingRoamingFrequency(long movingRoamingFrequency) {
		this.movingRoamingFrequency = movingRoamingFrequency;
	}

	public void setNotMovingFrequency(long parkingFrequency) {
		this.notMovingFrequency = parkingFrequency;
	}

	public void setNotMovingRoamingFrequency(long parkingRoamingFrequency) {
		this.notMovingRoamingFrequency = parkingRoamingFrequency;
	}

	public void setStandbyFrequency(long stoppedFrequency) {
		this.standbyFrequency = stoppedFrequency;
	}

	public void setStandbyRoamingFrequency(long stoppedRoamingFrequency) {
		this.standbyRoamingFrequency = stoppedRoamingFrequency;
	}

	public void setStationaryTime(long stationaryTime) {
		this.stationaryTime = stationaryTime;
	}

	private void startStationaryTimer() {
		LOG.debug("Start stationary timer.");
		this.stationaryTimer.start();
		// This start moment is the value sent later as SST.
		this.stationarySince = Clock.now();
		this.stationaryReported = false;
	}

	private void stopStationaryTimer() {
		LOG.debug("Stop stationary timer.");
		this.stationaryTimer.stop();
		// The closing trace, code 9 with end time SET, is sent only after the stationary trace
		// went out.
		if (this.stationaryReported) {
			Map<String, String> traceValues = new HashMap<String, String>(1);
			traceValues.put("SET", Long.toString(Clock.now()));
			this.eventManager.postEvent(5, new TraceEvent((short) 9, traceValues));
		}
		this.stationaryReported = false;
	}

	@Override
	public void addCallback(ServiceComponent caller) {
		// Only the protocol service is taken from callbacks; the event and device components must
		// come through start.
		if (caller instanceof ProtocolService) {
			this.protocolService = (ProtocolService) caller;
		}
		if (hasDependencies()) {
			startSending();
		}
	}

	@Override
	public void addServiceClass(Class service) {
		// Only logs the service name; nothing is rebound here.
		LOG.warn(service.getName() + " unbound, need to rebind ?");

	}

	@Override
	public String getServiceConfigurationId() {
		return "tracing";
	}

	@Override
	public int getServiceConfigurationResourceId() {
		return R.xml.tracing;
	}

}
