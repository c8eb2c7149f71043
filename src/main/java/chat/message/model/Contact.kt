/*
 * Holds one roster entry for each account and JID pair, which is the table's key. Each entry keeps
 * a subscription, a presence status, a JSON keys blob, an avatar path and favorite flags, while
 * groupsJson lives only in memory. getKeys and getGroups replace a null JSON field with an empty
 * one. getFingerprints reads OTR fingerprints from the keys blob once and keeps the list. Contacts
 * sort by name ignoring case, while equals and hashCode use every constructor field.
 */
package chat.message.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import app.otr.OtrFingerprint
import app.util.FormatUtils
import app.jingle.session.Jid
import d.r.a.a.d.c
import java.util.ArrayList
import kotlin.jvm.Transient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "accounts_contacts",
    primaryKeys = ["account_id", "jid"],
    indices = [Index("account_id", "jid", unique = true)]
)
class Contact(@ColumnInfo(name = "account_id") @JvmField val accountId: String,
              @ColumnInfo(name = "server_name") @JvmField var serverName: String?,
              @ColumnInfo(name = "jid") @JvmField val jid: Jid,
              @ColumnInfo(name = "subscription") @JvmField var subscription: Int,
              @ColumnInfo(name = "status") @JvmField var status: Status,
              @ColumnInfo(name = "keys") @JvmField var keys: JSONObject?,
              @ColumnInfo(name = "avatar") @JvmField var avatarPath: String?,
              @Ignore @Transient @JvmField var groupsJson: JSONArray?,
              @ColumnInfo(name = "is_favorite") @JvmField var isFavorite: Boolean,
              @ColumnInfo(name = "is_anonymous_call") @JvmField var isAnonymousCall: Boolean,
              @ColumnInfo(name = "favorite_change_date") @JvmField var favoriteChangeDate: Long
): c, Comparable<Contact> {
    /**
     * Set by the first getFingerprints call, even when it finds none; later calls return this same
     * list without reading keys again.
     */
    @Ignore
    var cachedFingerprints: ArrayList<OtrFingerprint>? = null

    init {
        FormatUtils.displayNameFromJid(jid)
    }

    /**
     * Stores the new empty object in keys, so anything a caller adds to the result stays on the
     * contact; getRawKeys returns null instead.
     */
    fun getKeys(): JSONObject {
        if (keys == null) {
            keys = JSONObject()
        }
        return keys!!
    }

    /**
     * A contact with no server name shows its bare JID.
     */
    fun getName(): String {
        return serverName ?: jid.bare
    }
    fun getFavoriteChangeDate(): Long = favoriteChangeDate


    /**
     * Ignoring case, "alice" sorts before "Bob" even though 'B' comes before 'a' in raw character
     * order.
     */
    override fun compareTo(other: Contact): Int {
        return this.getName().compareTo(other.getName(), ignoreCase = true)
    }

    /**
     * Builds a fresh list on each call, so changing the result leaves groupsJson untouched.
     */
    fun getGroups(): List<String> {
        val result = ArrayList<String>()
        if (groupsJson == null) {
            groupsJson = JSONArray()
        }
        // A local val gives the loop a non-null reference, since Kotlin can't smart-cast the
        // mutable property.
        val groupsJson = groupsJson ?: return result

        for (i in 0 until groupsJson.length()) {
            try {
                // An entry that getString rejects is skipped, and the remaining entries are still
                // read.
                result.add(groupsJson.getString(i))
            } catch (ignored: JSONException) {
            }

        }
        return result
    }

    fun getRawKeys(): JSONObject? {
        return keys
    }

    fun getFingerprints(): ArrayList<OtrFingerprint> {
        if (cachedFingerprints != null) {
            return cachedFingerprints!!
        }

        val fingerprints = ArrayList<OtrFingerprint>()

            try {
                val keys = getKeys()

                // With no fingerprint key, the empty list is cached so the next call returns at
                // once.
                if (!keys.has("otr_fingerprint")) {
                    cachedFingerprints = fingerprints
                    return fingerprints
                }

                // Throws when the value isn't an array; the outer catch then leaves the list
                // empty.
                val otrFingerprints = keys.getJSONArray("otr_fingerprint")
                for (i in 0 until otrFingerprints.length()) {
                    try {
                        val fingerprintObject = otrFingerprints.get(i) as JSONObject
                        // Each entry needs both "value" and "device"; a JSONException on either
                        // one drops only that entry.
                        val fingerprintValue = fingerprintObject.getString("value")
                        val deviceId = fingerprintObject.getString("device")
                        fingerprints.add(OtrFingerprint(fingerprintValue, deviceId)
                        )
                    } catch (e: JSONException) {
                    }

                }
            } catch (ignored: JSONException) {
            }
        // The list is cached even when some entries were dropped.
        cachedFingerprints = fingerprints
        return cachedFingerprints!!
    }

    fun getSubscription(): Int {
        return subscription
    }

    /**
     * AWAY and BUSY count as not online.
     */
    fun isOnline(): Boolean {
        return status == Status.ONLINE
    }

    /**
     * cachedFingerprints is left out, so two contacts with the same fields are equal whether or
     * not either has parsed its keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is Contact) {
            if (accountId == other.accountId
                && serverName == other.serverName
                && jid == other.jid
                && subscription == other.subscription
                && status == other.status
                && keys == other.keys
                && avatarPath == other.avatarPath
                && groupsJson == other.groupsJson
                && isFavorite == other.isFavorite
                && isAnonymousCall == other.isAnonymousCall
                && favoriteChangeDate == other.favoriteChangeDate
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Uses the same fields as equals and folds each one in with a multiplier of 31, so equal
     * contacts get equal hashes.
     */
    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + (serverName?.hashCode() ?: 0)
        result = 31 * result + jid.hashCode()
        result = 31 * result + subscription
        result = 31 * result + status.hashCode()
        result = 31 * result + (keys?.hashCode() ?: 0)
        result = 31 * result + (avatarPath?.hashCode() ?: 0)
        result = 31 * result + (groupsJson?.hashCode() ?: 0)
        result = 31 * result + (if (isFavorite) 1 else 0)
        result = 31 * result + (if (isAnonymousCall) 1 else 0)
        result = 31 * result + favoriteChangeDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "Contact(accountId=$accountId, serverName=$serverName, jid=$jid, subscription=$subscription, status=$status, keys=$keys, avatarPath=$avatarPath, groupsJson=$groupsJson, isFavorite=$isFavorite, isAnonymousCall=$isAnonymousCall, favoriteChangeDate=$favoriteChangeDate)"
    }

    /**
     * value isn't declared as a property, so code can read only each constant's name and ordinal.
     */
    enum class Status(value: Int) {
        OFFLINE(0),
        ONLINE(1),
        AWAY(2),
        BUSY(3)
    }
}
