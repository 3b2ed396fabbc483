/*
 * Tunes TensorFlow Lite acceleration for the current device before use. The brand and model from
 * Build are upper-cased and joined as BRAND_MODEL, then checked against fixed exclusion lists. The
 * results drive native switches. GPU program caching is only ever switched off, never on. GPU
 * acceleration is forced off for a listed brand or model and otherwise follows the caller's flag.
 * XNNPACK always follows the caller's flag.
 */
package io.gallero.common.util

import android.os.Build
import java.util.Locale

/** Helper functions to setup the TensorFlow environment. */
public class TensorFlowUtils {
    public companion object {
        /**
         * Matched by exact equality against the joined BRAND_MODEL string, not by prefix.
         */
        private val MODELS_WITHOUT_GPU_PROGRAM_CACHING = listOf(
            "SAMSUNG_SM-S908",
            "SAMSUNG_SM-S906",
            "SAMSUNG_SM-S901"
        );

        private val MODELS_WITHOUT_GPU_ACCELERATION = listOf(
            "CAT_S52",
            "BLACKVIEW_BV4900",
            "REDMI_ANGELICA",
            "REDMI_ANGELICAN",
            "REDMI_M2006C3MNG",
            "REDMI_M2006C3MG",
            "REDMI_DANDELION",
            "REDMI_220233L2G",
            "REDMI_M2006C3LC",
            "REDMI_M2006C3LG",
            "REDMI_M2006C3LI",
            "REDMI_M2006C3LVG",
            "REDMI_CATTAIL",
            "REDMI_M2006C3MII",
            "REDMI_GALAHAD",
            "REDMI_M2004J19C",
            "REDMI_M2004J19G",
            "REDMI_M2010J19SI",
            "SAMSUNG_SM-G530FZ",
        );

        /**
         * Compared against the brand alone, so every model of a listed brand loses GPU
         * acceleration.
         */
        private val BRANDS_WITHOUT_GPU_ACCELERATION = listOf("WIKO");

        /**
         * Checks model compatibility and enables TensorFlow-Lite features.
         *
         * @param xnnpackEnabled enable XNNPACK acceleration for CPUs.
         * @param gpuEnabled enable optimization for GPUs.
         */
        @JvmStatic
        public fun prepareTensorFlow(xnnpackEnabled: Boolean, gpuEnabled: Boolean) {
            var modelNameProbe = getDeviceModelByBrandName();
            var deviceBrand = getDeviceBrandName();

            // No call is made for unlisted models, so whatever caching state the native side
            // already has stays in effect.
            if (MODELS_WITHOUT_GPU_PROGRAM_CACHING.contains(modelNameProbe)) {
                allowGpuProgramCaching(false);
            }

            // The exclusion lists win over the caller: gpuEnabled = true is ignored on a listed
            // device.
            if ((BRANDS_WITHOUT_GPU_ACCELERATION.contains(deviceBrand)) ||
                (MODELS_WITHOUT_GPU_ACCELERATION.contains(modelNameProbe))) {
                allowGpuAcceleration(false);
            } else {
                allowGpuAcceleration(gpuEnabled);
            }

            allowXnnpackAcceleration(xnnpackEnabled);
        }

        /**
         * Locale.ROOT keeps upper-casing independent of the device language, so list matching does
         * not vary with locale.
         */
        private fun getDeviceBrandName(): String = Build.BRAND.uppercase(Locale.ROOT);

        private fun getDeviceModelName(): String = Build.MODEL.uppercase(Locale.ROOT);

        /**
         * For example, brand "Redmi" and model "M2006C3MG" give "REDMI_M2006C3MG", which is in the
         * GPU exclusion list.
         */
        private fun getDeviceModelByBrandName(): String = "${getDeviceBrandName()}_${getDeviceModelName()}";

        /**
         * Implemented in native code, so calling it before the backing library is loaded throws
         * UnsatisfiedLinkError.
         */
        @JvmStatic
        private external fun allowGpuProgramCaching(allow: Boolean);

        @JvmStatic
        private external fun allowGpuAcceleration(allow: Boolean);

        @JvmStatic
        private external fun allowXnnpackAcceleration(allow: Boolean);

        /**
         * Precompile TensorFlow programs under the given folder.
         */
        @JvmStatic
        public external fun precompilePrograms(cacheDir: String);
    }
}
