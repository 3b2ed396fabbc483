package io.gallero.sdk.ui_v2.document.components.camera

/**
 * Default "OK" polygon style Job
 */
private suspend fun getOkPolygonStyleJob(
    getOkPolygonStyle: (defaultPolygonStyle: IPolygonStyle) -> IPolygonStyle,
    defaultPolygonStyle: IPolygonStyle,
    polygonState: PolygonState,
) {
    // Mirrors the not-OK job; the mapped result becomes the OK style.
    val okPolygonStyle: IPolygonStyle = getOkPolygonStyle(defaultPolygonStyle)
    polygonState.apply {
        setOkStyle(okPolygonStyle)
    }
}
