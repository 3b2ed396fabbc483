package io.gallero.sdk.ui_v2.document.components.camera

/**
 * Default polygon style mapper: returns the given style unchanged.
 */
val defaultPolygonStyleMapper: (PolygonStyle) -> PolygonStyle = { it }
