package io.gallero.sdk.ui_v2.common

/**
 * Specifies which camera module to use.
 */
enum class CameraModule {
    /**
     * Standard front-facing camera of the device.
     */
    FRONT,

    /**
     * Built-in rear standard camera.
     */
    BACK,

    /**
     * Widest rear camera.
     */
    BACK_WIDEST;

    companion object {
        @JvmStatic
        fun fromJson(json: String): CameraModule = valueOf(json)
    }

    fun toJson(): String = name
}
