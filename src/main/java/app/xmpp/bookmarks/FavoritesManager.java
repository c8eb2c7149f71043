package app.xmpp.bookmarks;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.jingle.session.Jid;
import app.xml.XmlElement;

/**
 * The account's favourite contacts, kept in the PEP node securium:contact:favorite:1: each item
 * names one contact by its bare JID. An event with the node's items marks exactly those
 * contacts as favourites.
 */
public class FavoritesManager {
    public static final String NODE = "securium:contact:favorite:1";

    public final XmppConnectionService service;

    public FavoritesManager(XmppConnectionService service) {
        this.service = service;
    }

    public void handleFavorites(Account account, XmlElement items) {
        List<String> jids = new ArrayList<>();
        // Items without an id are skipped; each id is reduced to its bare JID, so a resource in it
        // is dropped.
        for (XmlElement item : items.getChildren("item")) {
            String id = item.getAttribute("id");
            if (id != null) {
                jids.add(Jid.parse(id).bareJid);
            }
        }
        // Runs on the service executor, off the calling thread; exactly the collected list becomes
        // the favourites, so no items leaves none.
        service.executor.execute(() ->
                AppDatabase.Companion.getSessionDao().setFavorites(account.accountId, jids, new Date()));
    }
}
