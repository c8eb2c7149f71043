/*
 * Holds one account's stored fields, plus a Jid kept beside username and server and an auth token
 * outside the stored set. Option flags are bits of options, read and written by position through
 * isOptionSet and setOption. The secondary constructors start a new account with a random UUID id,
 * offline state and a fixed starting set of those bits. keys is a JSON object created on the first
 * putKey, and storeOtrKeys fills it with hex key parts. setJid keeps jid, username and server in
 * step, and setResource and applyToken both go through it.
 */
package com.tordevia.swiss.securium.model.room

import android.text.TextUtils
import app.jingle.session.Jid
import com.tordevia.swiss.securium.xmpp.XmppConnection
import org.json.JSONException
import org.json.JSONObject
import app.account.token.TokenResult
import java.security.spec.DSAPrivateKeySpec
import java.security.spec.DSAPublicKeySpec
import java.util.Date
import java.util.UUID

class Account(
    val id: String,
    @JvmField var username: String,
    @JvmField var server: String,
    @JvmField var systemDisplayName: String?,
    @JvmField var password: String?,
    var options: Int,
    @JvmField var rosterVersion: String?,
    @JvmField var keys: JSONObject?,
    @JvmField var avatar: String?,
    @JvmField var productID: String,
    @JvmField var notificationNumber: Int,
    @JvmField var lastSync: Date?,
    @JvmField var fullName: String?,
    @JvmField var connectionState: XmppConnection.ConnectionState
) {
    /**
     * Held only on this object: equals, hashCode and toString leave it out, and nothing in this
     * class assigns it.
     */
    var authToken: String? = null

    /**
     * Starts from the constructor's username and server with no resource. After that, only setJid
     * replaces it, and setJid also rewrites username and server.
     */
    @JvmField var jid: Jid = Jid.fromParts(username, server, null)

    val resource: String
        get() = jid.resourcepart

    val displayName: String
        get() {
            // A non-null fullName always wins, even when it is empty; only null falls back to the
            // value derived from jid.
            if (fullName != null) {
                return fullName!!
            }

            return m.a0.l_2.a(jid)
        }

    /**
     * A new account for a bare JID given as text.
     */
    constructor(bareJid: String, password: String?, productID: String, displayName: String): this(
        Jid.fromString(bareJid), password, productID, displayName)

    /**
     * The displayName argument goes to systemDisplayName, not fullName, so the displayName
     * property still reads from jid until fullName is set. options starts at 0, and the calls
     * below fill it in.
     */
    constructor(jid: Jid, password: String?, productID: String, displayName: String): this(
        UUID.randomUUID().toString(),
        jid.localpart,
        jid.domainpart,
        displayName,
        password,
        0,
        null,
        null,
        null,
        productID,
        0,
        null,
        null,
        XmppConnection.ConnectionState.OFFLINE
    ) {
        // Starting from 0, bits 0, 1 and 5 end up set, so options becomes 1 + 2 + 32 = 35; the
        // false calls clear bits that are already clear.
        setOption(0, true)
        setOption(3, false)
        setOption(2, false)
        setOption(1, true)
        setOption(4, false)
        setOption(5, true)
    }

    /**
     * Compares all fourteen constructor fields. jid and authToken take no part, so two accounts
     * can be equal while their jids differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Account) return false
        return id == other.id
                && username == other.username
                && server == other.server
                && systemDisplayName == other.systemDisplayName
                && password == other.password
                && options == other.options
                && rosterVersion == other.rosterVersion
                && keys == other.keys
                && avatar == other.avatar
                && productID == other.productID
                && notificationNumber == other.notificationNumber
                && lastSync == other.lastSync
                && fullName == other.fullName
                && connectionState == other.connectionState
    }

    /**
     * Hashes the same fields as equals, with 0 for null ones, so equal accounts always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + server.hashCode()
        result = 31 * result + (systemDisplayName?.hashCode() ?: 0)
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + options
        result = 31 * result + (rosterVersion?.hashCode() ?: 0)
        result = 31 * result + (keys?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + productID.hashCode()
        result = 31 * result + notificationNumber
        result = 31 * result + (lastSync?.hashCode() ?: 0)
        result = 31 * result + (fullName?.hashCode() ?: 0)
        result = 31 * result + connectionState.hashCode()
        return result
    }

    override fun toString(): String {
        return "Account(id=$id" +
                ", username=$username" +
                ", server=$server" +
                ", systemDisplayName=$systemDisplayName" +
                ", password=$password" +
                ", options=$options" +
                ", rosterVersion=$rosterVersion" +
                ", keys=$keys" +
                ", avatar=$avatar" +
                ", productID=$productID" +
                ", notificationNumber=$notificationNumber" +
                ", lastSync=$lastSync" +
                ", fullName=$fullName" +
                ", connectionState=$connectionState)"
    }

    fun setLastSync(lastSync: Date?) {
        this.lastSync = lastSync
    }

    /**
     * Tests the bit at position. With options 35, position 5 gives 32 and 35 = 32, so true;
     * position 2 gives 4 and 35 = 0, so false. Positions are meant to be 0 to 31, because Kotlin's
     * shl uses only the low five bits of the count.
     */
    fun isOptionSet(position: Int): Boolean {
        return ((1 shl position) and options) != 0
    }

    /**
     * Sets a bit with or and clears it with and of the inverted bit. Clearing position 1 from 35
     * masks out 2 and leaves 33.
     */
    fun setOption(position: Int, value: Boolean) {
        if (value) {
            options = options or (1 shl position)
        } else {
            val mask = (1 shl position).inv()
            this.options = this.options and mask
        }
    }

    /**
     * Creates keys on first use, so keys is never null after a call. Returns false only when
     * JSONObject.put throws; a null value removes the name instead of storing null.
     */
    fun putKey(name: String?, value: String?): Boolean {
        if (keys == null) {
            keys = JSONObject()
        }
        return try {
            keys?.put(name, value)
            true
        } catch (ignored: JSONException) {
            false
        }
    }

    fun storeOtrKeys(
        publicKey: DSAPublicKeySpec,
        privateKey: DSAPrivateKeySpec
    ) {
        // Each number is stored as lowercase hex with no prefix. The results of putKey are ignored
        // here, so a failed put goes unreported.
        putKey("otr_x", privateKey.x.toString(16))
        putKey("otr_g", privateKey.g.toString(16))
        putKey("otr_p", privateKey.p.toString(16))
        putKey("otr_q", privateKey.q.toString(16))
        putKey("otr_y", publicKey.y.toString(16))
    }

    /**
     * The only place that changes jid; it keeps username and server equal to jid's local and
     * domain parts.
     */
    private fun setJid(jid: Jid) {
        this.jid = jid
        this.username = jid.localpart
        this.server = jid.domainpart
    }

    fun setResource(resource: String) {
        // Takes the local and domain parts from jid, not from the username and server fields, so
        // those fields lose if they were set directly.
        setJid(Jid.fromParts(this.jid.localpart, this.jid.domainpart, resource))
    }

    fun applyToken(token: TokenResult) {
        // TextUtils.isEmpty treats null as empty, so both parts must be present and non-empty;
        // otherwise the account is left unchanged. The new jid is parsed from user@domain alone,
        // so the old resource is not carried over.
        if (!TextUtils.isEmpty(token.realUsername) && !TextUtils.isEmpty(token.jabberDomain)) {
            setJid(Jid.fromString("${token.realUsername}@${token.jabberDomain}"))
        }
    }

    class StatusError : Exception()

    /** The account's id under the name most callers give it. */
    @JvmField
    val accountId: String = id

    fun getAccountId(): String = id

    fun getJid(): Jid = jid

    // Java callers read and write the stored fields through these.
    fun getUsername(): String = username

    /**
     * setUsername and setServer change only their field. jid keeps its old parts until setJid
     * runs, and setResource rebuilds from jid.
     */
    fun setUsername(value: String) {
        username = value
    }

    fun getServer(): String = server

    fun setServer(value: String) {
        server = value
    }

    fun getSystemDisplayName(): String? = systemDisplayName

    fun setSystemDisplayName(value: String?) {
        systemDisplayName = value
    }

    fun getPassword(): String? = password

    fun setPassword(value: String?) {
        password = value
    }

    fun getRosterVersion(): String? = rosterVersion

    fun setRosterVersion(value: String?) {
        rosterVersion = value
    }

    fun getKeys(): JSONObject? = keys

    fun setKeys(value: JSONObject?) {
        keys = value
    }

    fun getAvatar(): String? = avatar

    fun setAvatar(value: String?) {
        avatar = value
    }

    fun getProductID(): String = productID

    fun setProductID(value: String) {
        productID = value
    }

    fun getNotificationNumber(): Int = notificationNumber

    fun setNotificationNumber(value: Int) {
        notificationNumber = value
    }

    fun getFullName(): String? = fullName

    fun setFullName(value: String?) {
        fullName = value
    }

    fun getConnectionState(): XmppConnection.ConnectionState = connectionState

    fun setConnectionState(value: XmppConnection.ConnectionState) {
        connectionState = value
    }

    fun getLastSync(): Date? = lastSync

}
