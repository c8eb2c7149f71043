/*
 * Pulls an account's message history from the server and reconciles it with the local database.
 * syncAccount asks for the list of conversation partners. gotoNextOpponent and fetchHistory then
 * walk that list one partner at a time, requesting pages of history and following a cursor until a
 * page yields no id. Messages, edits, redactions and seen ids go into an ArchiveCache, and recent
 * calls go to MessageStanzaHandler. finishSync marks stored messages that never showed up as
 * deleted, flushes the cache and records the sync time. One ArchiveState carries all progress from
 * callback to callback, so each request is sent only after the previous response.
 */
package messaging.archive;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import chat.message.model.BaseMessage;
import chat.message.model.ChatMessage;
import app.presence.ChatStateStore;
import d.a.a.a.account.state.FetchState;
import app.xml.XmlElement;
import app.xmpp.editing.MessageEditor;
import app.xmpp.editing.MessageSnapshot;
import app.xmpp.handler.MessageStanzaHandler;
import app.jingle.session.Jid;
import app.xmpp.net.MessageParser;
import app.xmpp.stanza.IqStanza;
import crash.CrashReporter;
import navigation.ActivityNavigator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageArchiver {
    /**
     * Sent as the count attribute of every history page request.
     */
    public static final int PAGE_SIZE = 20;
    public XmppConnectionService xmppService;
    /**
     * One cache serves every account this archiver syncs; its buffers are written only when
     * finishSync calls flush.
     */
    public ArchiveCache archiveStore;

    public MessageArchiver(XmppConnectionService xmppService) {
        this.xmppService = xmppService;
        this.archiveStore = new ArchiveCache();
    }

    /**
     * Records the sync start, chooses between an incremental fetch and a full audited fetch, and
     * sends the opponents query whose callback starts the walk over partners.
     */
    public void syncAccount(final Account account) {
        Date lastSync = account.lastSync;
        Date currentDate = new Date();
        if (lastSync != null) {
            // This is positive only when lastSync lies in the future. Past 864000 ms (864
            // seconds), the stored value is pulled back to now, both in memory and in the
            // database, before the checks below read it.
            long timeDif = lastSync.getTime() - currentDate.getTime();

            if (timeDif > 864000L) {
                account.setLastSync(currentDate);
                AppDatabase.Companion.getAccountDao().updateLastSync(account.accountId, currentDate);
            }
        }

        archiveStore.setSyncTime(account.accountId, new Date());

        final IqStanza packet = new IqStanza(2);
        final XmlElement query = packet.addChild("query", "securium:history:opponents");

        // a sync older than ten minutes fetches the whole history and checks the stored messages against it
        Date auditFrom = account.lastSync;
        final List<ChatMessage> offline;
        if (auditFrom != null && auditFrom.getTime() < System.currentTimeMillis() - 600000L) {
            offline = AppDatabase.Companion.getMessageDao().getMessagesByAccountId(account.accountId);
            auditFrom = null;
        } else {
            offline = null;
        }
        // time is in seconds. It stays 0 on a first sync (lastSync null, with no audit either) and
        // on an audited full fetch, and then no time attribute is sent. Example: a lastSync five
        // minutes back keeps auditFrom, so its epoch milliseconds divided by 1000 become the lower
        // bound.
        final long time = auditFrom != null ? auditFrom.getTime() / 1000 : 0;
        if (time > 0) {
            query.setAttribute("time", String.valueOf(time));
        }

        // This overwrites the value set above, and it is the time finishSync later stores as
        // lastSync.
        archiveStore.setSyncTime(account.accountId, new Date());

        // The account shows CHECKING until the opponents response arrives.
        ChatStateStore.getInstance().updateAccountState(account, FetchState.CHECKING);

        xmppService.sendIqForAccountWithCallback(account,
                packet,
                (account1, response) -> {
                    if (response != null) {
                        response.toString();
                        // -1: error, 1: result
                        switch (response.getType()) {
                            case -1:
                                logError(response, "failed to get message archive: ");
                                ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
                                break;
                            case 1:
                                // Only children that carry a jid attribute become opponents, and
                                // their order sets the order in which histories are fetched.
                                List<String> opponents = new ArrayList<>();
                                XmlElement inbox = response.getChild("opponents");
                                if (inbox != null) {
                                    for (XmlElement cRoom : inbox.children) {
                                        String jid = cRoom.getAttribute("jid");
                                        if (jid != null) opponents.add(jid);
                                    }
                                }

                                ArchiveState state = new ArchiveState();
                                state.messageIds = new HashSet<>();
                                // messageIds starts as the ids of every stored message that is not
                                // skipped. Each id seen in fetched history is removed, and
                                // whatever remains at finishSync is marked deleted.
                                if (offline != null) {
                                    for (BaseMessage message : offline) {
                                        // The history of an opponent that gotoNextOpponent skips is
                                        // never fetched, so its messages are not audited.
                                        if (!isSkipped(account1, message.counterpart)) {
                                            state.messageIds.add(message.uuid);
                                        }
                                    }
                                }
                                state.opponents = opponents;
                                // With no opponents nothing is fetched, so finishSync runs at once
                                // and every id in messageIds is passed on as deleted.
                                if (state.opponents.isEmpty()) {
                                    finishSync(account1, state);
                                    ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
                                } else {
                                    ChatStateStore.getInstance().updateAccountState(account, FetchState.FETCHING);
                                    state.time = time;
                                    // An index of -1 lets the increment in gotoNextOpponent land
                                    // on the first opponent; an id of -1 means the first page goes
                                    // out without a cursor.
                                    state.index = -1;
                                    state.id = -1;
                                    gotoNextOpponent(account1, state);
                                }
                                break;
                            default:
                                ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Requests one page of history with the opponent at state.index. Its callback either requests
     * the next page or moves on to the next opponent. The cursor and time in state go out as id
     * and time attributes only when they are set.
     */
    public final void fetchHistory(final Account account, final ArchiveState state) {
        final IqStanza packet = new IqStanza(2);
        packet.setTo(Jid.parse(state.opponents.get(state.index)));
        final XmlElement query = packet.addChild("query", "securium:history:list");
        query.setAttribute("count", Integer.toString(PAGE_SIZE));
        if (state.id > -1) query.setAttribute("id", String.valueOf(state.id));
        if (state.time > 0) query.setAttribute("time", String.valueOf(state.time));

        xmppService.sendIqForAccountWithCallback(account,
                packet,
                (account12, response) -> {
                    if (response != null) {
                        response.toString();
                        // id is not reset for each child, so after the loop it holds the last id
                        // in this page that parsed, or -1 if none did.
                        long id = -1;
                        // -1: error, 1: result
                        switch (response.getType()) {
                            // An error, like the default case below, ends the walk without
                            // finishSync. Buffered data stays in the cache, the audit set in state
                            // is dropped, and lastSync is not advanced.
                            case -1:
                                logError(response, "failed to get history with participant: ");
                                ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
                                break;
                            case 1:
                                XmlElement mam = response.getChild("history");
                                if (mam != null) {
                                    for (XmlElement child : mam.children) {
                                        // A missing or non-numeric time leaves stamp at 0; the
                                        // stamps are in seconds.
                                        long stamp = 0;
                                        try {
                                            stamp = Long.parseLong(child.getAttribute("time"));
                                        } catch (Exception e) {
                                        }
                                        try {
                                            id = Long.parseLong(child.getAttribute("id"));
                                        } catch (Exception e) {
                                        }
                                        XmlElement wrapper = child.getChild("message");
                                        if (wrapper != null) {
                                            String id1 = wrapper.getAttribute("id");
                                            // Each message id in the page is recorded as seen and
                                            // removed from the audit set, so its stored copy is
                                            // not marked deleted.
                                            if (id1 != null) {
                                                archiveStore.addSeenId(account12.accountId, id1);
                                                state.messageIds.remove(id1);
                                            }
                                            boolean isCall = wrapper.getChild("call", "securium:call:message") != null;
                                            if (isCall) {
                                                final Jid from = wrapper.getJid("from");
                                                // only calls from the last two minutes are handled
                                                if (stamp * 1000 > System.currentTimeMillis() - 120000L) {
                                                    MessageStanzaHandler.handleCall(xmppService, account12, from, wrapper);
                                                }
                                                // A call is never stored as a message, whether it
                                                // was handled or was too old.
                                                continue;
                                            }
                                            boolean isEdit = wrapper.getChild("change", "securium:editing:message") != null;
                                            if (isEdit) {
                                                XmlElement edit = wrapper.getChild("change", "securium:editing:message");
                                                // An edit becomes a snapshot applied at flush. A
                                                // delete adds its target id, which flush passes to
                                                // MessageEditor.redactMessages. Any other type is
                                                // dropped.
                                                String type = edit.getAttribute("type");
                                                if ("edit".equals(type)) {
                                                    MessageSnapshot data = MessageEditor.parseEditMessage(edit);
                                                    if (data != null) {
                                                        archiveStore.addData(account12.accountId, data);
                                                    }
                                                } else if ("delete".equals(type)) {
                                                    String uuid = edit.getAttribute("id");
                                                    if (uuid != null) {
                                                        archiveStore.addOpponent(account12.accountId, uuid);
                                                    }
                                                }
                                                continue;
                                            }
                                            ChatMessage message = MessageParser.toMessage(account12, wrapper);
                                            if (message != null) {
                                                // A delay stamp overrides the archive time: its Z is
                                                // rewritten as +0000 before parseTimestamp reads it.
                                                // Without a delay, the seconds stamp becomes
                                                // milliseconds, e.g. 1000 becomes 1000000.
                                                XmlElement delay = wrapper.getChild("delay", "urn:xmpp:delay");
                                                if (delay != null) {
                                                    ArrayList<String> offlineTimestamps = new ArrayList<>();
                                                    if (delay.getAttribute("stamp") != null) offlineTimestamps.add(delay.getAttribute("stamp").replace("Z", "+0000"));
                                                    message.timestamp = MessageParser.parseTimestamp(offlineTimestamps);
                                                } else {
                                                    message.timestamp = stamp * 1000;
                                                }
                                                archiveStore.addMessage(account12.accountId, message);
                                            }
                                        }
                                    }
                                }
                                // Paging stops only on a page where no child had an id that
                                // parsed. Even a short page triggers another request: a page
                                // ending with id 57 makes the next request carry id 57.
                                if (id != -1) {
                                    state.id = id;
                                    fetchHistory(account12, state);
                                } else {
                                    gotoNextOpponent(account12, state);
                                }
                                break;
                            default:
                                ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Moves to the next opponent and clears the cursor, but keeps the time bound. Skipped
     * opponents are passed over by recursion, one frame per consecutive skip. Past the end of the
     * list, the sync is finished.
     */
    public final void gotoNextOpponent(final Account account, final ArchiveState state) {
        state.index++;
        state.id = -1;
        if (state.index < state.opponents.size()) {
            String jid = state.opponents.get(state.index);
            if (isSkipped(account, jid)) {
                gotoNextOpponent(account, state);
            } else {
                fetchHistory(account, state);
            }
        } else {
            finishSync(account, state);
        }
    }

    /**
     * Whether the opponent's history is left unfetched (ActivityNavigator.shouldSkip). If
     * shouldSkip throws a NullPointerException, the failure is reported and the opponent is still
     * fetched.
     */
    public final boolean isSkipped(Account account, String jid) {
        try {
            return ActivityNavigator.shouldSkip(account, jid);
        } catch (NullPointerException e) {
            CrashReporter.report(new Exception("MessageArchiving2.gotoNextOpponent(): failed to parse jid", e));
            return false;
        }
    }

    /**
     * Runs at the end of a full walk, or at once when there were no opponents. lastSync becomes
     * the time stored in syncAccount, not the finish time. If flush throws because the account row
     * is gone, neither lastSync nor the IDLE state is set here.
     */
    public final void finishSync(Account account, ArchiveState state) {
        for (String messageId : state.messageIds) {
            archiveStore.addDeletedId(account.accountId, messageId);
        }
        archiveStore.flush(account.accountId);
        final Date synctime = archiveStore.getSyncTime(account.accountId);
        if (synctime != null) {
            account.lastSync = synctime;
            AppDatabase.Companion.getAccountDao().updateLastSync(account.accountId, synctime);
        }
        ChatStateStore.getInstance().updateAccountState(account, FetchState.IDLE);
    }

    /**
     * With no error child, details is null and the report ends in "null", e.g. "failed to get
     * message archive: null".
     */
    public final void logError(IqStanza response, String msg) {
        XmlElement error = response.getChild("error");
        String details = error != null ? error.toString() : null;
        CrashReporter.report(new ArchiveException(msg + details));
    }

    /**
     * Mutable progress of one sync, shared by all its callbacks. opponents holds jids in fetch
     * order and index points at the current one (-1 before the first). time is the lower bound in
     * seconds (0 for none), id is the page cursor (-1 for none), and messageIds holds stored ids
     * not yet seen in history.
     */
    public class ArchiveState {
        public List<String> opponents;
        public int index;
        public long time;
        public long id;
        public Set<String> messageIds;
    }

    /**
     * Carries the error text to CrashReporter; here it is only reported, never thrown.
     */
    public class ArchiveException extends Exception {
        public ArchiveException(String msg) {
            super(msg);
        }
    }
}
