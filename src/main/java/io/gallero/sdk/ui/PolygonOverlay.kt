package io.gallero.sdk.ui

/**
 * A view drawn over the camera preview that shows what was detected in the frames (polygons,
 * AR content).
 */
interface PolygonOverlay
