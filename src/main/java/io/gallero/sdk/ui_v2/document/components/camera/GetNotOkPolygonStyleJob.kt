package io.gallero.sdk.ui_v2.document.components.camera

/**
 * Default "Not OK" polygon style Job
 */
private suspend fun getNotOkPolygonStyleJob(
    getNotOkPolygonStyle: (defaultPolygonStyle: IPolygonStyle) -> IPolygonStyle,
    defaultPolygonStyle: IPolygonStyle,
    polygonState: PolygonState,
) {
    // The mapper gets the default style; defaultPolygonStyleMapper returns it unchanged.
    val notOkPolygonStyle: IPolygonStyle = getNotOkPolygonStyle(defaultPolygonStyle)
    polygonState.apply {
        setNotOkStyle(notOkPolygonStyle)
    }
}
