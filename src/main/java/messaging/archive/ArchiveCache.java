/*
 * Buffers the results of an archive sync in memory, one account at a time, and writes them to the
 * database in one step. Each add method puts one value into a set keyed by account id and creates
 * that set on first use. Every method holds the shared lock, so threads see consistent maps. flush
 * passes an account's buffered messages, edit snapshots, redaction ids and deleted ids to the
 * database and MessageEditor, then empties those sets. The sync time is kept until it is
 * overwritten.
 */
package messaging.archive;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;

import chat.message.model.ChatMessage;
import app.xmpp.editing.MessageEditor;
import app.xmpp.editing.MessageSnapshot;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ArchiveCache {
    /**
     * Every method here holds this monitor; the maps and sets are plain HashMap and HashSet, which
     * have no locking of their own.
     */
    public final Object lock = new Object();

    /**
     * Each map below is keyed by account id; the string sets keep a single entry when the same id
     * is added twice.
     */
    public Map<String, Set<ChatMessage>> messages = new HashMap<>();
    public Map<String, Set<MessageSnapshot>> pendingData = new HashMap<>();
    /**
     * Holds the ids collected by addOpponent; flush hands them to MessageEditor.redactMessages.
     */
    public Map<String, Set<String>> opponents = new HashMap<>();
    public Map<String, Set<String>> seenIds = new HashMap<>();
    /**
     * flush does not touch this map, so getSyncTime can still read an account's time after its
     * buffers are written.
     */
    public Map<String, Date> syncTimes = new HashMap<>();
    public Map<String, Set<String>> deletedIds = new HashMap<>();

    /**
     * Overwrites any earlier time for the account; a null argument throws before the map changes.
     */
    public void setSyncTime(String accountId, Date synctime) {
        synchronized (lock) {
            if (accountId == null || synctime == null) {
                throw new RuntimeException("accountId or date is null");
            }
            syncTimes.put(accountId, synctime);
        }
    }

    /**
     * The ids gathered here are only emptied by flush; nothing in this class reads them.
     */
    public void addSeenId(String accountId, String messageId) {
        synchronized (lock) {
            if (accountId == null || messageId == null) {
                throw new RuntimeException("accountId or messageId is null");
            }
            Set<String> ids = seenIds.get(accountId);
            if (ids == null) {
                ids = new HashSet<>();
                seenIds.put(accountId, ids);
            }
            ids.add(messageId);
        }
    }

    public void addDeletedId(String accountId, String messageId) {
        synchronized (lock) {
            if (accountId == null || messageId == null) {
                throw new RuntimeException("accountId or messageId is null");
            }

            Set<String> ids = deletedIds.get(accountId);
            if (ids == null) {
                ids = new HashSet<>();
                deletedIds.put(accountId, ids);
            }
            ids.add(messageId);
        }
    }

    /**
     * The account's set is created lazily, so an account that never had a message added has no
     * entry at all.
     */
    public void addMessage(String accountId, ChatMessage message) {
        synchronized (lock) {
            if (accountId == null || message == null) {
                throw new RuntimeException("accountId or message is null");
            }

            Set<ChatMessage> msg = messages.get(accountId);
            if (msg == null) {
                msg = new HashSet<>();
                messages.put(accountId, msg);
            }
            msg.add(message);
        }
    }

    /**
     * Requires a stored account with this id, otherwise it throws before anything is written. The
     * steps run in a fixed order: insert messages, apply snapshots, redact, delete, then empty the
     * seen ids. Each set is cleared rather than removed, so the account keeps an empty set. If a
     * DAO or MessageEditor call throws midway, the sets handled before it are already cleared and
     * the later ones keep their data.
     */
    public void flush(String accountId) {
        synchronized (lock) {
            if (accountId == null) {
                throw new RuntimeException("accountId is null");
            }

            AccountDao accountDao = AppDatabase.Companion.getAccountDao();
            Account acc = accountDao.getAccountById(accountId);
            if (acc != null) {
                Set<ChatMessage> msgs = messages.get(accountId);
                if (msgs != null) {
                    // This runs for any existing set, including an empty one left by an earlier
                    // flush; the snapshot step below checks isEmpty first.
                    AppDatabase.Companion.getMessageDao().insertMessages(msgs);
                    msgs.clear();
                }
                Set<MessageSnapshot> data = pendingData.get(accountId);
                if (data != null) {
                    if (!data.isEmpty()) {
                        AppDatabase.Companion.getMessageDao().updateMessageData(acc.accountId, data);
                    }
                    data.clear();
                }
                Set<String> opponentset = opponents.get(accountId);
                if (opponentset != null) {
                    MessageEditor.redactMessages(acc, opponentset);
                    opponentset.clear();
                }
                Set<String> deleted = deletedIds.get(accountId);
                if (deleted != null) {
                    MessageEditor.deleteMessages(acc, deleted);
                    deleted.clear();
                }
                Set<String> seen = seenIds.get(accountId);
                if (seen != null) {
                    seen.clear();
                }
            } else {
                throw new RuntimeException("no account with given id");
            }
        }
    }

    public void addData(String accountId, MessageSnapshot data) {
        synchronized (lock) {
            if (accountId == null || data == null) {
                throw new RuntimeException("accountId or data is null");
            }

            Set<MessageSnapshot> hash = pendingData.get(accountId);
            if (hash == null) {
                hash = new HashSet<>();
                pendingData.put(accountId, hash);
            }
            hash.add(data);
        }
    }

    public void addOpponent(String accountId, String opponent) {
        synchronized (lock) {
            if (accountId == null || opponent == null) {
                throw new RuntimeException("accountId or messageId is null");
            }

            Set<String> opps = opponents.get(accountId);
            if (opps == null) {
                opps = new HashSet<>();
                opponents.put(accountId, opps);
            }
            opps.add(opponent);

        }
    }

    /**
     * Returns null when no time was ever set for the account.
     */
    public Date getSyncTime(String accountId) {
        synchronized (lock) {
            if (accountId == null) {
                throw new RuntimeException("accountId is null");
            }

            return syncTimes.get(accountId);
        }
    }
}
