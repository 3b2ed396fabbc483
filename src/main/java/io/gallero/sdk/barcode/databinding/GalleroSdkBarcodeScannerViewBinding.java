/*
 * Binds the scanner layout to typed fields: inflate expands the layout and passes its root to
 * bind, which looks up the polygon view and the finder overlay. It then builds the binding, or
 * throws naming the first of them that is absent. The constructor is private, so instances come
 * only from bind.
 */
package io.gallero.sdk.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c3.b_2;
import c3.c_2;

import io.gallero.sdk.barcode.R;
import io.gallero.sdk.barcode.ui.BarcodePolygonsView;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;

/**
 * View binding for the scanner layout. The root view is itself the camera container, so rootView
 * and galleroCameraView are the same object.
 */
public final class GalleroSdkBarcodeScannerViewBinding implements b_2 {
  @NonNull
  private final GalleroCameraContainerView rootView;

  @NonNull
  public final BarcodePolygonsView barcodesPolygonView;

  @NonNull
  public final FinderOverlayView finderOverlay;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  private GalleroSdkBarcodeScannerViewBinding(@NonNull GalleroCameraContainerView rootView,
      @NonNull BarcodePolygonsView barcodesPolygonView, @NonNull FinderOverlayView finderOverlay,
      @NonNull GalleroCameraContainerView galleroCameraView) {
    this.rootView = rootView;
    this.barcodesPolygonView = barcodesPolygonView;
    this.finderOverlay = finderOverlay;
    this.galleroCameraView = galleroCameraView;
  }

  @Override
  @NonNull
  public GalleroCameraContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBarcodeScannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the root gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeScannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching layout params;
    // attaching is left to the addView below, which runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_scanner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeScannerViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and stop at the first null; id is reassigned before each one, so it
    // always holds the ID that failed.
    missingId: {
      id = R.id.barcodes_polygon_view;
      BarcodePolygonsView barcodesPolygonView = (BarcodePolygonsView) c_2.a(rootView, id);
      if (barcodesPolygonView == null) {
        break missingId;
      }

      // Example: with the polygon view present but the finder overlay absent, id is
      // R.id.finder_overlay when the break runs, so the exception names finder_overlay.
      id = R.id.finder_overlay;
      FinderOverlayView finderOverlay = (FinderOverlayView) c_2.a(rootView, id);
      if (finderOverlay == null) {
        break missingId;
      }

      // The root must be a GalleroCameraContainerView, or this cast throws ClassCastException.
      GalleroCameraContainerView galleroCameraView = (GalleroCameraContainerView) rootView;

      return new GalleroSdkBarcodeScannerViewBinding((GalleroCameraContainerView) rootView, barcodesPolygonView,
          finderOverlay, galleroCameraView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
