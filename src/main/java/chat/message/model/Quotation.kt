/*
 * Stores a quoted message as a row of quotation, keyed by conversationId, time and sender
 * together.
 */
package chat.message.model

import androidx.room.Entity
import com.tordevia.swiss.securium.R
import d.a.a.a.s0.LocaleHelper

@Entity(
    tableName = "quotation",
    primaryKeys = ["conversationId","time","sender"]
)
data class Quotation (

    val conversationId: String,

    val time: Long,

    val sender: String?,

    val deleted: Boolean,

    val status: Int,

    val body: String?

) {

    /**
     * A deleted quotation shows the deletion notice whatever its body holds, and a null body shows
     * as empty.
     */
    val displayBody: String
        get() {
            return if (deleted){
                LocaleHelper.getResources().getString(R.string.message_deleted)
            }else
                body ?: ""
        }

}
