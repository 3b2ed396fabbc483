/*
 * Resolves the Not OK polygon style by passing the default style to the caller's mapper, then
 * stores the result in polygonState.
 */
package io.gallero.sdk.ui_v2.document.components.camera

/**
 * Default "Not OK" polygon style Job
 */
private suspend fun getNotOkPolygonStyleJob(
    getNotOkPolygonStyle: (defaultPolygonStyle: PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    polygonState: PolygonState,
) {
    val notOkPolygonStyle: PolygonStyle = getNotOkPolygonStyle(defaultPolygonStyle)
    polygonState.apply {
        setNotOkPolygonStyle(notOkPolygonStyle)
    }
}
