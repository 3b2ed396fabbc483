/*
 * Binds the scan-count layout to typed fields: inflate expands the layout and passes its root to
 * bind, which looks up the polygon view and either builds the binding or throws when that view is
 * absent. The constructor is private, so instances come only from bind and every field is
 * non-null.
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
import io.gallero.sdk.barcode.ui.BarcodePolygonsStaticView;
import io.gallero.sdk.ui.camera.GalleroCameraXView;

/**
 * View binding for the scan-count layout. The root view is itself the camera view, so rootView and
 * galleroCameraView are the same object.
 */
public final class GalleroSdkBarcodeScanCountViewBinding implements b_2 {
  @NonNull
  private final GalleroCameraXView rootView;

  @NonNull
  public final BarcodePolygonsStaticView barcodesPolygonView;

  @NonNull
  public final GalleroCameraXView galleroCameraView;

  private GalleroSdkBarcodeScanCountViewBinding(@NonNull GalleroCameraXView rootView,
      @NonNull BarcodePolygonsStaticView barcodesPolygonView,
      @NonNull GalleroCameraXView galleroCameraView) {
    this.rootView = rootView;
    this.barcodesPolygonView = barcodesPolygonView;
    this.galleroCameraView = galleroCameraView;
  }

  @Override
  @NonNull
  public GalleroCameraXView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can give the root matching layout params;
    // attaching is left to the addView below, which runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_scan_count_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break to one shared error path; id keeps the ID
    // last tried, so the message names the view that was missing.
    missingId: {
      id = R.id.barcodes_polygon_view;
      BarcodePolygonsStaticView barcodesPolygonView = (BarcodePolygonsStaticView) c_2.a(rootView, id);
      if (barcodesPolygonView == null) {
        break missingId;
      }

      // The root must be a GalleroCameraXView, or this cast throws ClassCastException.
      GalleroCameraXView galleroCameraView = (GalleroCameraXView) rootView;

      return new GalleroSdkBarcodeScanCountViewBinding((GalleroCameraXView) rootView, barcodesPolygonView,
          galleroCameraView);
    }
    // getResourceName turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
