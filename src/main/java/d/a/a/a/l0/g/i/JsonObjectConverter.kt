/*
 * Room type converters between JSONObject and its JSON text. Any exception while parsing gives
 * null rather than failing the read. fromString and toJsonObject perform the same parse.
 */
package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import org.json.JSONObject

class JsonObjectConverter {
    @TypeConverter
    fun parseJsonObject(jsonObject: String?): JSONObject? {
        return try {
            JSONObject(jsonObject)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun jsonObjectToString(jsonObject: JSONObject?): String {
        return jsonObject.toString()
    }

    /** [parseJsonObject] under the names the query loaders call. */
    fun fromString(jsonObject: String?): JSONObject? = parseJsonObject(jsonObject)

    fun toJsonObject(jsonObject: String?): JSONObject? = parseJsonObject(jsonObject)
}
