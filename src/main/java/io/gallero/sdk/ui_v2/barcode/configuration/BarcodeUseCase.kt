/*
 * Models a closed set of barcode scanning use cases that can be rebuilt from a map, deep-copied
 * and serialized to JSON. The companion's invoke reads the map's "_type" entry to choose which of
 * three subclass constructors receives the whole map, while the factory functions build each
 * subclass with no arguments.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import androidx.compose.runtime.Stable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

@Stable
sealed class BarcodeUseCase : Parcelable {

    companion object {
        /**
         * Create the use case named by the "_type" entry of the given map.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): BarcodeUseCase {
            // A missing, null or unmatched "_type" value reaches the else branch and throws
            // IllegalArgumentException naming that value.
            return when (source["_type"]) {
                "SingleScanningMode" -> SingleScanningMode(source)
                "MultipleScanningMode" -> MultipleScanningMode(source)
                "FindAndPickScanningMode" -> FindAndPickScanningMode(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun singleScanningMode(): SingleScanningMode = SingleScanningMode()

        @JvmStatic
        fun multipleScanningMode(): MultipleScanningMode = MultipleScanningMode()

        @JvmStatic
        fun findAndPickScanningMode(): FindAndPickScanningMode = FindAndPickScanningMode()
    }

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): BarcodeUseCase

    abstract val _type: String
}
