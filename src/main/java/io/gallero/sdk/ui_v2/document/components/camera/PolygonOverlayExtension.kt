/*
 * Declares optional hooks for a document-detection overlay. Every hook has an empty default, so
 * implementers override only what they need. The two wrapper methods let callers that hold a
 * DrawScope reach the layer functions declared with a receiver.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.PointF
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

interface PolygonOverlayExtension{

    fun updatePoints(points: FloatArray) {
    }

    @Composable
    fun Init() {
    }

    fun onOkDetectedDocument(polygon: List<PointF>) {
    }

    fun onBadDetectedDocument(polygon: List<PointF>) {
    }

    fun DrawScope.drawForegroundLayer(path: Path, width: Int, height: Int){

    }
    /**
     * Member extensions need the interface instance in scope, so this forwards the given scope as
     * the receiver for outside callers.
     */
    fun drawForeground(scope: DrawScope, path: Path, width: Int, height: Int) {
        scope.drawForegroundLayer(path, width, height)
    }

    fun DrawScope.drawBackdropLayer(path: Path, width: Int, height: Int){

    }
    fun drawBackdrop(scope: DrawScope, path: Path, width: Int, height: Int) {
        scope.drawBackdropLayer(path, width, height)
    }
}
