/*
 * Shows live previews for the cameras selected by the camera service's display mask, one
 * SurfaceView per camera, and opens a detail screen when a preview is tapped. onCreateView picks
 * the layout from the camera count. onActivityCreated then maps each camera to a tagged surface
 * slot and attaches a SurfaceCallback that starts and stops that camera's stream. While resumed,
 * the fragment listens for overlay changes: it stops every stream when overlay cameras appear and
 * restarts them when the list is empty or cleared.
 */
package com.zenvolio.service.camera.views;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.camera.Camera;
import com.zenvolio.service.camera.CameraService;
import com.zenvolio.service.camera.CameraUtils;
import com.zenvolio.service.camera.OverlayCameraListener;
import com.zenvolio.service.log.Logger;
import com.zenvolio.service.log.LogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraOverview extends Fragment implements OverlayCameraListener {
    private static final Logger LOGGER = LogManager.createLogger("camera.CameraOverview");

    /**
     * Set once in onCreateView. It holds the camera count from the mask, 4 when there is no camera
     * service, or -1 when the mask yields no list.
     */
    private int viewSize;

    /**
     * Package-visible so SurfaceCallback can reach the camera controls through its overview
     * reference.
     */
    CameraService cameraService;

    /**
     * One callback per displayed camera, filled in onActivityCreated; stays null when no camera
     * service was found.
     */
    private List<SurfaceCallback> callbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cameraService = FWController.getInstance().getCameraService();
        if (cameraService == null) {
            viewSize = 4;
            return inflater.inflate(R.layout.camera_view_4, container, false);
        }
        callbacks = new ArrayList();
        viewSize = getViewSizeForCameras();
        return inflater.inflate(getViewLayout(viewSize), container, false);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        cameraService = FWController.getInstance().getCameraService();
        if (cameraService == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
        // Runs after onCreateView and depends on what it set up: viewSize, the inflated view
        // holding the tagged surfaces, and the callbacks list.
        List<Integer> cameras = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
        if (cameras != null) {
            for (int cNum : cameras) {
                Camera c = cameraService.getCamera(cNum);
                int cameraSurfaceNumber = getCameraSurfaceNumber(viewSize, c);
                // A slot number such as 2 looks up the view tagged cameraOverlay2 in the chosen
                // layout.
                SurfaceView view = (SurfaceView) getView().findViewWithTag("cameraOverlay" + cameraSurfaceNumber);
                SurfaceCallback callback = initSurfaceView(view, cNum);
                callbacks.add(callback);
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (cameraService != null) {
            // Paired with onPause, so overlay events reach this fragment only while it is resumed.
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

    @Override
    public void overlayCamerasChanged(List overlayCameras, boolean fullScreen) {
        // A non-empty list stops every stream; a null or empty one restarts them. fullScreen does
        // not change the choice, and SurfaceCallback ignores repeated start or stop calls.
        if (overlayCameras == null || overlayCameras.size() == 0) {
            LOGGER.debug("overlayCamerasChanged - start streaming");
            for (SurfaceCallback sc : callbacks) {
                sc.startStreaming();
            }
        } else {
            LOGGER.debug("overlayCamerasChanged - stop streaming");
            for (SurfaceCallback sc : callbacks) {
                sc.stopStreaming();
            }
        }
    }

    @Override
    public void clearedOverlayCameras() {
        for (SurfaceCallback sc : callbacks) {
            sc.startStreaming();
        }
    }

    /**
     * Returns the 1-based slot for a camera, or -1. With two views the lower camera number takes
     * slot 1: for cameras 3 and 5, camera 5 sees 3 and gets 2, while camera 3 sees 5 and gets 1.
     * With three or four views the slot is the camera's position in the mask list, so in [2, 4, 7]
     * camera 7 gets 3.
     */
    private int getCameraSurfaceNumber(int numViews, final Camera camera) {
        List cams = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
        if (cams == null) {
            return -1;
        }
        if (numViews == 1) {
            return 1;
        } else if (numViews == 2) {
            List camerasWithCommonMounting = new ArrayList();

            Iterator iterator = cams.iterator();
            while (iterator.hasNext()) {
                int cNum = (Integer) iterator.next();
                camerasWithCommonMounting.add(cameraService.getCamera(cNum));
            }

            // the first other camera decides the position of this one
            iterator = camerasWithCommonMounting.iterator();
            while (iterator.hasNext()) {
                Camera otherCamera = (Camera) iterator.next();
                if (otherCamera.getCameraNum() != camera.getCameraNum()) {
                    return otherCamera.getCameraNum() < camera.getCameraNum() ? 2 : 1;
                }
            }
            return -1;
        } else if (numViews == 3 || numViews == 4) {
            int counter = 1;
            Iterator iterator = cams.iterator();

            do {
                if (!iterator.hasNext()) {
                    return -1;
                }

                int cNum = (Integer) iterator.next();
                if (cNum == camera.getCameraNum()) {
                    return counter;
                }

                ++counter;
            } while (true);
        } else {
            return -1;
        }
    }

    private int getViewSizeForCameras() {
        List cams = CameraUtils.getCamerasFromMask(cameraService.getParamDisplayCameraMask());
        return cams == null ? -1 : cams.size();
    }

    /**
     * The holder callback ties the stream to the surface lifecycle, and a tap opens that camera's
     * detail view.
     */
    private SurfaceCallback initSurfaceView(SurfaceView view, final int cameraNum) {
        SurfaceHolder holder = view.getHolder();
        SurfaceCallback callback = new SurfaceCallback(this, cameraNum, holder);
        holder.addCallback(callback);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new CameraDetail(cameraNum));
            }
        });

        return callback;
    }

    /**
     * Swaps this fragment for the given one and adds the swap to the back stack, so back restores
     * the overview. Removal pauses this fragment, which unregisters the overlay listener.
     */
    final void openFragment(Fragment cameraDetail) {
        android.app.FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.remove(CameraOverview.this);
        transaction.add(R.id.camera_service_container, cameraDetail);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Counts 3 and 4, and any other value such as -1, use the four-slot layout.
     */
    private int getViewLayout(int viewSize) {
        switch (viewSize) {
            case 1:
                return R.layout.camera_view_1;
            case 2:
                return R.layout.camera_view_2;
            case 3:
            case 4:
            default:
                return R.layout.camera_view_4;
        }
    }

}
