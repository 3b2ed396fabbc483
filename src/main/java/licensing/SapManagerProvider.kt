package licensing

import android.content.Context
import android.preference.PreferenceManager
import io.gallero.sap.SapManager

/**
 * The one [SapManager] of the process. [initialize] (called by GalleroSDKInitializer.initialize)
 * installs the licence key that GalleroSDKInitializer.setLicenseKey stored; every scanner and
 * frame handler checks its features against [get].
 */
object SapManagerProvider {

    private const val LICENSE_KEY_PREFERENCE = "GALLERO_SDK_LICENSE_KEY"

    @Volatile
    private var sapManager: SapManager? = null

    @JvmStatic
    @Synchronized
    fun initialize(context: Context) {
        val licenseKey = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(LICENSE_KEY_PREFERENCE, null)
        sapManager = SapManager().apply { initialize(context, licenseKey) }
    }

    @JvmStatic
    @Synchronized
    fun get(): SapManager = sapManager ?: SapManager().also { sapManager = it }
}
