/*
 * Room type converters between JSONArray and its JSON text. Any exception while parsing gives null
 * rather than failing the read. fromString and toJsonArray perform the same parse.
 */
package d.a.a.a.l0.g.i

import androidx.room.TypeConverter
import org.json.JSONArray

class JsonArrayConverter {
    @TypeConverter
    fun parseJsonArray(jsonArray: String?): JSONArray? {
        return try {
            JSONArray(jsonArray)
        } catch (e: Exception) {
            null
        }
    }

    @TypeConverter
    fun jsonArrayToString(jsonArray: JSONArray?): String {
        return jsonArray.toString()
    }

    /** [parseJsonArray] under the names the query loaders call. */
    fun fromString(jsonArray: String?): JSONArray? = parseJsonArray(jsonArray)

    fun toJsonArray(jsonArray: String?): JSONArray? = parseJsonArray(jsonArray)
}
