package appcontext

import android.content.Context

/**
 * The application context the SDK last saw (recorded by io.gallero.sdk.AndroidSdkModule), for
 * code that runs without a context of its own, such as a result contract built by the app.
 */
object ContextProvider {

    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun getContext(): Context? = context

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
