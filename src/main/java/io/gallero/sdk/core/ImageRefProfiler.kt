/*
 * Static wrappers that forward each call to a JNI native function: switching on detailed
 * profiling, capturing an ImageRefPoolSnapshot, and comparing two snapshots into an
 * ImageRefPoolSnapshotsDiff.
 */
package io.gallero.sdk.core

class ImageRefProfiler {

    companion object {

        @JvmStatic
        fun enableDetailedProfiling() {
            enableDetailedProfilingNative()
        }

        @JvmStatic
        fun makeSnapshot(): ImageRefPoolSnapshot {
            return makeSnapshotNative()
        }

        @JvmStatic
        fun diff(firstSnapshot: ImageRefPoolSnapshot, secondSnapshot: ImageRefPoolSnapshot): ImageRefPoolSnapshotsDiff {
            return diffNative(firstSnapshot, secondSnapshot)
        }

        /**
         * These external functions are bound through JNI, so calling any wrapper before the native
         * library is loaded throws UnsatisfiedLinkError.
         */
        @JvmStatic
        private external fun diffNative(
            firstSnapshot: ImageRefPoolSnapshot,
            secondSnapshot: ImageRefPoolSnapshot
        ): ImageRefPoolSnapshotsDiff

        @JvmStatic
        private external fun enableDetailedProfilingNative()

        @JvmStatic
        private external fun makeSnapshotNative(): ImageRefPoolSnapshot
    }
}
