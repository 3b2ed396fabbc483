/*
 * Adds a full-screen window above other apps and streams one or more cameras into SurfaceViews
 * laid out in 1, 2 or 4 slots. Requests come from a start intent carrying one camera number, or
 * from overlay-camera events posted to the main thread. Both end in showCameras, which picks a
 * focused single view or a multi view. switchViewIfNeeded swaps the window layout, and
 * streamToSurface binds a camera to the surface found by tag "cameraOverlayN". Each slot has a
 * SurfaceState shared by streamToSurface, a tap listener and a SurfaceCallback, which starts or
 * stops streams as surfaces are created and destroyed.
 */
package com.zenvolio.service.camera.views;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.camera.Camera;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.camera.OverlayCameraListener;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A service that shows camera's as an overlay above all other views.
 */

public class CameraOverlayService extends Service implements OverlayCameraListener {

    /**
     * Extra key holding the camera number; handleIntent casts the value to int, so the extra must
     * be an Integer.
     */
    public final static String INTENT_EXTRA_CAMERA = "camera";

    final static Logger LOGGER = LogManager.createLogger("camera.CameraOverlayService");

    /**
     * Package-private because SurfaceCallback reads it through its service field.
     */
    CameraService cameraService;

    /**
     * Cameras currently requested, holding Camera objects; compared with contains and set to null
     * by clearAll.
     */
    List cameras;
    /**
     * The camera shown alone in focus mode; null while several surfaces are in use.
     */
    Camera focusCamera;

    private WindowManager windowManager;
    /**
     * The window content currently added to the WindowManager; null when nothing is shown.
     */
    private View view;
    private WindowManager.LayoutParams windowParams;
    /**
     * Posts to the main looper so listener callbacks touch views on the main thread; pending posts
     * are dropped in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of surfaces in the current layout, kept in step with view; 0 means no window.
     */
    private int viewSize = 0;

    /**
     * Maps a 1-based surface index to its state; it is cleared whenever the layout is replaced,
     * because those surfaces no longer exist.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SurfaceState> surfaceViews;


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven only by start intents and
        // listener events.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            List cameras = new ArrayList();
            // Shows just the camera named in the intent, without forcing focus.
            cameras.add(cameraService.getCamera((int) intent.getExtras().get(INTENT_EXTRA_CAMERA)));
            showCameras(cameras, false);
        }
    }

    /**
     * Focus on given camera. Will show only this camera fullscreen.
     */
    final void focusCamera(Camera camera) {
        // Switches to the single-surface layout; the returned flag tells streamToSurface whether
        // surfaces were just recreated.
        boolean suppressStart = switchViewIfNeeded(1);
        streamToSurface(1, camera, suppressStart);
        this.focusCamera = camera;
    }

    /**
     * Displays the given cameras. This can depend on the available space (single/multiple camera's).
     * Only a subset of all camera's can be supported for an overlay view.
     */
    final void showCameras(List cameras, boolean mustFocus) {
        // A null or empty list tears down the whole window.
        if (cameras == null || cameras.size() == 0) {
            clearAll();
            LOGGER.debug("showCameras is empty, clearing");
        } else {
            // Builds a debug string only.
            String camerasList = "";
            for (Iterator it = cameras.iterator(); it.hasNext(); ) {
                Camera c = (Camera)it.next();
                camerasList = camerasList + c.getCameraNum() + " ";
            }
            LOGGER.debug("showCameras = " + camerasList + "; focus = " + mustFocus);
            boolean suppressStart = false;
            // When a multi-surface layout is already up and several cameras are requested, the
            // focus request is dropped and the cameras are laid out normally.
            if (viewSize > 1 && cameras.size() > 1 && mustFocus) {
                // several cameras in a multi-surface view, don't focus
                mustFocus = false;
            } else if (!mustFocus && focusCamera != null && cameras.contains(focusCamera) && cameras.size() < (this.cameras == null ? 0 : this.cameras.size())) {
                // keep the current focus, only update the camera list
                this.cameras = cameras;
                // For example, focused on camera 2 with list [1,2,3], a new list [2,3] keeps
                // camera 2 full-screen and only stores the list.
                return;
            }
            // Focus shows the first camera of the list on surface 1.
            if (mustFocus) {
                suppressStart = switchViewIfNeeded(1);
                streamToSurface(1, (Camera) cameras.get(0), suppressStart);
                focusCamera = (Camera) cameras.get(0);
                this.cameras = cameras;
            } else {
                focusCamera = null;
                // One camera needs one surface; otherwise the size comes from the display camera
                // mask. A mask listing 3 cameras gives 3, which loads camera_view_4.
                int requiredSize = (cameras.size() == 1 ? 1 : this.getViewSizeMultipleCameras());
                suppressStart = switchViewIfNeeded(requiredSize);
                this.cameras = cameras;
                if (viewSize == 1) {
                    streamToSurface(1, (Camera) cameras.get(0), suppressStart);
                } else {
                    // Walks every camera in the display mask, not just the requested ones, so each
                    // slot of the layout gets either a stream or a blank.
                    List cams = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
                    for (Iterator it = cams.iterator(); it.hasNext(); ) {
                        int c = (int) it.next();
                        Camera cam = cameraService.getCamera(c);
                        // When inactive cameras are hidden, a mask camera missing from the request
                        // has its surface stopped; otherwise it streams.
                        if (!cameraService.getParamOverlayShowInactive() && !cameras.contains(cam)) {
                            // camera should not be rendered
                            int surfaceNum = getCameraSurfaceNumber(viewSize, cam);
                            // -1 means the layout has no slot for this camera, so it is skipped.
                            if (surfaceNum != -1) {
                                streamToSurface(surfaceNum, null, suppressStart);
                            }
                        } else {
                            int surfaceNum = getCameraSurfaceNumber(viewSize, cam);
                            if (surfaceNum != -1) {
                                streamToSurface(surfaceNum, cam, suppressStart);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if we need to switch the view. This will destroy the old view and create a new one.
     * If true is returned, this also means that we should not stream to any surface as they have been destroyed.
     */
    private boolean switchViewIfNeeded(int requiredSize) {
        // The same size keeps the window and its surfaces, and false lets streamToSurface start
        // streams directly.
        if (viewSize != requiredSize) {
            int viewLayout = getViewLayout(requiredSize);
            if (viewLayout != -1) {
                LOGGER.debug("Loading view size : " + requiredSize);
                // The new view is added before the old one is removed.
                View view = loadViewLayout(viewLayout);
                if (this.view != null) {
                    windowManager.removeView(this.view);
                }
                this.view = view;
                viewSize = requiredSize;
                if (surfaceViews != null) {
                    // Old states are dropped so the new SurfaceViews get fresh states, callbacks
                    // and tap listeners.
                    surfaceViews.clear();
                }
            }
            // True tells callers not to start streams now; the new surfaces start them from
            // surfaceCreated.
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        // Registered here and unregistered in onDestroy; nothing is registered when the service is
        // unavailable.
        cameraService = FWController.getInstance().getCameraService();
        if (cameraService != null) {
            cameraService.registerOverlayCameraListener(this);
        }
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A full-screen TYPE_PHONE window that does not take input focus, reused for every layout
        // loaded later.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);
        // Anchors the window at the top-left corner with no offset.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        windowParams = params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraService != null) {
            cameraService.unregisterOverlayCameraListener(this);
        }
        // Drops queued showCameras runs so none execute after teardown.
        mHandler.removeCallbacksAndMessages(null);
        clearAll();
    }

    /**
     * Inflates the given layout.
     */
    private View loadViewLayout(int layoutId) {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent, so the window layout comes from windowParams passed to
        // addView.
        View tmpView = inflater.inflate(layoutId, null);
        // The view is added to the window at once, so the caller receives a view that is already
        // shown.
        windowManager.addView(tmpView, windowParams);

        return tmpView;
    }

    /**
     * Returns the view size required for multiple camera's from the camera mask.
     */
    private int getViewSizeMultipleCameras() {
        List cams = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
        // Returns -1 if the mask yields no list; otherwise returns the number of cameras in the
        // mask.
        return cams == null ? -1 : cams.size();
    }

    /**
     *  Returns the number (surface index) that should be used for rendering the given camera for given view size.
     */
    private int getCameraSurfaceNumber(int viewSize, Camera camera) {
        List cams = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
        if (cams == null) {
            return -1;
        }
        if (viewSize == 1) {
            // The single layout always uses surface 1.
            return 1;
        } else if (viewSize == 2) {
            // With two slots, the first requested camera with another number decides the slot: the
            // lower number goes on surface 1. For example, for cameras [3,5], camera 5 gets 2 and
            // camera 3 gets 1.
            for (Iterator it = cameras.iterator(); it.hasNext(); ) {
                Camera cam = (Camera)it.next();
                if (cam.getCameraNum() != camera.getCameraNum()) {
                    return cam.getCameraNum() < camera.getCameraNum() ? 2 : 1;
                }
            }
        } else if (viewSize == 3 || viewSize == 4) {
            // With three or four slots, the slot is the camera's 1-based position in the mask; in
            // mask [1,2,4], camera 4 gets 3.
            int count = 1;
            for (Iterator it = cams.iterator(); it.hasNext(); ) {
                int c = (int)it.next();
                if (c == camera.getCameraNum()) {
                    return count;
                }
                count++;
            }
        }
        return -1;
    }

    /**
     * Streams to the given surface. Starts up streaming if surface not yet exists.
     * Parameter suppressStart must be set to true if last operation was changing this view.
     * In that case surface start will automatically happen for all streaming SurfaceView's.
     */
    private void streamToSurface(int surfaceNum, Camera camera, boolean suppressStart) {
        if (surfaceViews == null) {
            surfaceViews = new HashMap<>();
        }
        // Needs a loaded view whose layout has a SurfaceView with this tag.
        SurfaceView cameraView = (SurfaceView)view.findViewWithTag("cameraOverlay" + surfaceNum);
        final SurfaceHolder surfaceHolder = cameraView.getHolder();
        // A null camera blanks the slot: any running stream is stopped, but the state keeps its
        // camera.
        if (camera == null) {
            LOGGER.debug("initSurfaceView : surfaceNum = " + surfaceNum + " ; camera = null" );
            final SurfaceState surfaceState = surfaceViews != null ? surfaceViews.get(surfaceNum) : null;
            if (surfaceState != null) {
                if (surfaceState.streaming) {
                    surfaceState.streaming = false;
                    cameraService.getCameraControls().stopStreaming(surfaceState.camera.getCameraNum(), surfaceState.surface);
                    LOGGER.debug("initSurfaceView : surfaceNum = " + surfaceNum + " ; camera = null ; stopped streaming camera = " + surfaceState.camera.getCameraNum());
                    surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
                    surfaceHolder.setFormat(PixelFormat.OPAQUE);
                }
            }
        } else {
            LOGGER.debug("initSurfaceView : surfaceNum = " + surfaceNum + " ; camera = " + camera.getCameraNum() );
            // An existing state means this slot was already set up in the current layout.
            final SurfaceState surfaceState = surfaceViews.get(surfaceNum);
            if (surfaceState != null) {
                // Same camera: it only starts if stopped, recording the surface so a later stop
                // uses the same one.
                if (surfaceState.camera.getCameraNum() == camera.getCameraNum()) {
                    LOGGER.debug("initSurfaceView : same camera already streaming");
                    if (!surfaceState.streaming) {
                        surfaceState.streaming = true;
                        surfaceState.surface = surfaceHolder.getSurface();
                        cameraService.getCameraControls().startStreaming(camera.getCameraNum(), surfaceHolder.getSurface());
                        LOGGER.debug("initSurfaceView : same camera already streaming, started streaming camera = " + camera.getCameraNum());
                    }
                    return;
                }
                // A different camera: the old stream is stopped on its recorded surface before the
                // state is rebound.
                if (surfaceState.streaming) {
                    LOGGER.debug("initSurfaceView : switch to other camera");
                    cameraService.getCameraControls().stopStreaming(surfaceState.camera.getCameraNum(), surfaceState.surface);
                    LOGGER.debug("initSurfaceView : surfaceNum = " + surfaceNum + " ; camera switch ; stopped streaming camera = " + surfaceState.camera.getCameraNum());
                }
                surfaceState.streaming = true;
                surfaceState.camera = camera;
                surfaceState.surface = surfaceHolder.getSurface();
                cameraService.getCameraControls().startStreaming(camera.getCameraNum(), surfaceHolder.getSurface());
                LOGGER.debug("initSurfaceView : surfaceNum = " + surfaceNum + " ; camera switch ; started streaming camera = " + camera.getCameraNum());
            } else { // surface does not yet exist
                // First use of this slot in the current layout: the state, surface callback and
                // tap listener are created once here.
                if (!surfaceViews.containsKey(surfaceNum)) {
                    LOGGER.debug("initSurfaceView : create surface");
                    final SurfaceState newSurfaceState = new SurfaceState(this);
                    newSurfaceState.camera = camera;
                    newSurfaceState.surface = surfaceHolder.getSurface();
                    surfaceHolder.addCallback(new SurfaceCallback(this, surfaceNum, newSurfaceState, surfaceHolder));
                    cameraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps work as follows. A streaming slot with a single requested
                            // camera closes the overlay. In the multi view, a tap on a streaming
                            // slot focuses that camera. In focus mode, a tap goes back to the full
                            // list.
                            if (newSurfaceState.streaming) {
                                if (cameras != null && cameras.size() == 1) {
                                    showCameras(null, false);
                                    return;
                                }
                            }
                            if (focusCamera == null) {
                                if (newSurfaceState.streaming) {
                                    focusCamera(newSurfaceState.camera);
                                }
                            } else {
                                showCameras(cameras, false);
                            }
                        }
                    });
                    // Stored so later calls for this slot take the existing-state path.
                    surfaceViews.put(surfaceNum, newSurfaceState);
                }
                final SurfaceState surfaceState2 = surfaceViews.get(surfaceNum);
                // Starts now only if the layout was not just replaced; after a replacement,
                // surfaceCreated starts the stream instead.
                if (!suppressStart && !surfaceState2.streaming) {
                    if (surfaceState2.camera.getCameraNum() != camera.getCameraNum()) {
                        LOGGER.warn("Surface camera is not the same as streaming camera, should not happen !!!!!");
                    } else {
                        surfaceState2.streaming = true;
                        surfaceState2.surface = surfaceHolder.getSurface();
                        cameraService.getCameraControls().startStreaming(camera.getCameraNum(), surfaceHolder.getSurface());
                        LOGGER.debug("initSurfaceView : surface exists, started streaming to surface, camera = " + camera.getCameraNum());
                    }
                }
            }
        }
    }

    @Override
    public void overlayCamerasChanged(final List cameras, final boolean mustFocus) {
        // Runs showCameras on the main looper in posting order, whatever thread calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showCameras(cameras, mustFocus);
            }
        });
    }

    @Override
    public void clearedOverlayCameras() {
    }

    /**
     * Resets the view erasing all resources occupied. After this method is called, view will be null.
     */
    private void clearAll() {
        if (view != null) {
            windowManager.removeView(view);
            view = null;
            viewSize = 0;
            if (surfaceViews != null) {
                surfaceViews.clear();
            }
            cameras = null;
            cameraService.clearOverlayCameras();
        }
    }

    /**
     * Returns the view layout that needs to be created depending on the number of surfaces that need to be created.
     */
    private int getViewLayout(int requiredSize) {
        // Sizes 3 and 4 share the four-slot layout; any other size has no layout and yields -1.
        switch (requiredSize) {
            case 1:
                return R.layout.camera_view_1;
            case 2:
                return R.layout.camera_view_2;
            case 3:
            case 4:
                return R.layout.camera_view_4;
        }
        return -1;
    }

    /**
     * Per-slot state shared by streamToSurface, the tap listener and SurfaceCallback. surface
     * records where the current stream goes so that stops target the same Surface.
     */
    static class SurfaceState {

        final CameraOverlayService service;

        Camera camera;
        boolean created;
        boolean streaming;
        Surface surface;

        SurfaceState(CameraOverlayService service) {
            this.service = service;
        }

    }

    static class SurfaceCallback implements SurfaceHolder.Callback {

        final CameraOverlayService service;

        private SurfaceHolder surfaceHolder;
        private int surfaceNum;
        private SurfaceState surfaceState;

        SurfaceCallback(CameraOverlayService service, int surfaceNum, SurfaceState surfaceState, SurfaceHolder surfaceHolder) {
            this.service = service;
            this.surfaceNum = surfaceNum;
            this.surfaceState = surfaceState;
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LOGGER.debug("surfaceCreate() surfaceNum = " +surfaceNum + " ; cameraNum = " + surfaceState.camera.getCameraNum());
            this.surfaceState.created = true;
            // When inactive cameras are hidden and this slot's camera is not requested, the slot
            // stays blank; created is still set so a later start can run.
            if (!service.cameraService.getParamOverlayShowInactive() && !service.cameras.contains(surfaceState.camera)) {
                return;
            }
            if (!this.surfaceState.streaming) {
                startStreaming();
                LOGGER.debug("surfaceCreate() surfaceNum = " +surfaceNum + " ; cameraNum = " + surfaceState.camera.getCameraNum() + " ; started streaming");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LOGGER.debug("surfaceDestroyed() surfaceNum = " + surfaceNum);
            // The stream is stopped before the surface goes away; created is then cleared so
            // startStreaming waits for the next surfaceCreated.
            if (surfaceState.streaming) {
                stopStreaming();
                LOGGER.debug("surfaceDestroyed() surfaceNum = " +surfaceNum + " ; cameraNum = " + surfaceState.camera.getCameraNum() + " ; stopped streaming");
            }
            surfaceState.created = false;
        }

        private void startStreaming() {
            // Starting requires an existing surface, and a slot that is already streaming is left
            // alone.
            if (!this.surfaceState.streaming && this.surfaceState.created) {
                this.surfaceState.streaming = true;
                surfaceState.surface = surfaceHolder.getSurface();
                service.cameraService.getCameraControls().startStreaming(surfaceState.camera.getCameraNum(), surfaceHolder.getSurface());
            }
        }

        private void stopStreaming() {
            if (surfaceState.streaming) {
                this.surfaceState.streaming = false;
                service.cameraService.getCameraControls().stopStreaming(surfaceState.camera.getCameraNum(), surfaceState.surface);
            }
        }

    }

}
