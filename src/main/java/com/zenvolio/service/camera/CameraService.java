/*
 * Decides which vehicle cameras appear in the overlay and tells registered OverlayCameraListener
 * objects about each change. Ignition, IO input and CAN bus changes go through overlayCameraLogic
 * or removeOverlayCamera, which edit the shared activeCameras and shownCameras lists. Activating a
 * camera can also show its extra cameras. Deactivating one either removes it at once or starts a
 * per-camera HideDelayTimer whose expiry comes back through timerUpdate. Cameras are keyed by
 * single-bit ids (1, 2, 4, 8, 16) and are created only when the display mask allows them. start
 * wires the dependencies and starts the overlay service; event and CAN subscription follows two
 * seconds later on a separate thread.
 */
package com.zenvolio.service.camera;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.adapter.listeners.SpeedAndMovementListener;
import com.zenvolio.service.camera.galrenex.GalrenexCameraControls;
import com.zenvolio.service.camera.views.CameraOverlayService;
import com.zenvolio.service.canbus.CanBusListener;
import com.zenvolio.service.canbus.CanBusService;
import com.zenvolio.service.config.ConfigurationObserver;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.IOInputEvent;
import com.zenvolio.service.event.types.IgnitionEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.timer.ManagedTimer;
import com.zenvolio.service.util.timer.TimerListener;
import com.zenvolio.service.ServiceComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CameraService implements SpeedAndMovementListener, CanBusListener, ConfigurationObserver, EventObserver, TimerListener, ServiceComponent {

    private static final Logger LOGGER = LogManager.createLogger("camera.CameraService");

    /**
     * Number of camera slots read from configuration; slot i maps to camera id 2 to the power i-1,
     * so slots 1 to 4 cover ids 1, 2, 4 and 8.
     */
    private static int CONFIGURE_NUM_CAMERAS = 4;

    private static final String PARAM_DISPLAY_CAMERA_MASK = "paramDisplayCameraMask";
    private static final String PARAM_OVERLAY_SHOW_INACTIVE = "paramOverlayShowInactive";
    private static final String PARAM_OVERLAY_USE_RANKING = "paramOverlayUseRanking";
    private static final String PARAM_SHOW_FRONT_IGNITION_UNDER_SPEED = "paramShowFrontIgnitionUnderSpeed";

    private Context applicationContext;

    /**
     * Camera objects keyed by bit id, created lazily by getCamera and kept once created, even if
     * the mask later drops their bit.
     */
    private HashMap cameras;
    /**
     * Bit mask of the cameras getCamera may create; for example 5 allows ids 1 and 4.
     */
    private int paramDisplayCameraMask;
    private boolean paramOverlayShowInactive;
    private boolean paramOverlayUseRanking;
    /**
     * Speed threshold for showing the front camera after ignition on; -1 turns the feature off,
     * and speedUpdated hides the camera once speed reaches this value.
     */
    private int paramShowFrontIgnitionUnderSpeed;

    /**
     * shownCameras can hold cameras that are not active, pulled in as extras of an active camera;
     * both lists stay null until the first activation.
     */
    private List activeCameras; // List of currently active cameras
    private List shownCameras;  // List of currently displaying cameras

    private List overlayCameraListeners;

    /**
     * Pending hide timers keyed by camera id, at most one per camera; an entry goes away when its
     * timer fires or the camera is reactivated.
     */
    private HashMap hideDelayTimers;

    private GalrenexCameraControls galrenexCameraControls;
    /**
     * Kept so start can hand GalrenexCameraControls a configuration that arrived before the
     * controls were created.
     */
    private Map lastConfigData;

    /**
     * Ranking setting saved while CAN key 8589934592 is 1, which forces ranking off, and restored
     * when the key leaves 1.
     */
    boolean oldUseRanking;

    /**
     * Side cameras for CAN key 16 values 1 and 2; null when the display mask excludes id 4 or 8.
     */
    private Camera leftCamera;
    private Camera rightCamera;

    private com.zenvolio.service.adapter.DeviceAdapter adapterService;
    /**
     * Package-private so DelayedRegistrationTask can register this service on the CAN and event
     * services.
     */
    CanBusService canBusService;
    com.zenvolio.service.event.EventService eventService;

    public CameraControls getCameraControls() {
        return this.galrenexCameraControls;
    }

    @Override
    public String getServiceId() {
        return CameraService.class.getName();
    }

    @Override
    public String[] getServiceDependencies() {
        // Service ids this service needs; start receives the matching instances in its
        // dependencies array.
        return new String[]{
            DeviceAdapter.class.getName(),
            CanBusService.class.getName(),
            EventService.class.getName()
        };
    }

    @Override
    public void start(ServiceComponent[] dependencies, Context context) {

        applicationContext = context;

        // Dependencies are matched by type, so their order in the array does not matter; a missing
        // one leaves its field null.
        for (ServiceComponent dependency : dependencies) {

            if (dependency instanceof DeviceAdapter) {
                adapterService = (DeviceAdapter) dependency;
            } else if (dependency instanceof CanBusService) {
                canBusService = (CanBusService) dependency;
            } else if (dependency instanceof EventService) {
                eventService = (EventService) dependency;
            }
        }

        // Camera controls exist only on Galrenex devices; otherwise getCameraControls returns
        // null.
        if (FWController.getInstance().isGalrenexDevice()) {

            galrenexCameraControls = new GalrenexCameraControls(applicationContext, adapterService, this, eventService, lastConfigData);
        }

        Intent service = new Intent(applicationContext, CameraOverlayService.class);
        // The overlay service is started here without a camera extra.
        applicationContext.startService(service);

        // These are looked up here and again on each CAN key 16 change, so they follow the display
        // mask. overlayCameraLogic ignores null cameras.
        this.leftCamera = getCamera(4);
        this.rightCamera = getCamera(8);

        // Event and CAN registration runs on a separate thread after a delay, so start returns
        // without waiting for it.
        new Thread(new DelayedRegistrationTask(this)).start();
    }

    @Override
    public String getServiceConfigurationId() {
        return "camera";
    }

    @Override
    public int getServiceConfigurationResourceId() {
        return R.xml.camera;
    }

    @Override
    public void configurationUpdated(Map data) {

        this.lastConfigData = data;

        String value = (String) data.get(PARAM_DISPLAY_CAMERA_MASK);
        if (value != null) {
            try {
                // The mask is parsed before the per-camera properties below because getCamera only
                // creates cameras whose bit is in the mask; an unparsable value keeps the previous
                // mask.
                paramDisplayCameraMask = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOGGER.warn("Unable to parse " + PARAM_DISPLAY_CAMERA_MASK + " value : '" + value + "'");
            }
        }

        // Each call reads keys paramCamera1 to paramCamera4 followed by the property id, such as
        // paramCamera2Resolution, and applies them to cameras 1, 2, 4 and 8.
        setCameraPropertyFromConfiguration(data, "Resolution", Camera.RESOLUTION, String.class);
        setCameraPropertyFromConfiguration(data, "VideoMode", Camera.VIDEO_MODE, String.class);
        setCameraPropertyFromConfiguration(data, "Mirrored", Camera.MIRRORED, Boolean.class);
        setCameraPropertyFromConfiguration(data, "IO", Camera.IO, Integer.class);
        setCameraPropertyFromConfiguration(data, "Rank", Camera.RANK, Integer.class);
        setCameraPropertyFromConfiguration(data, "HideDelay", Camera.HIDE_DELAY, Long.class); // -1 hides without delay
        setCameraPropertyFromConfiguration(data, "OverlayCameraMask", Camera.OVERLAY_EXTRA_MASK, Integer.class);

        value = (String) data.get(PARAM_OVERLAY_USE_RANKING);
        if (value != null) {
            // Boolean.valueOf gives true only for the text true, ignoring case, so any other value
            // turns the flag off.
            paramOverlayUseRanking = Boolean.valueOf(value);
        }

        value = (String) data.get(PARAM_OVERLAY_SHOW_INACTIVE);
        if (value != null) {
            paramOverlayShowInactive = Boolean.valueOf(value);
        }

        value = (String) data.get(PARAM_SHOW_FRONT_IGNITION_UNDER_SPEED);
        if (value != null) {
            try {
                paramShowFrontIgnitionUnderSpeed = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOGGER.warn("Unable to parse " + PARAM_SHOW_FRONT_IGNITION_UNDER_SPEED + " value : '" + value + "'");
            }
        }

        if (galrenexCameraControls != null) {
            galrenexCameraControls.configurationUpdated(data);
        }
    }

    /**
     * Returns the cached camera for a bit id, creating it only when every bit of id is set in the
     * display mask, else null. With mask 5, getCamera(4) creates camera 4 because 5 & 4 is 4,
     * while getCamera(2) returns null because 5 & 2 is 0.
     */
    public Camera getCamera(int id) {

        if (cameras == null) {
            cameras = new HashMap();
        }

        Camera camera = (Camera) cameras.get(id);

        if (camera == null && (paramDisplayCameraMask & id) == id) {
            camera = new Camera(id);
            cameras.put(id, camera);
        }

        return camera;
    }

    public int getParamDisplayCameraMask() {
        return this.paramDisplayCameraMask;
    }

    public boolean getParamOverlayShowInactive() {
        return paramOverlayShowInactive;
    }

    /**
     * Stopping first means the overlay service is created again for the new camera instead of the
     * intent reaching its running instance.
     */
    public void showOverlayCamera(int cameraId) {

        Intent service = new Intent(applicationContext, CameraOverlayService.class);
        service.putExtra("camera", cameraId);

        applicationContext.stopService(service);
        applicationContext.startService(service);
    }


    /**
     * Applies one configuration property to each of the four configured cameras after converting
     * the text to propClazz. A missing key, a camera outside the display mask or an unparsable
     * number leaves that camera unchanged, and a class other than the four handled ones sets
     * nothing. For example, propId Rank with i 3 reads paramCamera3Rank and stores it as an
     * Integer on camera 4.
     */
    public void setCameraPropertyFromConfiguration(Map data, String propId, String propName, Class propClazz) {

        // cameraId doubles on each step, giving 1, 2, 4 and 8 for i from 1 to 4.
        for (int i = 1, cameraId = 1; i <= CONFIGURE_NUM_CAMERAS; i++, cameraId *= 2) {

            String key = "paramCamera" + i + propId;
            String value = (String) data.get(key);

            if (value != null) {

                Camera camera = getCamera(cameraId);

                if (camera == null) {
                    continue;
                }

                if (String.class.getName().equals(propClazz.getName())) {
                    camera.setProperty(propName, value);
                } else if (Integer.class.getName().equals(propClazz.getName())) {
                    try {
                        camera.setProperty(propName, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Unable to parse paramCamera" + i + propId + " value : '" + value + "'");
                    }
                } else if (Long.class.getName().equals(propClazz.getName())) {
                    try {
                        camera.setProperty(propName, Long.parseLong(value));
                    } catch (NumberFormatException e) {
                        LOGGER.warn("Unable to parse paramCamera" + i + propId + " value : '" + value + "'");
                    }
                } else if (Boolean.class.getName().equals(propClazz.getName())) {
                    camera.setProperty(propName, Boolean.valueOf(value));
                }
            }
        }
    }

    /**
     * Handles ignition (id 0) and IO input (id 1), the two event ids DelayedRegistrationTask
     * subscribes to.
     */
    @Override
    public void event(int id, Event event) {

        if (id == 0) {

            IgnitionEvent ie = (IgnitionEvent) event;

            // On ignition on, the front camera is shown straight away, without its extras or rank
            // sorting. The speed listener is added so speedUpdated can hide the camera once the
            // threshold is reached.
            if (paramShowFrontIgnitionUnderSpeed != -1 && ie.isOn()) {

                if (activeCameras == null) {
                    activeCameras = new ArrayList();
                }

                if (shownCameras == null) {
                    shownCameras = new ArrayList();
                }

                Camera cameraFront = getCamera(1);

                // A repeated ignition-on while the front camera is active neither fires again nor
                // adds the listener again.
                if (cameraFront != null && !activeCameras.contains(cameraFront)) {

                    activeCameras.add(cameraFront);

                    if (!shownCameras.contains(cameraFront)) {
                        shownCameras.add(cameraFront);
                    }

                    // Fire update event
                    fireOverlayCamerasChanged(shownCameras);

                    adapterService.getStatusMonitor().addListener(this);
                }
            } else if (!ie.isOn() && !ie.isBootEvent() && activeCameras != null) {

                // The speed listener is dropped even when the front camera is not active.
                adapterService.getStatusMonitor().removeListener(this);
                Camera cameraFront = getCamera(1);

                if (activeCameras.contains(cameraFront)) {

                    activeCameras.remove(cameraFront);

                    if (shownCameras != null) {
                        shownCameras.remove(cameraFront);

                        // Fire update event
                        fireOverlayCamerasChanged(shownCameras);
                    }
                }
            }

        } else if (id == 1) {

            IOInputEvent ioe = (IOInputEvent) event;
            // The port maps to the first of cameras 1, 2, 4 and 8 whose IO property matches it.
            Camera camera = getCameraForIO(ioe.getPortNumber());

            if (camera != null) {
                // Only activation returns true; a deactivation fires inside removeOverlayCamera or
                // later, when the hide timer expires.
                if (overlayCameraLogic(camera, ioe.isOn())) {
                    fireOverlayCamerasChanged(shownCameras);
                }
            }
        }

    }

    // Returns true if overlay state has changed
    private boolean overlayCameraLogic(Camera camera, boolean cameraActive) {

        if (camera == null) {
            return false;
        }

        // Hide timers are keyed by this camera number.
        int id = camera.getCameraNum();

        if (cameraActive) {

            if (activeCameras == null) {
                activeCameras = new ArrayList();
            }

            if (shownCameras == null) {
                shownCameras = new ArrayList();
            }

            // An already active camera whose trigger returns during its hide delay keeps its
            // place, and only the pending timer is dropped.
            if (activeCameras.contains(camera)) {

                // Cancel hideDelayTimer if required
                if (hideDelayTimers != null) {
                    HideDelayTimer hideDelayTimer = (HideDelayTimer) hideDelayTimers.get(id);

                    if (hideDelayTimer != null) {
                        hideDelayTimer.stop();
                        hideDelayTimers.remove(id);
                    }
                }

                // Nothing changed as it is already displaying
                return false;
            }

            // Extras are added before the camera itself, so without ranking they come first:
            // camera 4 with extras [1] on an empty list gives [1, 4].
            activeCameras.add(camera);

            Vector cameraNums;

            cameraNums = camera.getOverlayExtraCameras();

            if (cameraNums != null) {
                for (Iterator iter = cameraNums.iterator(); iter.hasNext(); ) {
                    Integer cameraNum = (Integer) iter.next();
                    // An extra outside the display mask comes back null and is skipped.
                    Camera extraCamera = getCamera(cameraNum);

                    if (extraCamera != null && !shownCameras.contains(extraCamera)) {
                        shownCameras.add(extraCamera);
                    }
                }
            }

            if (!shownCameras.contains(camera)) {
                shownCameras.add(camera);
            }

            // Rank sort the shown cameras if required
            if (paramOverlayUseRanking) {
                // Sort by rank
                Collections.sort(shownCameras, new RankComparator(this));
            }

            // Returning true lets the caller fire one event, so several activations in one CAN
            // update share a single notification.
            return true;
        } else {


            // Nothing has been shown yet, so there is nothing to hide.
            if (shownCameras == null) {
                return false;
            }

            long hideDelay = camera.getHideDelay();

            // removeOverlayCamera fires its own change event, so this branch still returns false.
            if (hideDelay == -1) {

                removeOverlayCamera(camera);

            } else {

                HideDelayTimer hideDelayTimer = null;
                if (hideDelayTimers != null) {
                    hideDelayTimer = (HideDelayTimer) hideDelayTimers.get(id);
                }

                // The timer is reused for later deactivations of the same camera, which call start
                // on the existing instance.
                if (hideDelayTimer == null) {
                    hideDelayTimer = new HideDelayTimer(this, this, "CAMERA_HIDE_DELAY_" + id, hideDelay, camera);

                    if (hideDelayTimers == null) {
                        hideDelayTimers = new HashMap();
                    }

                    hideDelayTimers.put(id, hideDelayTimer);
                }

                hideDelayTimer.start();
            }

            // Deactivation never reports a change here, because removeOverlayCamera has already
            // notified listeners or timerUpdate will.
            return false;
        }
    }

    /**
     * Removes a camera from the active and shown lists, keeping any shown camera that another
     * active camera still lists as an extra, then notifies listeners. A camera that is not active
     * is ignored without an event. For example, with cameras 4 and 8 active and each listing extra
     * 1, removing 4 drops 4 from the shown list but keeps 1 for camera 8.
     */
    private void removeOverlayCamera(Camera camera) {

        if (!activeCameras.contains(camera)) {
            return;
        }

        activeCameras.remove(camera);

        // With no active camera left, the whole shown list is emptied, extras included.
        if (activeCameras.size() == 0) {
            shownCameras.clear(); // Ensure if all cameras turned off that all are cleared
        } else {

            if (shownCameras.contains(camera)) {

                // Dont want to remove the camera if it is used elsewhere
                if (!isExtraOverlayCameraUsedInOtherActiveCameras(activeCameras, camera, camera)) {

                    shownCameras.remove(camera);
                }
            }

            Vector cameraNums;

            cameraNums = camera.getOverlayExtraCameras();

            if (cameraNums != null) {
                for (Iterator iter = cameraNums.iterator(); iter.hasNext(); ) {
                    Integer overlayExtraId = (Integer) iter.next();
                    Camera extraCamera = getCamera(overlayExtraId);

                    // An extra that is active in its own right stays shown.
                    if (activeCameras.contains(extraCamera)) {
                        continue;
                    }

                    if (shownCameras.contains(extraCamera)) {

                        // Dont want to remove the extra camera if it is used an active camera
                        if (!isExtraOverlayCameraUsedInOtherActiveCameras(activeCameras, camera, extraCamera)) {

                            shownCameras.remove(extraCamera);
                        }
                    }
                }
            }
        }

        // Fire update event
        fireOverlayCamerasChanged(shownCameras);
    }

    /**
     * Clear and notify the listeners that all cameras have been cleared
     */
    public void clearOverlayCameras() {

        if (shownCameras != null) {
            shownCameras.clear();
        }

        // Listeners get clearedOverlayCameras even when nothing was shown; activeCameras and
        // pending hide timers are left untouched.
        fireOverlayCamerasCleared();
    }

    private Camera getCameraForIO(int port) {

        // Mask 15 yields cameras 1, 2, 4 and 8 in ascending order, so camera 16 is never matched
        // to a port and the lowest id wins when two cameras share one.
        Vector cameraNums = CameraUtils.getCamerasFromMask(15);

        for (Iterator iter = cameraNums.iterator(); iter.hasNext(); ) {
            Integer cameraNum = (Integer) iter.next();
            Camera camera = getCamera(cameraNum);

            if (camera != null && camera.getIO() == port) {
                return camera;
            }
        }

        return null;
    }

    /**
     * Returns true when any active camera other than exclude, compared by camera number, lists
     * extra among its overlay extra cameras.
     */
    private boolean isExtraOverlayCameraUsedInOtherActiveCameras(List activeCameras, Camera exclude, Camera extra) {

        if (activeCameras == null) {
            return false;
        }

        for (Iterator iter = activeCameras.iterator(); iter.hasNext(); ) {
            Camera camera = (Camera) iter.next();

            if (camera.getCameraNum() == exclude.getCameraNum()) {
                continue;
            }

            Vector cameraNums = camera.getOverlayExtraCameras();
            if (cameraNums != null) {
                for (Iterator iterator = cameraNums.iterator(); iterator.hasNext(); ) {
                    Integer cameraNum = (Integer) iterator.next();
                    if (cameraNum.intValue() == extra.getCameraNum()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void timerUpdate(ManagedTimer timer) {

        // The timer entry is removed before the camera, so a later deactivation creates a fresh
        // timer.
        if (timer instanceof HideDelayTimer) {

            Camera camera = ((HideDelayTimer) timer).getCamera();
            hideDelayTimers.remove(camera.getCameraNum());
            removeOverlayCamera(camera);
        }
    }

    public void registerOverlayCameraListener(OverlayCameraListener listener) {
        // Ensure only registered once
        unregisterOverlayCameraListener(listener);

        if (overlayCameraListeners == null) {
            overlayCameraListeners = new ArrayList();
        }

        overlayCameraListeners.add(listener);
    }

    public void unregisterOverlayCameraListener(OverlayCameraListener listener) {
        if (overlayCameraListeners != null) {
            overlayCameraListeners.remove(listener);
        }
    }

    private void fireOverlayCamerasChanged(List shownCameras) {
        if (overlayCameraListeners == null) {
            return;
        }

        List cameras = new ArrayList(shownCameras); // So that listeners cant change

        for (Iterator iter = overlayCameraListeners.iterator(); iter.hasNext(); ) {
            OverlayCameraListener listener = (OverlayCameraListener) iter.next();
            // The ranking flag goes along so listeners know whether the list is ordered by rank.
            listener.overlayCamerasChanged(cameras, paramOverlayUseRanking);
        }
    }

    private void fireOverlayCamerasCleared() {
        if (overlayCameraListeners == null) {
            return;
        }

        for (Iterator iter = overlayCameraListeners.iterator(); iter.hasNext(); ) {
            OverlayCameraListener listener = (OverlayCameraListener) iter.next();
            listener.clearedOverlayCameras();
        }
    }

    @Override
    public void speedUnknown() { }

    /**
     * Hides the front camera once speed reaches paramShowFrontIgnitionUnderSpeed and stops
     * listening, so the view lasts only until that speed is first reached after ignition on. With
     * a threshold of 10, speed 8 changes nothing and speed 10 removes the camera.
     */
    @Override
    public void speedUpdated(int speed) {

        if (speed >= paramShowFrontIgnitionUnderSpeed) {
            // Removal is immediate and ignores the camera's hide delay.
            removeOverlayCamera(getCamera(1));
            adapterService.getStatusMonitor().removeListener(this);
        }
    }

    @Override
    public void movementUpdated(boolean moving) {
    }

    @Override
    public void movementUnknown() {
    }

    @Override
    public void onCanBusValueUpdated(long param, double value, long time, long epochTime) {
    }

    @Override
    public void onCanBusValueUpdated(long param, String value, long time, long epochTime) {
    }

    @Override
    public void onCanBusValueChanged(long param, String value, long time, String prevValue, long prevTime) {
    }

    /**
     * Each handled key turns a camera on for the new value and off for the previous one, with
     * activation first. For example, key 16 going from 1 to 2 activates the right camera, then
     * deactivates the left, which is removed or starts its hide delay.
     */
    @Override
    public void onCanBusValueChanged(long param, double value, long time, double prevValue, long prevTime) {

        LOGGER.debug("Can bus value changed for key : " + param + " ; old value = " + prevValue + " ; new value = " + value);

        boolean shouldFire = false;

        if (param == 16L) {

            // Looked up again on every change, so display mask updates made after start take
            // effect.
            leftCamera = getCamera(4);
            rightCamera = getCamera(8);

            int val = (int) value;

            if (val == 1) { // Turn left
                shouldFire |= overlayCameraLogic(leftCamera, true);
            } else if (val == 2) {
                shouldFire |= overlayCameraLogic(rightCamera, true);
            }

            val = (int) prevValue;

            if (val == 1) { // Turning left past
                shouldFire |= overlayCameraLogic(leftCamera, false);
            } else if (val == 2) {
                shouldFire |= overlayCameraLogic(rightCamera, false);
            }

        } else if (param == 8L) {
            int val = (int) value;

            // Value 30 of key 8 shows camera 2, and leaving 30 hides it.
            if (val == 30) {
                shouldFire |= overlayCameraLogic(getCamera(2), true);
            }

            val = (int) prevValue;

            if (val == 30) {
                shouldFire |= overlayCameraLogic(getCamera(2), false);
            }
        } else if (param == 8589934592L) {

            int val = (int) value;

            // Value 1 of this key shows the front camera with ranking turned off, so it is not
            // rank-sorted and listeners receive orderByRank false.
            if (val == 1) {

                oldUseRanking = paramOverlayUseRanking; // Backup old ranking config setting
                paramOverlayUseRanking = false;

                shouldFire |= overlayCameraLogic(getCamera(1), true);
            }

            val = (int) prevValue;

            if (val == 1) {
                shouldFire |= overlayCameraLogic(getCamera(1), false);

                // Ranking is restored as soon as the key leaves 1, even while the front camera
                // waits out its hide delay.
                paramOverlayUseRanking = oldUseRanking;
            }

        }

        // One notification covers every activation in this update.
        if (shouldFire) {
            fireOverlayCamerasChanged(shownCameras);
        }
    }

    @Override
    public void stop() {
    }

}
