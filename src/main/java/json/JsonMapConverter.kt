package json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a [JSONObject] into the map that the model classes' Map constructors read: nested objects
 * become maps, arrays become lists, every other value (numbers, strings, booleans and
 * [JSONObject.NULL]) is kept as it is, so a key written as JSONObject.NULL still reads back as
 * JSONObject.NULL.
 */
object JsonMapConverter {

    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> {
        val map = LinkedHashMap<String, Any>(json.length())
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = convert(json.opt(key)) ?: JSONObject.NULL
        }
        return map
    }

    private fun toList(array: JSONArray): List<Any> = List(array.length()) { convert(array.opt(it)) ?: JSONObject.NULL }

    private fun convert(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> toList(value)
        else -> value
    }
}

/**
 * The same as [JsonMapConverter.toMap].
 */
fun JSONObject.toMap(): Map<String, Any> = JsonMapConverter.toMap(this)
