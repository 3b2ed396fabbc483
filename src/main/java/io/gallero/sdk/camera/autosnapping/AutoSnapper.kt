package io.gallero.sdk.camera.autosnapping

/**
 * Takes a picture by itself once what the camera sees is good enough ([trySnap] with what the
 * frame handler found) and the device is held still.
 */
interface AutoSnapper<T : Any> {

    fun trySnap(param: T)

    /** Asked just before an automatic snap; true means the snap is consumed and no picture taken. */
    fun interface AutoSnapCallback {
        fun onAutoSnapping(): Boolean

        companion object {
            fun noOpCallback(): AutoSnapCallback = AutoSnapCallback { false }
        }
    }

    /** Follows the countdown to an automatic snap, e.g. to animate it. */
    interface AutoSnappingListener {
        /** A snap will follow in [duration] milliseconds unless the device moves. */
        fun onAutoSnappingIn(duration: Long) {}

        fun onAutoSnappingFinished()

        fun onAutoSnappingCanceled()

        companion object {
            fun noOpListener(): AutoSnappingListener = object : AutoSnappingListener {
                override fun onAutoSnappingFinished() {}
                override fun onAutoSnappingCanceled() {}
            }
        }
    }
}
