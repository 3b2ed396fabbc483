/*
 * Shows one camera full-screen inside a fragment by streaming it onto a SurfaceView. The camera
 * number travels in the fragment arguments and is read when the activity is created, which is also
 * when the surface callback is attached. While the fragment is resumed it listens for
 * overlay-camera changes. The nested callback turns surface lifecycle events and overlay events
 * into start and stop calls on the camera controls, guarded by two flags so repeated calls do
 * nothing. Tapping the surface pops the back stack.
 */
package com.zenvolio.service.camera.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.OverlayCameraListener;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.util.List;

/**
 * Detail camera fragment. Allows streaming to the surface defined by the view.
 */
public class CameraDetail extends Fragment implements OverlayCameraListener {

    private final static Logger LOGGER = LogManager.createLogger("camera.CameraDetail");

    /**
     * Read from the arguments in onActivityCreated rather than from the constructor, so it is also
     * set when the framework recreates the fragment with the no-argument constructor.
     */
    private int camera;

    /**
     * Package-private so the nested SurfaceCallback can reach the camera controls through
     * detail.cameraService.
     */
    CameraService cameraService;

    /**
     * Created in initSurfaceView; both overlay listener methods forward to it.
     */
    private SurfaceCallback callback;

    /**
     * The framework recreates fragments through this constructor, so state must come from the
     * arguments Bundle.
     */
    public CameraDetail() {
    }

    /**
     * The number is stored in the arguments Bundle, which the framework restores, instead of in a
     * field.
     */
    public CameraDetail(int camera) {
        Bundle args = new Bundle();
        args.putInt("camera", camera);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_view_1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fetched before the surface is set up, because every start and stop call goes through
        // this service.
        cameraService = FWController.getInstance().getCameraService();
        camera = getArguments().getInt("camera");
        // The surface is looked up by its tag "cameraOverlay1" in the inflated camera_view_1
        // layout.
        SurfaceView mSurfaceView = (SurfaceView) getView().findViewWithTag("cameraOverlay1");
        initSurfaceView(mSurfaceView, this.camera);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // When no service is available, no listener is registered here and onPause skips
        // unregistering, so the two calls stay paired.
        if (cameraService != null) {
            cameraService.registerOverlayCameraListener(this);
            LOGGER.debug("onResume - registered listener");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (cameraService != null) {
            cameraService.unregisterOverlayCameraListener(this);
            LOGGER.debug("onPause - unregistered listener");
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy");
        super.onDestroy();
    }

    /**
     * Inits the surface view. Add a SurfaceCallback so start/stop streaming is done automatically.
     */
    private void initSurfaceView(SurfaceView surfaceView, int cameraNumber) {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        this.callback = new SurfaceCallback(this, cameraNumber, surfaceHolder);
        surfaceHolder.addCallback(this.callback);
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                // Only pops when there is an entry; with an empty back stack a tap does nothing.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
            }

        });
    }

    /**
     * Stops this view's stream while the overlay lists any camera, and restarts it when the list
     * is null or empty.
     */
    @Override
    public void overlayCamerasChanged(List cameras, boolean mustFocus) {
        // stream only while no overlay cameras are shown
        if (cameras == null || cameras.size() == 0) {
            LOGGER.debug("overlayCamerasChanged - start streaming");
            callback.startStreaming();
        } else {
            LOGGER.debug("overlayCamerasChanged - stop streaming");
            callback.stopStreaming();
        }
    }

    @Override
    public void clearedOverlayCameras() {
        // startStreaming does nothing if the surface is not created yet or a stream is already
        // running.
        callback.startStreaming();
    }

    /**
     * Keeps created and streaming flags so that start and stop requests from the surface lifecycle
     * and from overlay events can arrive in any order without duplicate calls.
     */
    static class SurfaceCallback implements SurfaceHolder.Callback {

        final CameraDetail detail;

        private SurfaceHolder surfaceHolder;
        private int camera;

        private boolean created;
        private boolean streaming;

        SurfaceCallback(CameraDetail detail, int camera, SurfaceHolder surfaceHolder) {
            this.detail = detail;
            this.camera = camera;
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Set before startStreaming, because that method starts only once the surface exists.
            this.created = true;
            startStreaming();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopStreaming();
        }

        final void startStreaming() {
            // For example, if the overlay is cleared before the surface exists, created is false
            // and nothing happens; surfaceCreated later starts the stream.
            if (!streaming && created) {
                streaming = true;
                detail.cameraService.getCameraControls().startStreaming(camera, surfaceHolder.getSurface());
            }
        }

        final void stopStreaming() {
            // A stop without a running stream is ignored, so surfaceDestroyed after an overlay
            // stop makes no second call.
            if (streaming) {
                streaming = false;
                detail.cameraService.getCameraControls().stopStreaming(camera, surfaceHolder.getSurface());
            }
        }

    }

}
