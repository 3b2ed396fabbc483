/*
 * Stand-in for CameraX (androidx.camera:camera-lifecycle), which the package registries here do
 * not serve: binds use cases to a camera for as long as a lifecycle lives.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.BoundCamera;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<BoundCamera> cameras = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /**
     * Opens the selected camera for the use cases; it runs while [owner] is started and closes
     * when the owner is destroyed.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        BoundCamera camera = new BoundCamera(owner, selector, useCases);
        cameras.add(camera);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                release(camera);
            }
        });
        return camera;
    }

    public synchronized void unbind(UseCase... useCases) {
        for (BoundCamera camera : new ArrayList<>(cameras)) {
            for (UseCase useCase : useCases) {
                if (camera.isBoundTo(useCase)) {
                    release(camera);
                    break;
                }
            }
        }
    }

    public synchronized void unbindAll() {
        for (BoundCamera camera : new ArrayList<>(cameras)) {
            release(camera);
        }
    }

    private synchronized void release(BoundCamera camera) {
        camera.close();
        cameras.remove(camera);
    }
}
