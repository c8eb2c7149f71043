/*
 * Runs the app's XMPP service for alice against a prosody server with a MUC component. Bob is a
 * separate XmppConnection whose messages and presences land in blocking queues. Setup logs alice
 * in, waits for the MUC server to be discovered, and brings bob online and available. Most cases
 * start from makeGroupWithBob, then poll the queues with timeouts, or use waitFor on the database
 * and service, until the expected stanza or state appears. Cases cover the members screen, message
 * rows, joining on invite, removal, messages both ways, subjects and leaving.
 */
package app.call.async;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.jingle.session.Jid;
import app.xml.XmlElement;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;

/**
 * Group chats through the app's XMPP service against prosody's MUC component: alice (in the app)
 * makes a group with bob (a plain XmppConnection), who gets the room's invite and joins; messages,
 * the subject and leaving as the service handles them.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupChatTest {
    /**
     * Bob's bare jid, compared with the from address of presences and with stored participants.
     */
    private static final String BOB = "bob@" + TestProsody.DOMAIN;
    /**
     * One server serves every case; it is started before the first and stopped after the last.
     */
    private static TestProsody prosody;
    private ServiceController<XmppConnectionService> controller;
    private XmppConnectionService service;
    private Account alice;
    private XmppConnection bob;
    /**
     * Filled on bob's connection thread by his handlers and drained by the cases with poll
     * timeouts, so a stanza that never comes fails as a null after ten seconds.
     */
    private final BlockingQueue<MessageStanza> bobMessages = new LinkedBlockingQueue<>();
    private final BlockingQueue<PresenceStanza> bobPresences = new LinkedBlockingQueue<>();
    /**
     * Set only when openChat runs; disconnect tears this activity down first when it is set.
     */
    private org.robolectric.android.controller.ActivityController<com.tordevia.swiss.securium.ChatActivity> screen;

    @BeforeClass
    public static void startProsody() throws Exception {
        prosody = new TestProsody("prosody-muc");
    }

    @AfterClass
    public static void stopProsody() throws Exception {
        prosody.stop();
    }

    @Before
    public void aliceInTheAppAndBobBeside() throws Exception {
        alice = TestApp.logIn(prosody, "alice");
        controller = TestApp.startService(alice);
        service = controller.get();
        // the MUC service is found through disco
        waitFor(() -> ("conference." + TestProsody.DOMAIN).equals(service.findMucServer(alice)));

        // Bob logs in over his own connection, not through the app's service.
        bob = new XmppConnection(new Account(Jid.parse(BOB), "bob-secret", "test", "bob"),
                RuntimeEnvironment.getApplication(), XmppConnection.Mode.DEFAULT);
        bob.messageHandler = (account, message) -> bobMessages.add(message);
        bob.presenceHandler = new PresenceListener() {
            @Override
            public void onPresence(Account account, PresenceStanza presence) {
                bobPresences.add(presence);
            }
        };
        // His connection thread must run before the status can reach ONLINE.
        bob.thread.start();
        waitFor(() -> bob.getStatus() == XmppConnection.ConnectionState.ONLINE);
        bob.sendStanza(new PresenceStanza(), null, null);
        // available, so the room's invite to his bare jid reaches him
        PresenceStanza own;
        // Presences from other bare jids are skipped until bob's own comes back.
        do {
            own = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(own);
        } while (!BOB.equals(own.getFrom().bareJid));
    }

    @After
    public void disconnect() {
        // Only cases that opened a chat have an activity to pause, stop and destroy.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        bob.disconnect(false);
        controller.destroy();
    }

    private Conversation makeGroupWithBob() throws Exception {
        // The room is created through offMain with bob as its only member, and the call blocks
        // until the result arrives.
        Conversation room = offMain(() -> service.createRoom(alice.accountId, Collections.singletonList(BOB))
                .blockingGet());
        assertEquals(1, room.type);
        // A one-member group stores just bob's bare jid as participants.
        assertEquals(BOB, room.participants);
        // bob gets the room's invite and joins it
        assertEquals(room.getJid().getBareJid(), nextInvite(bobMessages).getFrom().bareJid);
        // Bob joins under the nickname bob by sending presence with the MUC namespace child to
        // room/bob.
        PresenceStanza join = new PresenceStanza();
        join.setAttribute("to", room.getJid().getBareJid() + "/bob");
        join.addChild("x", "http://jabber.org/protocol/muc");
        bob.sendStanza(join, null, null);
        // his own presence back from the room ends his join (XEP-0045 7.2.3)
        PresenceStanza self;
        do {
            self = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(self);
        } while (!(room.getJid().getBareJid() + "/bob").equals(self.getFrom().fullJid));
        // The service must also see bob among the room's occupants before the group counts as
        // ready.
        waitFor(() -> service.getChatManager().getRoomState(room).occupants.containsKey("bob"));
        assertTrue(service.isRoomJoined(room));
        return room;
    }

    /** The next mediated room invite among the messages (XEP-0045). */
    private static MessageStanza nextInvite(BlockingQueue<MessageStanza> messages) throws Exception {
        MessageStanza invite;
        // Polls with a ten-second limit and skips any message that lacks an x child in the
        // muc#user namespace.
        do {
            invite = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no invite", invite);
        } while (invite.findChildNs("x", "http://jabber.org/protocol/muc#user") == null);
        return invite;
    }

    private boolean bookmarked(Conversation room) throws Exception {
        // Loads alice's bookmarks through offMain, then looks for an item whose jid attribute is
        // the room's bare jid; no match gives false.
        for (XmlElement item : m.a0.l_2.e(offMain(() -> service.getRosterManager().loadBookmarks(alice.accountId).blockingGet()))) {
            if (room.getJid().getBareJid().equals(item.getAttribute("jid"))) {
                return true;
            }
        }
        return false;
    }

    /** The members screen from the group chat's header: the members, and one more added through the picker. */
    @Test
    public void membersScreenAddsThePickedContact() throws Exception {
        // Carol is a roster contact who is not yet in the group.
        String carol = "carol@" + TestProsody.DOMAIN;
        prosody.storeRoster("alice", BOB, "Bob Builder", carol, "Carol Singer");
        // Both roster entries must reach the contacts table before the group exists.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getSessionDao().getContacts(alice.accountId).size()) == 2);
        Conversation room = makeGroupWithBob();
        BlockingQueue<MessageStanza> carolMessages = new LinkedBlockingQueue<>();
        // Carol gets her own connection so the room's invite to her can be seen.
        XmppConnection carolOnline = prosody.peer("carol", (account, message) -> carolMessages.add(message));
        app.chat.ui.ChatFragment chat = openChat(room);
        androidx.fragment.app.FragmentManager fragments = screen.get().getSupportFragmentManager();

        // Clicking the chat's toolbar opens the members screen.
        chat.requireToolbar().performClick();
        waitFor(() -> fragments.findFragmentByTag("view_contacts_fragment") != null);
        app.messenger.core.common.ui.members.ViewContactsFragment members =
                (app.messenger.core.common.ui.members.ViewContactsFragment) fragments.findFragmentByTag("view_contacts_fragment");
        // Bob is shown by his roster name and is the only member listed.
        waitFor(() -> members.getMembersAdapter() != null && members.getMembersAdapter().getCount() == 1
                && "Bob Builder".equals(members.getMembersAdapter().getItem(0)));

        members.pickContacts();
        // Draining the main looper lets the picker fragment be added before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        app.contacts.select.SelectContactsFragment picker =
                (app.contacts.select.SelectContactsFragment) fragments.findFragmentByTag("select_contact_fragment");
        androidx.recyclerview.widget.RecyclerView list = picker.viewStatePresenter.listView;
        waitFor(() -> com.tordevia.swiss.securium.ShareActivityTest.rowOf(list, "Carol Singer") != null);
        // Selecting carol's row, then the done action, confirms the pick.
        com.tordevia.swiss.securium.ShareActivityTest.rowOf(list, "Carol Singer").performClick();
        ((androidx.appcompat.widget.Toolbar) picker.getView().findViewById(com.tordevia.swiss.securium.R.id.toolbar))
                .getMenu().performIdentifierAction(com.tordevia.swiss.securium.R.id.done, 0);

        // the room invites carol, and the screen shows her among the members
        assertEquals(room.getJid().getBareJid(), nextInvite(carolMessages).getFrom().bareJid);
        // The member list grows from one to two once carol is added.
        waitFor(() -> members.getMembersAdapter().getCount() == 2);
        // Carol's extra connection is closed here because disconnect handles only bob.
        carolOnline.disconnect(false);
    }

    /** A group message from bob shows who sent it on its row of alice's chat screen. */
    @Test
    public void groupRowsShowTheirSender() throws Exception {
        Conversation room = makeGroupWithBob();
        app.chat.ui.ChatFragment chat = openChat(room);
        MessageStanza fromBob = new MessageStanza();
        fromBob.setMessageType(3, null);
        fromBob.setAttribute("to", room.getJid().getBareJid());
        fromBob.setBody("hello group");
        // Bob posts to the room's bare jid, so the room relays the message to alice.
        bob.sendStanza(fromBob, null, null);
        androidx.recyclerview.widget.RecyclerView list = chat.requireView().findViewById(com.tordevia.swiss.securium.R.id.list);
        waitFor(() -> app.chat.ui.ChatScreenTest.messageRow(list, "hello group") != null);
        android.view.View row = app.chat.ui.ChatScreenTest.messageRow(list, "hello group");
        android.widget.TextView sender = row.findViewById(com.tordevia.swiss.securium.R.id.messageSender);
        assertEquals(android.view.View.VISIBLE, sender.getVisibility());
        assertEquals(BOB, sender.getText().toString());
        // A group row must show both the sender text and the avatar.
        assertEquals(android.view.View.VISIBLE,
                row.findViewById(com.tordevia.swiss.securium.R.id.messageUserAvatar).getVisibility());
    }

    /** The room's chat screen, as the chat list opens it, on the app's bound service. */
    private app.chat.ui.ChatFragment openChat(Conversation room) throws Exception {
        // The service is bound before the chat opens so the screen uses this running service.
        TestApp.bindService(service);
        screen = TestApp.openChat(alice.accountId, room.conversationId);
        app.chat.ui.ChatFragment chat = (app.chat.ui.ChatFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("chatFragment");
        // Waiting for the presenter's conversation means the chat is loaded before any case acts
        // on it.
        waitFor(() -> chat.presenter.conversation != null);
        return chat;
    }

    @Test
    public void anInviteMakesTheAppJoinAndBookmarkTheRoom() throws Exception {
        // Bob creates this room himself, so the invite comes from outside the app.
        String roomJid = "bobsroom@conference." + TestProsody.DOMAIN;
        PresenceStanza create = new PresenceStanza();
        // Joining a room that does not exist yet creates it with bob as owner, and his own
        // presence returns once that is done.
        create.setAttribute("to", roomJid + "/bob");
        create.addChild("x", "http://jabber.org/protocol/muc");
        bob.sendStanza(create, null, null);
        PresenceStanza self;
        do {
            self = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(self);
        } while (!(roomJid + "/bob").equals(self.getFrom().fullJid));
        // an instant room (XEP-0045 10.1.2), then the invite through it
        app.xmpp.stanza.IqStanza instant = new app.xmpp.stanza.IqStanza(0);
        instant.setTo(Jid.parse(roomJid));
        // Submitting an empty data form as owner accepts the default configuration.
        instant.addChild("query", "http://jabber.org/protocol/muc#owner").addChild("x", "jabber:x:data").setAttribute("type", "submit");
        bob.sendStanza(instant, null, null);
        MessageStanza invite = new MessageStanza();
        invite.setAttribute("to", roomJid);
        // A mediated invite: the message goes to the room, its muc#user child names alice's bare
        // jid, and the reason carries bob's jid.
        XmlElement to = invite.addChild("x", "http://jabber.org/protocol/muc#user").addChild("invite");
        to.setAttribute("to", alice.getJid().bareJid);
        to.addChild("reason").content = BOB;
        bob.sendStanza(invite, null, null);

        // The app stores the invited room as a conversation once it acts on the invite.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, roomJid)) != null);
        Conversation room = offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, roomJid));
        assertEquals(1, room.type);
        assertEquals(BOB, room.extraParticipant);
        PresenceStanza joined;
        // Bob sees alice's join as the room reporting room/alice.
        do {
            joined = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(joined);
        } while (!(roomJid + "/alice").equals(joined.getFrom().fullJid));
        waitFor(() -> service.isRoomJoined(room));
        // The joined room must also land in alice's bookmarks.
        waitFor(() -> bookmarked(room));
    }

    @Test
    public void aRemovedMemberGetsNoMoreMessages() throws Exception {
        Conversation room = makeGroupWithBob();
        // Old presences from the join are dropped so only those after the removal are read.
        bobPresences.clear();

        offMain(() -> {
            // Bob is passed as a Contact on alice's account carrying his jid.
            service.removeMember(room, new Contact(alice.accountId, null, Jid.parse(BOB), 0, Contact.Status.ONLINE,
                    null, null, null, false, false, 0L)).blockingAwait();
            return null;
        });
        // the members-only room puts bob out
        PresenceStanza out;
        do {
            out = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(out);
        } while (!(room.getJid().getBareJid() + "/bob").equals(out.getFrom().fullJid));
        assertEquals("unavailable", out.getAttribute("type"));
        // Bob's removal also empties the stored participants.
        assertEquals("", offMain(() -> AppDatabase.Companion.getCallDao().find(alice.accountId, room.getJid().getBareJid())).participants);

        bobMessages.clear();
        service.sendMessage(room, new ChatMessage(room, "after bob left", 0));
        // Three seconds without a body is taken to mean the text did not reach him; bodyless
        // messages may still arrive.
        MessageStanza got = bobMessages.poll(3, TimeUnit.SECONDS);
        assertTrue(got == null || got.getBody() == null);
    }

    @Test
    public void groupMessagesBothWaysWithTheirSenders() throws Exception {
        Conversation room = makeGroupWithBob();

        MessageStanza fromBob = new MessageStanza();
        fromBob.setMessageType(3, null);
        fromBob.setAttribute("to", room.getJid().getBareJid());
        fromBob.setBody("hello group");
        bob.sendStanza(fromBob, null, null);
        // Waits until the message is stored for alice under the stanza id bob sent.
        waitFor(() -> offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, fromBob.getId())) != null);
        ChatMessage stored = offMain(() -> AppDatabase.Companion.getMessageDao().findByStanzaId(alice.accountId, fromBob.getId()));
        assertEquals("hello group", stored.text);
        assertEquals(BOB, stored.displayName);
        assertEquals(room.cid, stored.conversationId);

        bobMessages.clear();
        ChatMessage fromAlice = new ChatMessage(room, "hello bob", 0);
        service.sendMessage(room, fromAlice);
        MessageStanza got;
        // Bodyless messages are skipped until the text message arrives.
        do {
            got = bobMessages.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
        } while (got.getBody() == null);
        assertEquals("hello bob", got.getBody());
        // Bob sees alice's message from her occupant jid, room/alice, not from her own jid.
        assertEquals(room.getJid().getBareJid() + "/alice", got.getFrom().fullJid);
    }

    @Test
    public void subjectReachesTheMembersAndNamesTheGroup() throws Exception {
        Conversation room = makeGroupWithBob();
        // Messages already queued are dropped so only what follows the subject change counts.
        bobMessages.clear();

        offMain(() -> {
            service.changeSubject(room, "weekend plans").blockingAwait();
            return null;
        });
        MessageStanza got;
        do {
            got = bobMessages.poll(10, TimeUnit.SECONDS);
            assertNotNull(got);
            // the room's (empty) subject that joining brings may come first
        } while (got.findChild("subject") == null || got.findChild("subject").content == null);
        assertEquals("weekend plans", got.findChild("subject").content);
        // The new subject also becomes the stored group's customName.
        waitFor(() -> "weekend plans".equals(offMain(() -> AppDatabase.Companion.getCallDao()
                .find(alice.accountId, room.getJid().getBareJid())).customName));
    }

    @Test
    public void leavingTellsTheRoomAndEndsTheMembership() throws Exception {
        Conversation room = makeGroupWithBob();
        // Presences from the setup are dropped so only those after leaving are checked.
        bobPresences.clear();

        service.leaveRoom(room);
        PresenceStanza left;
        do {
            left = bobPresences.poll(10, TimeUnit.SECONDS);
            assertNotNull(left);
            // the room's word of alice's join may reach bob after his own join, before her leaving
        } while (!(room.getJid().getBareJid() + "/alice").equals(left.getFrom().fullJid) || left.getAttribute("type") == null);
        assertEquals("unavailable", left.getAttribute("type"));
        // The service marks the room as left and forgets all its occupants.
        assertFalse(service.isRoomJoined(room));
        assertTrue(service.getChatManager().getRoomState(room).occupants.isEmpty());

        // Leaving keeps the bookmark; only removeBookmark takes it away.
        assertTrue(bookmarked(room));
        offMain(() -> {
            service.removeBookmark(room).blockingAwait();
            return null;
        });
        assertFalse(bookmarked(room));
    }
}
