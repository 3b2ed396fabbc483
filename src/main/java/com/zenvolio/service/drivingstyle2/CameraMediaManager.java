/*
 * Turns alarms and driving events into camera media requests, and passes captured pictures on to
 * the communication manager. Configuration supplies a bit mask for each trigger. In each mask the
 * lowest five bits pick the cameras for a picture and the bits above them pick the cameras for a
 * video. The event mask holds one 10-bit group per driving event. Alarm switch-ons (type 15) and
 * calls to requestEventMedia post a type 60 request event carrying a combined camera mask, and the
 * type 60 handler splits that mask into one MediaRequest per camera for CameraControls. Results
 * return through onMediaSuccess and onMediaError, which act only on picture requests.
 */
package com.zenvolio.service.drivingstyle2;

import com.zenvolio.service.adapter.DeviceAdapter;
import com.zenvolio.service.camera.CameraControls;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.camera.MediaRequest;
import com.zenvolio.service.camera.MediaRequestListener;
import com.zenvolio.service.event.Event;
import com.zenvolio.service.event.EventObserver;
import com.zenvolio.service.event.EventService;
import com.zenvolio.service.event.types.AlarmEvent;
import com.zenvolio.service.event.types.DrivingStyle2MediaRequestEvent;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;
import com.zenvolio.service.util.io.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class CameraMediaManager implements MediaRequestListener, EventObserver {
    /**
     * Requester codes carried by each request; the media callbacks compare against
     * REQUESTER_PICTURE, so results for REQUESTER_VIDEO are not acted on.
     */
    public static final int REQUESTER_PICTURE = 0;
    public static final int REQUESTER_VIDEO = 1;
    private final static Logger LOG = LogManager.createLogger("drivingstyle2.MediaManager");
    /**
     * Output is UTC only because of the static block below; the quoted 'Z' in the pattern is a
     * literal and converts nothing by itself.
     */
    public static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final long ALL_CAMERAS_MASK = 1023;
    /**
     * Configuration keys read by applyConfig; each value must be a decimal string.
     */
    private static final String ALARM_CAMERA_MASK_PARAM = "paramAlarmCameraMask";
    private static final String EVENT_CAMERA_MASK_PARAM = "paramEventCameraMask";
    private static final String VIDEO_BEFORE_ALARM_PARAM = "paramVideoDurationBeforeAlarm";
    private static final String VIDEO_AFTER_ALARM_PARAM = "paramVideoDurationAfterAlarm";
    private static final String VIDEO_BEFORE_EVENT_PARAM = "paramVideoDurationBeforeEvent";
    private static final String VIDEO_AFTER_EVENT_PARAM = "paramVideoDurationAfterEvent";
    private static final String ALARM_TYPE = "ALARM";
    private DeviceAdapter adapter;
    private CameraService cameraService;
    private EventService eventService;
    private CommunicationManager mediaSink;
    private CameraControls cameraControls;
    /**
     * Bits 0-4 pick picture cameras and every bit from bit 5 upward picks video cameras; for
     * example, 33 gives picture mask 1 and video mask 1.
     */
    private int alarmCameraMask;
    /**
     * Six 10-bit groups, one per event in getEventBitIndex order, each split like the alarm mask;
     * 60 bits do not fit an int, hence a long.
     */
    private long eventCameraMask;
    /**
     * These four durations stay 0 until applyConfig sees the matching key, and a value that fails
     * to parse falls back to 30, 60, 10 or 5 respectively.
     */
    private int videoBeforeAlarm;
    private int videoAfterAlarm;
    private int videoBeforeEvent;
    private int videoAfterEvent;

    /**
     * Registers for media callbacks and for event types 60 and 15 only when the camera service
     * returns controls; otherwise the instance registers for neither.
     */
    public CameraMediaManager(DeviceAdapter adapter, CameraService cameraService, EventService eventService, CommunicationManager mediaSink) {
        this.adapter = adapter;
        this.cameraService = cameraService;
        this.eventService = eventService;
        this.mediaSink = mediaSink;
        cameraControls = cameraService.getCameraControls();

        if (cameraControls != null) {
            cameraControls.registerMediaRequestListener(this);
            this.eventService.addObserver(this, new int[] {60, 15});
        }
    }

    /**
     * Keys absent from params keep their current values. A mask that fails to parse becomes 0 (no
     * cameras), while a bad duration gets its fixed fallback, and masks are logged only after a
     * successful parse.
     */
    public void applyConfig(Map params) {
        // Set Alarm camera mask
        String cameras = (String) params.get(ALARM_CAMERA_MASK_PARAM);

        if (cameras != null) {
            try {
                alarmCameraMask = Integer.parseInt(cameras);
                logAlarmCameras(alarmCameraMask);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + ALARM_CAMERA_MASK_PARAM);
                alarmCameraMask = 0;
            }
        }
        // Set Event camera mask
        cameras = (String) params.get(EVENT_CAMERA_MASK_PARAM);

        if (cameras != null) {
            try {
                // Parsed as a long because the six event groups span 60 bits.
                eventCameraMask = Long.parseLong(cameras);
                logAllEvents(eventCameraMask);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + EVENT_CAMERA_MASK_PARAM);
                eventCameraMask = 0;
            }
        }
        // Video durations
        String duration = (String) params.get(VIDEO_BEFORE_ALARM_PARAM);

        if (duration != null) {
            try {
                videoBeforeAlarm = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + VIDEO_BEFORE_ALARM_PARAM);
                videoBeforeAlarm = 30;
            }
        }

        duration = (String) params.get(VIDEO_AFTER_ALARM_PARAM);

        if (duration != null) {
            try {
                videoAfterAlarm = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + VIDEO_AFTER_ALARM_PARAM);
                videoAfterAlarm = 60;
            }
        }

        duration = (String) params.get(VIDEO_BEFORE_EVENT_PARAM);

        if (duration != null) {
            try {
                videoBeforeEvent = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + VIDEO_BEFORE_EVENT_PARAM);
                videoBeforeEvent = 10;
            }
        }

        duration = (String) params.get(VIDEO_AFTER_EVENT_PARAM);

        if (duration != null) {
            try {
                videoAfterEvent = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                LOG.warn("Error parsing " + VIDEO_AFTER_EVENT_PARAM);
                videoAfterEvent = 5;
            }
        }
    }

    @Override
    public void event(int type, Event event) {
        switch (type) {
            // Handles type 60 request events, the same type that requestPicture and requestVideo
            // post, by fanning each one out to a request per camera.
            case 60:

                if (cameraControls == null) {
                    return;
                }

                DrivingStyle2MediaRequestEvent dsEvent = (DrivingStyle2MediaRequestEvent) event;
                // Each id ends with its own camera number, so type 1, timestamp 1000 and cameras
                // 1 and 2 give ids "1_1000_1" and "1_1000_2".
                String requestId = dsEvent.getMediaType() + "_" + dsEvent.getMediaTimestamp() + "_";
                // A null camera list requests nothing.
                Vector<Integer> cameras = CameraUtils.getCamerasFromMask(dsEvent.getCameraMask());

                if (cameras != null) {
                    for (int cam : cameras) {
                        String camRequestId = requestId + cam;

                        // Each per-camera request copies the event's media type, timestamp,
                        // durations, identifier and transfer reason.
                        MediaRequest request = new MediaRequest(0, dsEvent.getMediaType(), cam, dsEvent.getMediaTimestamp(), dsEvent.getDurationBefore(), dsEvent.getDurationAfter(), camRequestId, dsEvent.getIdentifier(), dsEvent.getTransferReason());

                        cameraControls.requestMedia(request);
                    }
                }

                break;
            case 15:
                // Only an alarm switching on triggers media; the off state goes straight to break.
                AlarmEvent alarm = (AlarmEvent) event;

                // Alarm set
                if (alarm.getState()) {
                    // Both masks come from the same configured alarm value, so one alarm can post
                    // a picture request and a video request with the same timestamp.
                    int cameraMask = alarmCameraMask;
                    int mask = getPictureMask(cameraMask);

                    if (mask != 0) {
                        requestPicture(alarm.getTimestamp(), mask, ALARM_TYPE);
                    }

                    mask = getVideoMask(cameraMask);

                    if (mask != 0) {
                        requestVideo(alarm.getTimestamp(), mask, ALARM_TYPE);
                    }
                }

                break;
        }

    }

    /**
     * A null list does nothing. Each EventRecord's name selects its 10-bit group of
     * eventCameraMask, and an unknown name yields 0 and requests nothing. Every request shares the
     * given timestamp.
     */
    public void requestEventMedia(List events, long timestamp) {
        if (events != null) {
            for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
                EventRecord event = (EventRecord) iterator.next();

                // Picture
                int eventMask = getEventMask(event.getName(), eventCameraMask);
                int mask = getPictureMask(eventMask);

                if (mask != 0) {
                    requestPicture(timestamp, mask, event.getName());
                }

                // Video
                mask = getVideoMask(eventMask);

                if (mask != 0) {
                    requestVideo(timestamp, mask, event.getName());
                }
            }
        }
    }

    /**
     * Posts one request covering all cameras in the mask; the type 60 handler does the per-camera
     * split.
     */
    private void requestPicture(long timestamp, int cameraMask, String event) {
        DrivingStyle2MediaRequestEvent dse = new DrivingStyle2MediaRequestEvent(adapter.getDeviceInfo().getDeviceId(), REQUESTER_PICTURE, timestamp, cameraMask, event);

        eventService.postEvent(60, dse);
    }

    private void requestVideo(long timestamp, int cameraMask, String event) {
        // Only the exact name "ALARM" picks the alarm durations, and every other name uses the
        // event durations; for example, after bad alarm values an alarm video uses 30 before and
        // 60 after.
        int before = "ALARM".equals(event) ? videoBeforeAlarm : videoBeforeEvent;
        int after = "ALARM".equals(event) ? videoAfterAlarm : videoAfterEvent;

        DrivingStyle2MediaRequestEvent dse = new DrivingStyle2MediaRequestEvent(adapter.getDeviceInfo().getDeviceId(), REQUESTER_VIDEO, timestamp, before, after, cameraMask, event);

        eventService.postEvent(60, dse);
    }

    /**
     * For pictures the request, not the file, goes to the media sink; the file supplies only the
     * name and length for the log line.
     */
    @Override
    public void onMediaSuccess(File file, MediaRequest request) {
        // Pictures
        if (request.getRequester() == REQUESTER_PICTURE) {
            String name = FileUtil.getFileName(file);

            LOG.debug("Adding picture : " + name + " for camera " + request.getCamera() + " file length = " + file.length());

            mediaSink.addMediaData(request);
        }
    }

    @Override
    public void onMediaError(int type, MediaRequest request) {
        // Errors are logged only for picture requests, and nothing is retried.
        if (request.getRequester() == REQUESTER_PICTURE) {
            LOG.warn("Error = " + type + " getting media from camera " + request.getCamera());
        }
    }

    /**
     * Logs picture and video cameras for the six known events in bit-group order.
     */
    private void logAllEvents(long eventCameras) {
        logEventCameras("EMERGENCY_BRAKE", eventCameras);
        logEventCameras("HARSH_BRAKE", eventCameras);
        logEventCameras("HARSH_ACCELERATION", eventCameras);
        logEventCameras("OVER_SPEED_START", eventCameras);
        logEventCameras("OVER_RPM_START", eventCameras);
        logEventCameras("IDLE_START", eventCameras);
    }

    private void logAlarmCameras(int cameraMask) {
        LOG.debug("Alarm => Picture ( " + cameraMaskToNames(getPictureMask(cameraMask)) + ") ; Video ( " + cameraMaskToNames(getVideoMask(cameraMask)) + ")");
    }

    private void logEventCameras(String name, long eventCamerasMask) {
        int eventMask = getEventMask(name, eventCamerasMask);

        LOG.debug("Event : " + name + " => Picture ( " + cameraMaskToNames(getPictureMask(eventMask)) + ") ; Video ( " + cameraMaskToNames(getVideoMask(eventMask)) + ")");
    }

    /**
     * Get the event camera mask from the long camera mask
     */
    private int getEventMask(String event, long eventCameraMask) {
        // Worked example: HARSH_ACCELERATION has index 2, so with eventCameraMask = 65L << 20 the
        // shift by 20 leaves 65, giving picture mask 1 and video mask 2. An unknown name returns 0
        // and so requests nothing.
        int bitIndex = getEventBitIndex(event);

        if (bitIndex == -1) {
            return 0;
        }
        // Shift the event's 10-bit group down and keep only the lowest 10 bits
        return (int) ((eventCameraMask >> (bitIndex * 10)) & 0x03FF);
    }

    /**
     * Get the event index in the event camera mask, -1 for an unknown event
     */
    private int getEventBitIndex(String event) {
        // The order here must match the configured event mask layout and logAllEvents; a switch on
        // a null String throws NullPointerException.
        switch (event) {
            case "EMERGENCY_BRAKE":
                return 0;
            case "HARSH_BRAKE":
                return 1;
            case "HARSH_ACCELERATION":
                return 2;
            case "OVER_SPEED_START":
                return 3;
            case "OVER_RPM_START":
                return 4;
            case "IDLE_START":
                return 5;
        }

        return -1;
    }

    /**
     * Convert a camera mask to a string
     */
    private String cameraMaskToNames(long cameraMask) {
        // The long mask is cast to int before it is split into cameras.
        Vector<Integer> cameras = CameraUtils.getCamerasFromMask((int) cameraMask);

        // Stays null when the helper returns null; otherwise it builds space-terminated names in
        // the helper's order. Values other than 1, 2, 4, 8 and 16 add nothing, so the result can
        // be an empty string.
        String names = null;

        if (cameras != null) {
            names = "";

            for (int camera : cameras) {
                switch (camera) {
                    case 16:
                        names += "DRIVER ";
                        break;
                    case 1:
                        names += "FRONT ";
                        break;
                    case 2:
                        names += "REAR ";
                        break;
                    case 4:
                        names += "LEFT ";
                        break;
                    case 8:
                        names += "RIGHT ";
                        break;
                }
            }
        }

        return names;
    }

    /**
     * Get Picture Mask : the lowest 5 bits of the camera mask
     */
    private int getPictureMask(int cameraMask) {
        // Keeps bits 0-4; for example, 97 & 0x1F = 1.
        return cameraMask & 0x1F;
    }

    /**
     * Get Video Mask : the camera mask without its lowest 5 bits
     */
    private int getVideoMask(int cameraMask) {
        // Example: mask 65 gives picture mask 1 and video mask 2.
        return cameraMask >> 5;
    }

}
