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
import app.xmpp.jid.Jid
import app.xmpp.listeners.IqResultListener
import app.xmpp.stanza.IqStanza
import app.xmpp.stanza.MessageStanza
import app.xmpp.stanza.PresenceStanza
import d.i.a.c.u.j_2
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Callable
import q.c.c0.e.e.e
import q.c.u_2

class ConferenceManager(
    var connectionService: XmppConnectionService
) {
    /**
     * Timestamps are sent as UTC with literal Z; the time zone is set in init.
     */
    val timestampFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    val roomStates: MutableMap<String, RoomState> = HashMap()
    var leaving = false
    var subjectListener: RoomAffiliationListener = RoomAffiliationListener()
    val emptyListener: RoomState.RoomListener = EmptyRoomListener()

    init {
        timestampFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Rebuilds a room's stored participant list from a muc#admin member-list result.
     */
    class RoomAffiliationListener : IqResultListener {
        var conversationId: String? = null

        override fun onResult(account: Account, b: IqStanza) {
            // Any result type other than 1 is ignored.
            if (b.type != 1) {
                return
            }
            if (b.getChild("query", "http://jabber.org/protocol/muc#admin") != null) {
                val query = b.getChild("query", "http://jabber.org/protocol/muc#admin")!!
                val participants = mutableListOf<String>()
                for (item in query.children) {
                    if ("item" == item.name) {
                        val jid: String = item.getAttribute("jid")
                        // The account's own resource is excluded from the list.
                        if (jid != account.jid.resource) {
                            participants.add(jid)
                        }
                    }
                }
                // Sorting keeps the joined string stable so the equality check below avoids
                // needless writes.
                Collections.sort<String>(participants)
                val participant = TextUtils.join(", ", participants)

                val roomJid = b.from!!.resource
                // No update happens when the room has no stored conversation.
                val conversation = AppDatabase.getConversationDao().getConversationByJid(account.accountId, roomJid)
                        ?: return

                if (TextUtils.equals(participant, conversation.participants))
                    return

                conversation.participants = participant
                AppDatabase.getConversationDao().updateConversation(conversation)
                notifyRoomChanged(conversation)
            }
        }
    }

    fun inviteContacts(conversation: Conversation, contacts: List<String>, account: Account): q.c.y<Conversation> {
        val label = conversation.extraParticipant ?: account.jid.resource
        val list = contacts.toMutableList()
        // Already-present participants are dropped so they are not invited twice.
        list.removeAll(conversation.getParticipants())
        return sendInvites(conversation, list, label)
    }

    fun leaveRooms(account: Account) {
        val conversations = AppDatabase.getConversationDao().getConversationsByAccountId(account.accountId)
        for (conversation in conversations) {
            if (conversation.type == 1) {
                leaveRoom(conversation)
            }
        }
        // The flag is set only after every group conversation (type 1) has been sent its leave.
        leaving = true
    }

    fun leaveRoom(conversation: Conversation) {
        // Rooms not currently joined are skipped, so no unavailable presence is sent.
        if (connectionService.isRoomJoined(conversation)) {
            val presence = PresenceStanza()
            presence.setTo(conversation.jid)
            presence.setAttribute("type", "unavailable")
            connectionService.sendPacketToContact(conversation, presence)
            val roomState = getRoomState(conversation)
            roomState.occupants.clear()
            roomState.joined = false
            // Detaches the listener so later room events are not delivered for this conversation.
            getRoomState(conversation).listener = null
            "leaving muc ${conversation.jid}"
        }
    }

    fun changeSubject(conversation: Conversation, subject: String): q.c.b {
        val packet = MessageStanza()
        packet.setAttribute("id", "${UUID.randomUUID()}")
        packet.setTo(conversation.jid.toBareJid())
        val subjectElement = XmlElement("subject")
        subjectElement.text = subject
        subjectElement.children.clear()
        packet.text = null
        packet.children.add(subjectElement)
        // The subject is persisted only after the stanza send completes.
        packet.setMessageType(3, null)
        return connectionService.sendStanza(conversation.accountId, packet)
            .b(q.c.e0.b.b())
            .a(q.c.b.a(SubjectUpdateAction(conversation, subject)))
            .a(AppDatabase.getConversationDao().replaceConversation(conversation))
    }

    /**
     * Creates and caches a RoomState per conversationId on first use; later calls return the same
     * instance.
     */
    fun getRoomState(conversation: Conversation): RoomState {
        var state: RoomState? = roomStates[conversation.conversationId]
        if (state == null) {
            state = RoomState(conversation)
            roomStates[conversation.conversationId] = state
        }
        return state
    }

    fun joinRooms(account: Account) {
        val conversations = AppDatabase.getConversationDao().getConversationsByAccountId(account.accountId)
        for (conversation in conversations) {
            if (conversation.type == 1) {
                joinRoom(conversation)
            }
        }
        // Cleared after all type-1 conversations have been scheduled to join.
        leaving = false
    }

    fun joinRoom(conversation: Conversation) {
        val accountDao = AppDatabase.getAccountDao()

        accountDao.observeAccountByIdSingle(conversation.accountId)
            .b(q.c.e0.b.b())
            .a({ account ->
                val from = account.jid.bare
                val nickJid = getRoomState(conversation).nickJidFor(from)
                // No presence or member-list query is sent when no nick JID can be formed.
                if (nickJid != null) {
                    "joining conversation ${nickJid.full}"
                    val presence = PresenceStanza()
                    presence.setTo(nickJid)
                    val x = XmlElement("x")
                    x.setAttribute("xmlns", "http://jabber.org/protocol/muc")
                    getRoomState(conversation).markJoining()

                    val joinedDate = conversation.timeModified

                    // only request history newer than the last known change
                    if (joinedDate > 0) {
                        // One second is added so the last known message is not delivered again;
                        // for example timeModified 10000 asks since 11000.
                        val date = Date(joinedDate + 1000L)
                        x.text = null
                        val history = XmlElement("history")
                        x.children.add(history)
                        history.setAttribute("since", timestampFormat.format(date))
                    }

                    presence.text = null
                    presence.children.add(x)
                    connectionService.sendPacketToContact(conversation, presence)

                    // ask for the member list to refresh the participants
                    val iq = IqStanza(2)
                    iq.setTo(conversation.jid.toBareJid())
                    val query = iq.createChild("query", "http://jabber.org/protocol/muc#admin")
                    query.text = null
                    val item = XmlElement("item")
                    query.children.add(item)
                    item.setAttribute("affiliation", "member")
                    // A single shared listener is reused, so a later join overwrites
                    // conversationId set by an earlier one.
                    val listener = subjectListener
                    listener.conversationId = conversation.conversationId
                    connectionService.sendIqPacket(conversation.accountId, iq, listener)
                    getRoomState(conversation).listener = emptyListener
                }
            }, ThrowableConsumer)
    }

    fun resolveJid(account: Account, from: Jid): Jid? {
        // A bare JID has no occupant part, so nothing can be resolved.
        if (from.isBare) {
            return null
        }
        return Jid.of(from.local, account.server, null)
    }

    fun createRoom(componentInterface: List<String>, account: Account): q.c.y<Conversation> {
        return u_2.a(Callable<Conversation> {
            val server = connectionService.findMucServer(account)
            // 75 random bits in base 32 give a room name of up to 15 characters.
            val floorName = BigInteger(75, connectionService.secureRandom).toString(32)
            val generatedJid = Jid.of(floorName, server, null)
            val api = AppDatabase.getConversationDao().createConversation(
                generatedJid.bare,
                account,
                generatedJid.resource,
                true
            )
            // Participants are stored as a comma-space list, matching the format read back
            // elsewhere.
            api.participants = componentInterface.joinToString(", ")
            AppDatabase.getConversationDao().updateConversation(api)
            api
        }).a(q.c.b0.f {
            val from = account.jid.bare
            u_2.a(Callable {
                val roomJid = getRoomState(it).conversation.jid
                val nickJid = if (roomJid == null) null else Jid.withResource(roomJid, from)
                "joining conversation ${nickJid!!.full}"
                val presence = PresenceStanza()
                presence.setTo(nickJid)
                val x = XmlElement("x")
                x.setAttribute("xmlns", "http://jabber.org/protocol/muc")
                getRoomState(it).markJoining()

                val joinedDate = it.timeModified

                if (joinedDate > 0) {
                    val date = Date(joinedDate + 1000L)
                    x.text = null
                    val history = XmlElement("history")
                    x.children.add(history)
                    history.setAttribute("since", timestampFormat.format(date))
                }

                presence.text = null
                presence.children.add(x)
                connectionService.sendPacketToContact(it, presence)
                getRoomState(it).listener = emptyListener
                it
            })
        }).a(q.c.b0.f { conversation ->
            val iq = IqStanza(2)
            iq.setTo(conversation.jid.toBareJid())
            // Requests the owner configuration form for the new room.
            iq.query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner")
            iq.query

            connectionService.sendIqForAccount(conversation, iq)
                .a(q.c.b0.f { b ->
                    // submit the room configuration form with these values
                    val bundle = Bundle()
                    bundle.putString("muc#roomconfig_persistentroom", "1")
                    bundle.putString("muc#roomconfig_membersonly", "1")
                    bundle.putString("muc#roomconfig_publicroom", "0")
                    bundle.putString("muc#roomconfig_whois", "anyone")
                    bundle.putString("muc#roomconfig_allowinvites", "1")
                    bundle.putString("muc#roomconfig_changesubject", "1")

                    // Throws if the server's reply has no data form.
                    val x = b.query.getChild("x", "jabber:x:data")!!
                    val data = DataForm()
                    data.attributes = x.attributes
                    data.children = x.children
                    for (field in data.fields()) {
                        // Only fields listed in the bundle are overwritten; the rest keep the
                        // server's defaults.
                        if (bundle.containsKey(field.name)) {
                            val value = bundle.getString(field.name)
                            field.children.clear()
                            field.text = null
                            val valueChild = XmlElement("value")
                            field.children.add(valueChild)
                            valueChild.text = value
                            valueChild.children.clear()
                        }
                    }

                    data.setAttribute("type", "submit")

                    // Non-field children and non-value field children are removed so the submitted
                    // form carries only field values.
                    val existingElements = data.children.iterator()
                    while (existingElements.hasNext()) {
                        val node = existingElements.next()
                        if (node.name != "field") {
                            existingElements.remove()
                        }
                    }
                    for (field in data.fields()) {
                        val node = field.children.iterator()
                        while (node.hasNext()) {
                            if (node.next().name != "value") {
                                node.remove()
                            }
                        }
                    }

                    val iq = IqStanza(0)
                    iq.setTo(conversation.jid.toBareJid())
                    iq.query.setAttribute("xmlns", "http://jabber.org/protocol/muc#owner")
                    iq.query.addChild(data)

                    connectionService.sendIqForAccount(conversation, iq)
                }).a(q.c.b0.f { _ ->
                    q.c.c0.b.b.a(conversation, "item is null")
                    j_2.a(q.c.c0.e.e.i(conversation))
                })
        }).a(q.c.b0.f {
            // Invites are sent with the account's resource as the label.
            sendInvites(it, componentInterface, account.jid.resource)
        }).a(q.c.b0.f { conversation ->
            connectionService.rosterManager.joinRoster(conversation).a(q.c.b0.f { _ ->
                u_2.a(Callable { conversation })
            })
        }).a(q.c.b0.f {
            // This final step deletes the stored conversation by its id.
            AppDatabase.getConversationDao().deleteConversationById(it.conversationId)
        })
    }

    fun sendInvites(
        conversation: Conversation,
        contacts: List<String>,
        room: String
    ): u_2<Conversation> {
        // All invites are collected and merged, so the result completes only after every send
        // finishes.
        val promises = ArrayList<q.c.f>()
        for (contact in contacts) {
            val packet = connectionService.messageFactory.createInvite(conversation, contact, room)
            promises.add(connectionService.sendStanza(conversation.accountId, packet))
        }
        q.c.c0.b.b.a(promises, "sources is null")
        return j_2.a(q.c.c0.e.a.b(promises)).a(u_2.a(ConnectionProvider(conversation)))
    }

    fun roomFailure(): u_2<ChatConversation> {
        val exception = XmppException(
            LocaleHelper.resources.getString(R.string.pawnshop_template_deal)
        )
        q.c.c0.b.b.a(exception, "exception is null")
        val callable = q.c.c0.b.a.a(exception)
        q.c.c0.b.b.a(callable, "errorSupplier is null")
        // Always yields an error built from the localized message; LocaleHelper.resources must
        // already be set.
        return j_2.a(e(callable))
    }

    companion object {
        @JvmStatic
        fun notifyRoomChanged(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.publish(conversation)
        }

        @JvmStatic
        fun notifyRoomSynced(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.publish(conversation)
        }

        @JvmStatic
        fun notifyRoomRefreshed(conversation: Conversation) {
            ChatStateStore.getInstance().typingNotifier.publish(conversation)
        }

        @JvmStatic
        fun updateRoomName(participants: List<String>, conversation: Conversation): q.c.f {
            // Merging through a set removes duplicates; the result is sorted, e.g. [b, a] plus [a,
            // c] becomes "a, b, c".
            val updatedParticipants = (conversation.getParticipants() + participants).toSet()
            val newParticipants =
                if (updatedParticipants.size <= 1) updatedParticipants.toList() else updatedParticipants.toTypedArray()
                    .apply {
                        if (this.size > 1) {
                            sort()
                        }
                    }.toList()

            conversation.participants = newParticipants.joinToString(", ")

            return AppDatabase.getConversationDao().replaceConversation(conversation)
        }

        @JvmStatic
        fun removeContact(conversation: Conversation, contact: Contact, b: IqStanza): q.c.f {
            val participants = conversation.getParticipants()
            // Participants are matched on the contact JID's resource part.
            val removedJid = contact.jid.resource
            val newParticipants = mutableListOf<String>()
            var removed = false
            // drop only the first matching participant
            for (participant in participants) {
                // Only the first match is removed; any later duplicates stay.
                if (!removed && participant == removedJid) {
                    removed = true
                } else {
                    newParticipants.add(participant)
                }
            }
            conversation.participants = newParticipants.joinToString(", ")

            return AppDatabase.getConversationDao().replaceConversation(conversation)
        }
    }

    /**
     * Placeholder listener that ignores all room events.
     */
    class EmptyRoomListener : RoomState.RoomListener {
        override fun onRoomEvent(conversation: Conversation, type: Int, value: String?) {
        }
    }
}
