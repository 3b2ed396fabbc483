package json

import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Starts the [JSONObject] that a model's toJson fills in. [parameterName] names the
 * [ToJsonConfiguration] argument in the error raised when a caller passes none; a type tag
 * ([typeKey] = [typeName], e.g. "_type") is written first, so that a reader can pick the subclass.
 */
object JsonObjectFactory {

    @JvmStatic
    @JvmOverloads
    fun create(configuration: ToJsonConfiguration?, parameterName: String = "config"): JSONObject {
        requireNotNull(configuration) { "Parameter $parameterName must not be null" }
        return JSONObject()
    }

    @JvmStatic
    fun create(configuration: ToJsonConfiguration?, parameterName: String, typeKey: String, typeName: String): JSONObject =
        create(configuration, parameterName).put(typeKey, typeName)
}
