/*
 * Reads a string from the application's manifest meta-data for a key. It returns an empty string
 * when the package lookup fails, there is no meta-data, or the key has no string value.
 */
package io.gallero.sdk.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import io.gallero.sdk.util.log.LoggerProvider

/**
 * Utility object to easily read values from manifest.
 */
object ManifestConstantsProvider {

    fun getConstantValue(context: Context, key: String): String? {
        val app: ApplicationInfo? = try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            // The lookup failure is logged and then handled like absent meta-data.
            LoggerProvider.logger.logException(e)
            null
        }
        val value = if (app == null || app.metaData == null || app.metaData.getString(key) == null)
            "" else app.metaData.getString(key)
        return value;
    }
}
