/*
 * Hosts a view-based polygon cropping editor inside Compose, keeping one inflated view and its
 * polygon and magnifier children across recompositions. Each LaunchedEffect is keyed on a
 * collected value from CroppingState or the image state, so a change restarts it and pushes the
 * new rotation, polygon, line segments or bitmap into the view. Edits flow back only through the
 * interaction listener, which passes the polygon to croppingState.updatePolygon when a drag ends.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import io.gallero.sdk.ui.EditPolygonImageView
import io.gallero.sdk.ui.MagnifierView
import io.gallero.sdk.ui_v2.document.R

@Composable
fun CropPolygonImageView(
    modifier: Modifier = Modifier,
    croppingState: CroppingState,
    imageState: State<Bitmap?>,
    edgeColor: Color = Color.White,
    snapEdgeColor: Color = Color.White,
    anchorColor: Color = Color.White,
) {
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    // In preview mode an empty placeholder layout is used instead of the real cropping views
    val view: View = remember {
        if (isPreview) FrameLayout(context)
        else LayoutInflater.from(context).inflate(R.layout.cropping_screen_view_magnifier_wrapper, null, false)
    }
    // In preview the placeholder has no children, so this lookup and the magnifier lookup yield
    // null, which is why later calls use safe calls.
    val polygonView = remember {
        view.findViewById<EditPolygonImageView>(R.id.polygon_view)
    }
    val magnifier = remember {
        view.findViewById<MagnifierView>(R.id.magnifier)
    }


    // Rotation is truncated to whole degrees, e.g. 90.7 becomes 90.0; before the view is attached
    // it is set directly instead of animated.
    LaunchedEffect(croppingState.rotationFlow.collectAsState().value) {
        if (view.isAttachedToWindow) {
            polygonView?.animateRotation(croppingState.rotationFlow.value.toInt().toFloat())
        } else {
            polygonView?.rotation = croppingState.rotationFlow.value.toInt().toFloat()
        }
    }

    LaunchedEffect(croppingState.polygonFlow.collectAsState().value) {
        if (isPreview) return@LaunchedEffect
        polygonView?.setPolygon(croppingState.polygonFlow.value)
    }

    // Adding the two collected values into one key restarts this effect when either set of line
    // segments changes.
    LaunchedEffect(
        croppingState.detectedLineSegmentsFlow.collectAsState().value
        +
        croppingState.lineSegments.collectAsState().value
    ) {
        if (isPreview) return@LaunchedEffect
        polygonView?.setDetectedLines(
            croppingState.detectedLineSegmentsFlow.value,
            croppingState.lineSegments.value
        )
    }

    // Colors are set only here, so they are reapplied when the image changes; magnifier.applyTo
    // runs after the bitmap is set.
    LaunchedEffect(imageState.value) {
        polygonView?.setBorderColor(edgeColor.toArgb())
        polygonView?.setDetectionLineColor(snapEdgeColor.toArgb())
        polygonView?.setBitmapTint(anchorColor.toArgb())
        polygonView?.setImageBitmap(imageState.value)
        polygonView?.let { magnifier?.applyTo(it) }
    }

    // Without an image an empty Box keeps the modifier's size and clipping, and the factory, with
    // its listener, runs only once an image exists.
    if (imageState.value != null) {
        AndroidView(
            modifier = modifier.clipToBounds(),
            factory = {
                if (!isPreview) {
                    polygonView!!.interactionListener = EditPolygonImageView.InteractionListener { processing ->
                        // Push the polygon back to the state once the user stops dragging
                        if (!processing) {
                            // Points are copied into new PointF objects before being handed to the
                            // state.
                            val list = polygonView.updatePolygonPoints().map { point ->
                                PointF(point.x, point.y)
                            }.toList()
                            croppingState.updatePolygon(list)
                        }
                    }
                }
                view
            }
        )
    } else {
        Box(modifier = modifier.clipToBounds())
    }
}
