package app.xmpp.bookmarks;

import android.text.TextUtils;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.otr.Conference;
import chat.message.model.Conversation;
import app.session.SessionStatus;
import app.xml.XmlElement;
import app.jingle.session.Jid;
import app.xmpp.stanza.IqStanza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m.a0.l_2;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Manager class for handling bookmarks with an XMPP connection service.
 */
public class BookmarkManager {
    /**
     * Guards every read and write of pendingBookmarks; the map and its lists are plain
     * non-thread-safe collections.
     */
    public final Object lock = new Object();

    /**
     * Bookmarks per account id that have been queued for publishing but not yet confirmed or
     * failed; passed to syncConferences.
     */
    public Map<String, List<Conference>> pendingBookmarks = new HashMap<>();

    public XmppConnectionService connectionService;

    public BookmarkManager(XmppConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    /**
     * Handles actions after receiving the bookmark result from XMPP connection.
     *
     * @param account         The account associated with the bookmark result.
     * @param bookmarkElement The element containing the bookmark result.
     */
    public void processBookmarkResult(Account account, XmlElement bookmarkElement) {
        final List<XmlElement> items = l_2.c(bookmarkElement);
        syncBookmarks(account, items);
    }

    /**
     * Updates conversations based on the provided bookmark list.
     *
     * @param account     The associated account.
     * @param bookmarkIqs The list of bookmark elements.
     */
    public final void syncBookmarks(Account account, List<XmlElement> bookmarkIqs) {
        for (XmlElement xmlElement : bookmarkIqs) {
            if (xmlElement.getName().equals("conference")) {
                Conference conference = new Conference();
                conference.attributes = xmlElement.attributes;
                conference.children = xmlElement.children;
                Jid jid = conference.getJid();
                if (jid == null) {
                    continue;
                }
                String ownDomain = account.getJid().getDomain();
                String conferenceServer = jid.getDomain();
                // Only conferences on the account's own domain or one of its subdomains are kept,
                // e.g. "muc.example.org" matches "example.org" but "example.org.evil" does not.
                if (ownDomain != null && conferenceServer != null && (conferenceServer.equals(ownDomain) || conferenceServer.endsWith("." + ownDomain))) {
                    Conversation chatConversation = AppDatabase.Companion.getCallDao().findConversation(account.accountId, jid.bareJid);
                    // An existing conversation is left untouched; only missing ones are created,
                    // so repeated syncs do not duplicate conversations.
                    if (chatConversation == null) {
                        Conversation newConversation = AppDatabase.Companion.getCallDao().createConversation(
                                jid.local,
                                account,
                                jid.bareJid,
                                true);
                        // The owner is taken from the bookmark's "muc_owner" attribute and may be
                        // null when the attribute is absent.
                        newConversation.extraParticipant = conference.getAttribute("muc_owner");
                        AppDatabase.Companion.getCallDao().saveConversation(newConversation);
                        connectionService.getChatManager().joinRoom(newConversation);
                    }
                }
            }
        }

        // Pending bookmarks are handed over so that conferences still being published are not
        // treated as missing from the server list.
        List<Conference> pendingBookmarks = getPendingBookmarks(account.accountId);
        AppDatabase.Companion.getCallDao().syncConferences(account, bookmarkIqs, pendingBookmarks);
    }

    /**
     * Deletes a bookmark and updates the list of bookmarks.
     * @param conference Bookmark to be removed.
     * @param accountStanzaId The account identifier for which bookmarks are published.
     * @param result The IQ result containing the current bookmarks.
     * @return Bookmark publication action result.
     */
    public SingleSource<? extends IqStanza> removeBookmarkAndPublish(Conference conference, String accountStanzaId, IqStanza result) {
        List<XmlElement> itemList = l_2.e(result);

        Iterator<XmlElement> itemIterator = itemList.iterator();
        while (itemIterator.hasNext()) {
            XmlElement item = itemIterator.next();
            String jid = item.getAttribute("jid");
            // Every item with a matching bare JID is removed, so duplicates of the same conference
            // are all dropped.
            if (TextUtils.equals(jid, conference.getJid().bareJid)) {
                itemIterator.remove();
            }
        }

        // The remaining list replaces the whole stored bookmark set, since publishing always
        // writes the single "current" item.
        return publishBookmarks(accountStanzaId, itemList);
    }

    /**
     * Request server for bookmarks. If bookmark isn't already exist, then new bookmark created.
     * New bookmark contains basic attributes and owner information provided by the conversation.
     * @param conversation - Conversation associated with the bookmark.
     * @return Bookmark publication action result.
     */
    public Single<IqStanza> addConferenceBookmark(Conversation conversation) {
        Conference bookmark = createBookmark(conversation);
        String accountId = conversation.accountId;
        // Registered before the request so a bookmark sync arriving meanwhile still sees this
        // conference as pending.
        addPendingBookmark(accountId, bookmark);

        return requestBookmarks(accountId)
                .flatMap((Function<IqStanza, SingleSource<? extends IqStanza>>) responseIq -> {
                    List<XmlElement> items = l_2.e(responseIq);

                    boolean bookmarkExist = false;
                    Iterator<XmlElement> itemIterator = items.iterator();
                    while (itemIterator.hasNext()) {
                        XmlElement item = itemIterator.next();
                        String jid = item.getAttribute("jid");
                        if (TextUtils.equals(jid, bookmark.getJid().bareJid)) {
                            bookmarkExist = true;
                            break;
                        }
                    }

                    // Adding only when absent keeps one entry per bare JID in the published list.
                    if (!bookmarkExist) {
                        items.add(bookmark);
                    }

                    // The full list is published, overwriting the server copy; bookmarks added
                    // elsewhere between the request and this publish would be lost.
                    return publishBookmarks(accountId, items);
                }).doOnSuccess(result -> {
                    // The pending entry is cleared on both success and failure so it never lingers
                    // in the map.
                    removePendingBookmark(accountId, bookmark);

                }).doOnError(error -> {
                    removePendingBookmark(accountId, bookmark);
                });
    }

    /**
     * Create bookmark for group chat based on the provided Conversation.
     * The bookmark's attributes include JID, autojoin status, and owner information.
     *
     * @param conversation The Conversation used to create the bookmark.
     * @return The created Conference bookmark.
     */
    public final Conference createBookmark(Conversation conversation) {
        Conference conference = new Conference(conversation.getJid());
        conference.setAttribute("jid", conversation.getJid().bareJid);
        conference.setAttribute("autojoin", "true");
        // Passes conversation.extraParticipant as-is, so the attribute may be set to null.
        conference.setAttribute("muc_owner", conversation.extraParticipant);

        return conference;
    }

    /**
     * Requests bookmarks from the server for a given account.
     *
     * @param accountId The account identifier for which bookmarks are requested.
     * @return A Single emitting the IqStanza response from the server.
     */
    public final Single<IqStanza> requestBookmarks(String accountId) {
        IqStanza bookmarkQueryIq = new IqStanza(2);
        l_2.b(bookmarkQueryIq);
        return connectionService.sendIqForJid(accountId, bookmarkQueryIq);
    }

    /**
     * Removes a pending bookmark from the list of pending bookmarks for a specific account and bookmark.
     *
     * @param accountId The account identifier from which the pending bookmark should be removed.
     * @param bookmark  The Conference bookmark to be removed from the list of pending bookmarks.
     */
    public final void removePendingBookmark(String accountId, Conference bookmark) {
        // Relies on Conference equality; the same instance created in addConferenceBookmark is
        // removed.
        synchronized (lock) {
            List<Conference> pendingBookmarks = getPendingBookmarks(accountId);
            pendingBookmarks.remove(bookmark);
        }
    }

    /**
     * Publishes the given list of Conference bookmarks to the server for a specific account.
     *
     * @param accountId The account identifier for which bookmarks are published.
     * @param bookmarks The list of Conference bookmarks to publish.
     * @return A Single emitting the IqStanza response from the server.
     */
    public final Single<IqStanza> publishBookmarks(String accountId, List<XmlElement> bookmarks) {
        // Builds a PEP publish of a single item with id "current" on node "storage:bookmarks"
        // holding the whole storage element.
        IqStanza pushIq = new IqStanza(0);

        XmlElement storage = new XmlElement("storage");
        storage.setAttribute("xmlns", "storage:bookmarks");
        for (XmlElement bookmark : bookmarks) {
            // Each bookmark element becomes a child of storage; an empty list publishes an empty
            // storage.
            storage.addChild(bookmark);
        }

        XmlElement pubsubElement = pushIq.addChild("pubsub", "http://jabber.org/protocol/pubsub");
        XmlElement publishElement = pubsubElement.addChild("publish");
        publishElement.setAttribute("node", "storage:bookmarks");
        XmlElement itemElement = publishElement.addChild("item");
        itemElement.setAttribute("id", "current");
        itemElement.addChild(storage);

        l_2.a(pubsubElement);

        return connectionService.sendIqForJid(accountId, pushIq);
    }

    /**
     * Adds a pending bookmark to the list of pending bookmarks for a specific account.
     *
     * @param accountId The account identifier for which the pending bookmark is added.
     * @param bookmark  The Conference bookmark to be added.
     */
    public final void addPendingBookmark(String accountId, Conference bookmark) {
        // Duplicates are skipped so a repeated add needs only one remove.
        synchronized (lock) {
            List<Conference> pendingBookmarks = getPendingBookmarks(accountId);
            if (!pendingBookmarks.contains(bookmark)) {
                pendingBookmarks.add(bookmark);
            }
        }
    }

    /**
     * Retrieves the pending bookmarks for a specific account.
     *
     * @param accountId The account identifier for which pending bookmarks are retrieved.
     * @return The list of pending Conference bookmarks for the given account.
     */
    public final List<Conference> getPendingBookmarks(String accountId) {
        // Creates and stores an empty list on first access, so callers never get null and later
        // edits go into the map.
        synchronized (lock) {
            List<Conference> pendingBookmarkList = pendingBookmarks.get(accountId);
            if (pendingBookmarkList == null) {
                pendingBookmarkList = new ArrayList<>();
                pendingBookmarks.put(accountId, pendingBookmarkList);
            }

            // Returns the live list held in the map; callers outside the lock that iterate or
            // change it are not synchronized.
            return pendingBookmarkList;
        }
    }

    /**
     * Requests the bookmarks of the account. If the server has none stored yet,
     * an empty list is published and, unless the session is inactive, the account subscribes to it.
     */
    public void fetchBookmarks(Account account) {
        IqStanza getBookmarks = new IqStanza(2);
        l_2.b(getBookmarks);

        connectionService.sendIqForAccountWithCallback(account, getBookmarks, (successfulAccount, result) -> {
            switch (result.getType()) {
                case 1:
                    List<XmlElement> items = l_2.e(result);
                    syncBookmarks(successfulAccount, items);
                    break;
                case -1:
                    XmlElement error = result.getChild("error");
                    boolean notFound = error != null && error.getChild("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas") != null;
                    // Only an "item-not-found" error triggers publishing an empty bookmark list;
                    // other errors are ignored.
                    if (notFound) {
                        publishBookmarks(account.accountId, new ArrayList<>())
                                .flatMapCompletable((Function<IqStanza, CompletableSource>) res -> Completable.fromRunnable(() -> {
                                    // Checked after the publish completes, so the session state at
                                    // that moment decides whether to subscribe.
                                    if (SecuriumApplication.instance.appState.getState() != SessionStatus.INACTIVE) {
                                        subscribeToBookmarks(account);
                                    }
                                }))
                                .subscribe(EmptyRunnable.INSTANCE, ErrorIgnoringConsumer.INSTANCE);
                    }
                    break;
            }
        });
    }

    /**
     * Sends a pubsub "subscribe" request for the bookmark node with the account's bare JID; does nothing
     * for a null account, and the reply is not handled.
     */
    public void subscribeToBookmarks(Account account) {
        if (account == null) {
            return;
        }

        IqStanza subIq = new IqStanza(0);
        XmlElement pubsub = subIq.addChild("pubsub", "http://jabber.org/protocol/pubsub");
        XmlElement sub = pubsub.addChild("subscribe");
        sub.setAttribute("node", "storage:bookmarks");
        sub.setAttribute("jid", account.getJid().bareJid);

        connectionService.sendIqForAccountWithCallback(account, subIq, null);
    }

    /** As requestBookmarks. */
    public Single<IqStanza> loadBookmarks(String accountId) {
        return requestBookmarks(accountId);
    }

    /** As addConferenceBookmark. */
    public Single<IqStanza> addBookmark(Conversation conversation) {
        return addConferenceBookmark(conversation);
    }

    /** A bookmarks event (pubsub items of storage:bookmarks), as processBookmarkResult. */
    public void handleBookmarks(Account account, XmlElement items) {
        processBookmarkResult(account, items);
    }

    /** Bookmarks the group chat so the account joins it again on every connect. */
    public io.reactivex.Completable joinRoster(Conversation conversation) {
        return addConferenceBookmark(conversation).ignoreElement();
    }
}
