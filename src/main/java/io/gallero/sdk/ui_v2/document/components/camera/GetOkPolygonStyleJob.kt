/*
 * Resolves the OK polygon style by passing the default style to the caller's mapper and stores the
 * result in polygonState.
 */
package io.gallero.sdk.ui_v2.document.components.camera

/**
 * Default "OK" polygon style Job
 */
private suspend fun getOkPolygonStyleJob(
    getOkPolygonStyle: (defaultPolygonStyle: PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    polygonState: PolygonState,
) {
    val okPolygonStyle: PolygonStyle = getOkPolygonStyle(defaultPolygonStyle)
    polygonState.apply {
        setOkPolygonStyle(okPolygonStyle)
    }
}
