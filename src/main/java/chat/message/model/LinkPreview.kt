/*
 * Stores the metadata loaded for a link in a message as a row of linkpreview. Both factories pass
 * id 0 so Room assigns the id on insert, leave the page fields null and stamp dateLoaded with the
 * current time. Only createLinkPreviewWithUrl also copies link into url.
 */
package chat.message.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "linkpreview")
data class LinkPreview (

    @PrimaryKey(autoGenerate = true)
    val id: Int,

    val messageId: String,

    val conversationId: String,

    val link: String,

    val title: String?,

    val type: String?,

    val image: String?,

    val url: String?,

    val siteName: String?,

    val description: String?,

    val dateLoaded: Date

) {

    /**
     * type and url are not checked, so a fresh createLinkPreviewWithUrl result still counts as
     * empty.
     */
    fun isEmpty(): Boolean {
        return title.isNullOrEmpty() && image.isNullOrEmpty() && siteName.isNullOrEmpty() && description.isNullOrEmpty()
    }

    companion object Factory {
        fun createLinkPreview(messageId: String, conversationId: String, link: String): LinkPreview {
            return LinkPreview(0, messageId, conversationId, link, null, null, null, null, null, null, Date())
        }

        fun createLinkPreviewWithUrl(messageId: String, conversationId: String, link: String): LinkPreview {
            return LinkPreview(0, messageId, conversationId, link, null, null, link, null, null, null, Date())
        }

    }

}
