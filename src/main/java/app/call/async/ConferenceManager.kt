/*
 * Drives group-chat rooms through the muc, muc#admin and muc#owner namespaces. It joins and leaves
 * rooms by presence, creates and configures new rooms, invites contacts, changes the subject and
 * keeps each conversation's stored participant list current. Per-conversation RoomState objects
 * live in roomStates, keyed by cid and created on first use by getRoomState. Stanzas go out
 * through XmppConnectionService, and stored conversations change through AppDatabase's call DAO.
 * The companion's notify methods hand changed conversations to ChatStateStore's typing notifier.
 * createRoom is one Rx chain: store the conversation, send join presence, fetch and submit the
 * owner form, invite, join the roster, then reload from the database.
 */
package app.call.async

import android.os.Bundle
import android.text.TextUtils
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.database.AppDatabase
import com.tordevia.swiss.securium.model.room.Account
import com.tordevia.swiss.securium.xmpp.XmppException
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService
import app.otr.RoomState
import chat.message.model.ChatConversation
import chat.message.model.Contact
import chat.message.model.Conversation
import d.a.a.a.s0.LocaleHelper
import app.presence.ChatStateStore
import app.xml.XmlElement
import app.xmpp.forms.DataForm
import app.jingle.session.Jid
import app.xmpp.listeners.IqResultListener
import app.xmpp.stanza.IqStanza
import app.xmpp.stanza.MessageStanza
import app.xmpp.stanza.PresenceStanza
import io.reactivex.Completable
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Callable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * service takes the constructor's value once, so reassigning connectionService later does not
 * change service.
 */
class ConferenceManager(
    var connectionService: XmppConnectionService
) {
    /** The service, under the name XmppConnectionService reads. */
    @JvmField
    val service: XmppConnectionService = connectionService

    /**
     * This shared formatter writes the since attribute of the history requests in joinRoom and
     * createRoom.
     */
    val timestampFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    /**
     * Holds one RoomState per conversation cid. getRoomState reads and fills this map only while
     * holding its lock. Nothing here removes entries, so leaveRoom resets a state in place.
     */
    val roomStates: MutableMap<String, RoomState> = HashMap()
    /**
     * Set true at the end of leaveRooms and false at the end of joinRooms, after their loops have
     * run.
     */
    var leaving = false
    /**
     * One instance serves every member-list request that joinRoom sends. joinRoom writes its
     * conversationId just before each send.
     */
    var subjectListener: RoomAffiliationListener = RoomAffiliationListener()
    /**
     * A no-op RoomListener that joinRoom and createRoom install once their join presence has been
     * handed to the service.
     */
    val emptyListener: RoomState.RoomListener = EmptyRoomListener()

    init {
        // The pattern's 'Z' is literal text, not a zone conversion. Without UTC here, local time
        // would be sent labelled as UTC.
        timestampFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Applies replies to joinRoom's member-list request. It collects every item's jid except the
     * account's own bare JID, sorts them and joins them with ", ". It writes the result only if it
     * differs from the stored string. Example: items bob@h, me@h, alice@h for account me@h give
     * "alice@h, bob@h".
     */
    class RoomAffiliationListener : IqResultListener {
        var conversationId: String? = null

        override fun onIqResult(account: Account, b: IqStanza) {
            // Replies whose type code is not 1 are dropped without any change.
            if (b.type != 1) {
                return
            }
            if (b.getChild("query", "http://jabber.org/protocol/muc#admin") != null) {
                val query = b.getChild("query", "http://jabber.org/protocol/muc#admin")!!
                val participants = mutableListOf<String>()
                for (item in query.children) {
                    if ("item" == item.name) {
                        val jid: String = item.getAttribute("jid")
                        // The account's own bare JID is excluded from the list.
                        if (jid != account.getJid().bareJid) {
                            participants.add(jid)
                        }
                    }
                }
                // Sorting makes the string independent of the order the server lists members in,
                // so the comparison below sees only real membership changes.
                Collections.sort<String>(participants)
                val participant = TextUtils.join(", ", participants)

                val roomJid = b.from!!.bareJid
                // The conversation is found from the account id and the reply's sender bare JID,
                // not from conversationId. A reply for a room with no stored conversation ends
                // here.
                val conversation = AppDatabase.getCallDao().loadConversation(account.id, roomJid)
                        ?: return

                // An unchanged list causes no database write and no notification.
                if (TextUtils.equals(participant, conversation.participants))
                    return

                conversation.participants = participant
                AppDatabase.getCallDao().updateConversation(conversation)
                notifyRoomChanged(conversation)
            }
        }
    }

    /**
     * Sends invites only to contacts not already among the participants. The room argument is
     * extraParticipant, or the account's bare JID when that is null. Example: contacts [a, b, c]
     * with participants [b] invite a and c. An empty remainder still emits through sendInvites.
     */
    fun inviteContacts(conversation: Conversation, contacts: List<String>, account: Account): Single<Conversation> {
        val label = conversation.extraParticipant ?: account.getJid().bareJid
        val list = contacts.toMutableList()
        list.removeAll(conversation.getParticipants())
        return sendInvites(conversation, list, label)
    }

    /**
     * Leaves every stored type 1 conversation of the account. leaveRoom skips any room the service
     * does not report as joined.
     */
    fun leaveRooms(account: Account) {
        val conversations = AppDatabase.getCallDao().getConversationsByAccount(account.id)
        for (conversation in conversations) {
            if (conversation.type == 1) {
                leaveRoom(conversation)
            }
        }
        leaving = true
    }

    /**
     * Acts only on a joined room. It sends unavailable presence to the room JID, then empties the
     * occupants, clears joined and drops the listener.
     */
    fun leaveRoom(conversation: Conversation) {
        if (connectionService.isRoomJoined(conversation)) {
            val presence = PresenceStanza()
            presence.setTo(conversation.jid)
            presence.setAttribute("type", "unavailable")
            connectionService.sendPacketToContact(conversation, presence)
            val roomState = getRoomState(conversation)
            roomState.occupants.clear()
            roomState.joined = false
            getRoomState(conversation).listener = null
            "leaving muc ${conversation.jid}"
        }
    }

    /**
     * Sends a message of type code 3 to the room's bare JID, carrying a subject child. The
     * returned Completable runs the send on io. ValueAssigner and then the database update run
     * only after the send completes, so a failed send skips both.
     */
    fun changeSubject(conversation: Conversation, subject: String): Completable {
        val packet = MessageStanza()
        packet.setAttribute("id", "${UUID.randomUUID()}")
        packet.setTo(conversation.jid.toBareJid())
        val subjectElement = XmlElement("subject")
        subjectElement.content = subject
        subjectElement.children.clear()
        packet.content = null
        packet.children.add(subjectElement)
        packet.setMessageType(3, null)
        return connectionService.sendStanza(conversation.accountId, packet)
            .subscribeOn(Schedulers.io())
            .andThen(Completable.fromRunnable(ValueAssigner(conversation, subject)))
            .andThen(Completable.fromAction { AppDatabase.getCallDao().updateConversation(conversation) })
    }

    /**
     * Returns the same RoomState for every call with the same cid, creating it on the first
     * request. The lock keeps two threads from creating two states for one cid.
     */
    fun getRoomState(conversation: Conversation): RoomState {
        synchronized(roomStates) {
            var state: RoomState? = roomStates[conversation.cid]
            if (state == null) {
                state = RoomState(conversation)
                roomStates[conversation.cid] = state
            }
            return state
        }
    }

    /**
     * Each joinRoom only starts an asynchronous lookup, so leaving is cleared before the joins
     * have finished.
     */
    fun joinRooms(account: Account) {
        val conversations = AppDatabase.getCallDao().getConversationsByAccount(account.id)
        for (conversation in conversations) {
            if (conversation.type == 1) {
                joinRoom(conversation)
            }
        }
        leaving = false
    }

    /**
     * Loads the account on an io thread, then sends join presence to the nick JID that RoomState
     * derives from the account's bare JID. A muc#admin request for affiliation member follows, and
     * RoomAffiliationListener applies its reply. Errors from the account lookup go to
     * ThrowableConsumer.INSTANCE.
     */
    fun joinRoom(conversation: Conversation) {
        val accountDao = AppDatabase.getAccountDao()

        accountDao.observeAccountByIdSingle(conversation.accountId)
            .subscribeOn(Schedulers.io())
            .subscribe({ account ->
                val from = account.getJid().bare
                val nickJid = getRoomState(conversation).nickJidFor(from)
                // With no nick JID, nothing is sent and the state is not marked as joining.
                if (nickJid != null) {
                    "joining conversation ${nickJid.full}"
                    val presence = PresenceStanza()
                    presence.setTo(nickJid)
                    val x = XmlElement("x")
                    x.setAttribute("xmlns", "http://jabber.org/protocol/muc")
                    // The state is marked joining before any stanza goes out.
                    getRoomState(conversation).markJoining()

                    val joinedDate = conversation.timeModified

                    // only request history newer than the last known change
                    if (joinedDate > 0) {
                        // History starts one second after timeModified: a timeModified of t ms
                        // asks for history since t + 1000 ms, written in UTC.
                        val date = Date(joinedDate + 1000L)
                        x.content = null
                        val history = XmlElement("history")
                        x.children.add(history)
                        history.setAttribute("since", timestampFormat.format(date))
                    }

                    presence.content = null
                    presence.children.add(x)
                    connectionService.sendPacketToContact(conversation, presence)

                    // ask for the member list to refresh the participants
                    val iq = IqStanza(2)
                    iq.setTo(conversation.jid.toBareJid())
                    val query = iq.createChild("query", "http://jabber.org/protocol/muc#admin")
                    query.content = null
                    val item = XmlElement("item")
                    query.children.add(item)
                    item.setAttribute("affiliation", "member")
                    val listener = subjectListener
                    // Set right before the send because the same listener object is reused for
                    // every room.
                    listener.conversationId = conversation.cid
                    connectionService.sendIqPacket(conversation.accountId, iq, listener)
                    // Installed only after both stanzas have been handed to the service.
                    getRoomState(conversation).listener = emptyListener
                }
            }, ThrowableConsumer.INSTANCE)
    }

    /**
     * A bare from gives null. Otherwise the from's resource becomes the local part of a JID on the
     * account's server, with no resource. For example, room@conf/nick gives nick at the account's
     * server.
     */
    fun resolveJid(account: Account, from: Jid): Jid? {
        if (from.isBare) {
            return null
        }
        return Jid.of(from.resource, account.server, null)
    }

    /**
     * Creates, configures and populates a new room, then emits the stored conversation. Each step
     * starts only when the previous one succeeds, and any error ends the chain before the later
     * steps run.
     */
    fun createRoom(componentInterface: List<String>, account: Account): Single<Conversation> {
        return Single.fromCallable(Callable<Conversation> {
            val server = connectionService.findMucServer(account)
            // 75 random bits in base 32 give a room name of at most 15 characters (75 / 5).
            // Smaller numbers give shorter names, because leading zeros are not written.
            val floorName = BigInteger(75, connectionService.secureRandom).toString(32)
            val generatedJid = Jid.of(floorName, server, null)
            val api = AppDatabase.getCallDao().getOrCreateConversation(
                floorName,
                account,
                generatedJid.bare,
                true
            )
            // Only the invitees are stored, joined with ", ". For example, [a, b] becomes "a, b";
            // the account's own JID is not added here.
            api.participants = componentInterface.joinToString(", ")
            AppDatabase.getCallDao().updateConversation(api)
            api
        }).flatMap({
            val from = account.getJid().bare
            Single.fromCallable(Callable {
                val roomJid = getRoomState(it).conversation.jid
                // If the room JID or the nick JID is null, the !! on the next line throws inside
                // fromCallable. The Single then fails with that error and no presence is sent.
                val nickJid = if (roomJid == null) null else getRoomState(it).nickJidFor(from)
                "joining conversation ${nickJid!!.full}"
                val presence = PresenceStanza()
                presence.setTo(nickJid)
                val x = XmlElement("x")
                x.setAttribute("xmlns", "http://jabber.org/protocol/muc")
                getRoomState(it).markJoining()

                val joinedDate = it.timeModified

                if (joinedDate > 0) {
                    val date = Date(joinedDate + 1000L)
                    x.content = null
                    val history = XmlElement("history")
                    x.children.add(history)
                    history.setAttribute("since", timestampFormat.format(date))
                }

                presence.content = null
                presence.children.add(x)
                connectionService.sendPacketToContact(it, presence)
                // Unlike joinRoom, no member-list request is sent here.
                getRoomState(it).listener = emptyListener
                it
            })
        }).flatMap({ conversation ->
            val iq = IqStanza(2)
            iq.setTo(conversation.jid.toBareJid())
            iq.query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner")
            iq.query

            connectionService.sendIqForAccount(conversation, iq)
                .flatMap({ b ->
                    // submit the room configuration form with these values
                    val bundle = Bundle()
                    // Fields are matched by name. Names the server's form lacks are never added,
                    // and form fields not named here keep the values the server sent.
                    bundle.putString("muc#roomconfig_persistentroom", "1")
                    bundle.putString("muc#roomconfig_membersonly", "1")
                    bundle.putString("muc#roomconfig_publicroom", "0")
                    bundle.putString("muc#roomconfig_whois", "anyone")
                    bundle.putString("muc#roomconfig_allowinvites", "1")
                    bundle.putString("muc#roomconfig_changesubject", "1")

                    // A reply without a jabber:x:data form makes the !! throw, which fails the
                    // chain before anything is submitted.
                    val x = b.query.getChild("x", "jabber:x:data")!!
                    val data = DataForm()
                    data.attributes = x.attributes
                    data.children = x.children
                    for (field in data.fields()) {
                        if (bundle.containsKey(field.name)) {
                            val value = bundle.getString(field.name)
                            // Each matched field ends with exactly one value child holding the
                            // bundle's string. For example, muc#roomconfig_whois gets "anyone".
                            field.children.clear()
                            field.content = null
                            val valueChild = XmlElement("value")
                            field.children.add(valueChild)
                            valueChild.content = value
                            valueChild.children.clear()
                        }
                    }

                    data.setAttribute("type", "submit")

                    // The submitted form keeps only its fields; other children, such as title or
                    // instructions, are removed.
                    val existingElements = data.children.iterator()
                    while (existingElements.hasNext()) {
                        val node = existingElements.next()
                        if (node.name != "field") {
                            existingElements.remove()
                        }
                    }
                    // Inside each field only value children remain, so options and descriptions
                    // from the server's form are not sent back.
                    for (field in data.fields()) {
                        val node = field.children.iterator()
                        while (node.hasNext()) {
                            if (node.next().name != "value") {
                                node.remove()
                            }
                        }
                    }

                    // Submits the filled form to the owner namespace with an IqStanza of type code
                    // 0.
                    val iq = IqStanza(0)
                    iq.setTo(conversation.jid.toBareJid())
                    iq.query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner")
                    iq.query.addChild(data)

                    connectionService.sendIqForAccount(conversation, iq)
                }).flatMap({ _ ->
                    java.util.Objects.requireNonNull(conversation, "item is null")
                    Single.just(conversation)
                })
        }).flatMap({
            // Invites go out only after the room has been configured, with the account's own bare
            // JID as sendInvites' room argument.
            sendInvites(it, componentInterface, account.getJid().bareJid)
        }).flatMap({ conversation ->
            connectionService.rosterManager.joinRoster(conversation).andThen(Single.defer {
                Single.fromCallable(Callable { conversation })
            })
        }).flatMap({
            // Emits the first value the database yields for the cid, so the caller gets the stored
            // row rather than the in-memory object.
            AppDatabase.getCallDao().observeConversation(it.cid).firstOrError()
        })
    }

    /**
     * Builds one invite per contact with the message factory. Completable.merge subscribes to all
     * sends at once and completes when each has completed; the Single then emits from
     * ConnectionProvider. An empty list completes at once, and any failed send fails the Single.
     */
    fun sendInvites(
        conversation: Conversation,
        contacts: List<String>,
        room: String
    ): Single<Conversation> {
        val promises = ArrayList<Completable>()
        for (contact in contacts) {
            val packet = connectionService.messageFactory.createInvite(conversation, contact, room)
            promises.add(connectionService.sendStanza(conversation.accountId, packet))
        }
        java.util.Objects.requireNonNull(promises, "sources is null")
        return Completable.merge(promises).andThen(Single.fromCallable(ConnectionProvider(conversation) as Callable<Conversation>))
    }

    fun roomFailure(): Single<ChatConversation> {
        // Building the message reads LocaleHelper.resources, which updateResources must already
        // have set.
        val exception = XmppException(
            LocaleHelper.resources.getString(R.string.pawnshop_template_deal)
        )
        java.util.Objects.requireNonNull(exception, "exception is null")
        // Every subscriber receives this same exception instance.
        val callable = Callable<Throwable> { exception }
        java.util.Objects.requireNonNull(callable, "errorSupplier is null")
        return Single.error<ChatConversation>(callable)
    }

    /** Invites to an existing room, under the name XmppConnectionService uses. */
    fun sendInvitations(conversation: Conversation, contacts: List<String>, account: Account): Single<Conversation> {
        return inviteContacts(conversation, contacts, account)
    }

    /** The error a group chat action ends with while the account is not connected. */
    fun <T> notConnectedError(): Single<T> {
        return Single.error<T>(XmppException(LocaleHelper.resources.getString(R.string.pawnshop_template_deal)))
    }

    /**
     * Static entry points for Java callers. The bodies of notifyRoomChanged, notifyRoomSynced and
     * notifyRoomRefreshed are identical, so every notify method here enqueues the conversation on
     * ChatStateStore's typing notifier.
     */
    companion object {
        @JvmStatic
        fun onRoomCreated(conversation: Conversation) {
            notifyRoomChanged(conversation)
        }

        @JvmStatic
        fun storeMembers(participants: List<String>, conversation: Conversation): Completable {
            return updateRoomName(participants, conversation)
        }

        @JvmStatic
        fun notifyMembersChanged(conversation: Conversation) {
            notifyRoomChanged(conversation)
        }

        @JvmStatic
        fun onMemberRemoved(conversation: Conversation, contact: Contact, b: IqStanza): Completable {
            return removeContact(conversation, contact, b)
        }

        @JvmStatic
        fun notifyAffiliationChanged(conversation: Conversation) {
            notifyRoomRefreshed(conversation)
        }
        @JvmStatic
        fun notifyRoomChanged(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.enqueue(conversation)
        }

        @JvmStatic
        fun notifyRoomSynced(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.enqueue(conversation)
        }

        @JvmStatic
        fun notifyRoomRefreshed(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.enqueue(conversation)
        }

        @JvmStatic
        fun updateRoomName(participants: List<String>, conversation: Conversation): Completable {
            // Merges the conversation's participants with the new ones, drops duplicates, sorts
            // them and joins them with ", ". Example: [carol, alice] plus [bob, alice] becomes
            // "alice, bob, carol". The conversation object changes at once, but the database write
            // runs only when the returned Completable is subscribed.
            val updatedParticipants = (conversation.getParticipants() + participants).toSet()
            val newParticipants =
                if (updatedParticipants.size <= 1) updatedParticipants.toList() else updatedParticipants.toTypedArray()
                    .apply {
                        if (this.size > 1) {
                            sort()
                        }
                    }.toList()

            conversation.participants = newParticipants.joinToString(", ")

            return Completable.fromAction { AppDatabase.getCallDao().updateConversation(conversation) }
        }

        @JvmStatic
        fun removeContact(conversation: Conversation, contact: Contact, b: IqStanza): Completable {
            val participants = conversation.getParticipants()
            // Participants are matched on the contact's bare JID.
            val removedJid = contact.jid.bareJid
            val newParticipants = mutableListOf<String>()
            var removed = false
            // drop only the first matching participant
            for (participant in participants) {
                if (!removed && participant == removedJid) {
                    removed = true
                } else {
                    newParticipants.add(participant)
                }
            }
            conversation.participants = newParticipants.joinToString(", ")

            return Completable.fromAction { AppDatabase.getCallDao().updateConversation(conversation) }
        }
    }

    /**
     * Ignores every room event.
     */
    class EmptyRoomListener : RoomState.RoomListener {
        override fun onRoomEvent(conversation: Conversation, type: Int, value: String?) {
        }
    }
}
