/*
 * Exercises the app's history database through its DAOs: filling and querying it after unlocking,
 * migrating a hand-built version 18 file, and unlocking with a security code. The first and last
 * tests unlock through the DatabaseSecurityManager singleton; the migration test closes the Room
 * instance, writes an old-schema SQLite file under the same name and reopens it with
 * AppDatabase.open. Writes run on Schedulers.io and are waited on with blockingAwait.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import chat.message.model.ChatConversation;
import app.jingle.session.Jid;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history database as the app opens, fills, migrates and unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void storedHistoryIsListedCountedAndSearched() {
        // The database is unlocked before any DAO is used; isUnlocked confirms the unlock
        // succeeded.
        DatabaseSecurityManager.getInstance().decryptDatabaseBlocking(ctx);
        assertTrue(DatabaseSecurityManager.getInstance().isUnlocked());

        Account account = new Account("alice@acme.example", "pw", "acme", "Alice");
        // The app writes off the main thread, as Room demands.
        Completable.fromAction(() -> {
            AppDatabase.Companion.getAccountDao().insert(account);
            Conversation conv = AppDatabase.Companion.getCallDao().getOrCreateConversation("carol", account.getId(), "carol@acme.example", false);
            ChatMessage first = new ChatMessage("m1", conv, "hello there", 0, 10);
            ChatMessage second = new ChatMessage("m2", conv, "see you", 0, 10);
            // a later message, as received ones are: the summary's last-message join matches every message of
            // the latest time, so two in one millisecond would be counted twice
            second.timestamp = first.timestamp + 1000;
            AppDatabase.Companion.getMessageDao().insert(first);
            AppDatabase.Companion.getMessageDao().insert(second);
            AppDatabase.Companion.getSessionDao().saveContact(new Contact(account.getId(), "Carol", Jid.parse("carol@acme.example"),
                    0, Contact.Status.OFFLINE, null, null, null, false, false, 0)).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();

        // A null query with false lists every conversation of the account; only the one with carol
        // exists.
        List<ChatConversation> list = AppDatabase.Companion.getCallDao().searchConversations(account.getId(), null, false).blockingFirst();
        assertEquals(1, list.size());
        // the summary puts its computed unread count into sortPosition, which the history row shows
        assertEquals(2, list.get(0).sortPosition);
        // The account's unread count must agree with the 2 carried by the summary.
        assertEquals(2, AppDatabase.Companion.getMessageDao().unreadCount(account.getId()).blockingFirst().intValue());
        // With the flag true, "hello" finds the conversation whose message contains it, and
        // "nothing" finds none.
        assertEquals(1, AppDatabase.Companion.getCallDao().searchConversations(account.getId(), "hello", true).blockingFirst().size());
        assertEquals(0, AppDatabase.Companion.getCallDao().searchConversations(account.getId(), "nothing", true).blockingFirst().size());
        // by contact name: the row comes with its joined contact; the contact list searches the same name
        assertEquals("Carol", AppDatabase.Companion.getCallDao().searchConversations(account.getId(), "car", false).blockingFirst().get(0).contact.serverName);
        assertEquals(1, AppDatabase.Companion.getSessionDao().searchContacts(account.getId(), "car").blockingFirst().size());
    }

    @Test
    public void version18FileIsMigratedWithItsRows() {
        File file = ctx.getDatabasePath("history_encrypted");
        // The Room instance is closed before its file is deleted, so nothing holds the old file
        // open.
        AppDatabase.Companion.getInstance().close();
        file.delete();
        // Only the tables and columns the migration reads are built by hand, with SQLiteDatabase
        // instead of Room.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE calls(id TEXT)");
        old.execSQL("CREATE TABLE accounts(uuid TEXT, username TEXT, display_name TEXT, server TEXT, productid TEXT,"
                + " password TEXT, rosterversion TEXT, options INTEGER, avatar TEXT, notifications INTEGER,"
                + " last_sync TEXT, full_name TEXT, keys TEXT)");
        old.execSQL("CREATE TABLE contacts(accountUuid TEXT, servername TEXT, jid TEXT, pgpkey TEXT, options INTEGER,"
                + " avatar TEXT, groups TEXT, is_favorite INTEGER, favorite_change_date INTEGER)");
        old.execSQL("CREATE TABLE conversations(uuid TEXT, name TEXT, accountUuid TEXT, contactJid TEXT, created INTEGER,"
                + " status INTEGER, mode INTEGER, mucTitle TEXT, is_hidden INTEGER, muc_owner TEXT, mucSubject TEXT,"
                + " updated INTEGER, attributes TEXT)");
        old.execSQL("CREATE TABLE messages(uuid TEXT, conversationUuid TEXT, timeSent INTEGER, counterpart TEXT,"
                + " trueCounterpart TEXT, body TEXT, encryption INTEGER, status INTEGER, type INTEGER,"
                + " relativeFilePath TEXT, relativeFileName TEXT, callDuration INTEGER, category INTEGER,"
                + " deleted INTEGER, edited INTEGER, timeEdited INTEGER, extraData TEXT, remoteMsgId TEXT)");
        // One account, conversation and message, linked through the uuids 'a1' and 'c1' that the
        // new DAOs are queried by after migration.
        old.execSQL("INSERT INTO accounts(uuid,username,server,productid,options) VALUES ('a1','alice','acme.example','acme',34)");
        old.execSQL("INSERT INTO conversations(uuid,name,accountUuid,contactJid,status,mode) VALUES ('c1','carol','a1','carol@acme.example',0,0)");
        old.execSQL("INSERT INTO messages(uuid,conversationUuid,timeSent,counterpart,body,status) VALUES ('m1','c1',1000,'carol@acme.example','hi',10)");
        // Version 18 marks the file as the schema the migration starts from.
        old.setVersion(18);
        old.close();

        // Opening with "key" migrates the file; the old rows must be readable by their old uuids
        // and the file must end at version 23.
        AppDatabase.Companion.open(ctx, "key");
        assertEquals(1, AppDatabase.Companion.getCallDao().loadConversationSummary("a1").blockingFirst().size());
        // Run on an io thread, since Room refuses this query on the main thread.
        assertEquals("hi", Single.fromCallable(() -> AppDatabase.Companion.getMessageDao().getConversationMessages("c1").get(0).text)
                .subscribeOn(Schedulers.io()).blockingGet());
        assertEquals(23, AppDatabase.Companion.getInstance().getOpenHelper().getWritableDatabase().getVersion());
    }

    @Test
    public void wrongSecurityCodeIsRefused() throws Exception {
        DatabaseSecurityManager.getInstance().decryptDatabaseBlocking(ctx);
        // Turning the security code "1234" on must complete within 5 seconds.
        assertTrue(DatabaseSecurityManager.getInstance().encryptDatabase(ctx, "1234", true).test().await(5, TimeUnit.SECONDS));

        // Clearing the singleton lets getInstance build a fresh manager, as on a new start; after
        // decryptDatabaseBlocking it stays locked because a code is set.
        DatabaseSecurityManager.instance = null;
        DatabaseSecurityManager manager = DatabaseSecurityManager.getInstance();
        manager.decryptDatabaseBlocking(ctx);
        assertFalse(manager.isUnlocked());
        // A wrong code errors without emitting a value and leaves the database locked; the right
        // code emits true and unlocks it.
        manager.unlockWithSecurityCode("9999").test().awaitDone(5, TimeUnit.SECONDS).assertNoValues().assertError(Exception.class);
        assertFalse(manager.isUnlocked());
        manager.unlockWithSecurityCode("1234").test().awaitDone(5, TimeUnit.SECONDS).assertValue(true);
        assertTrue(manager.isUnlocked());

        // a crash while the key file was written left only its backup: the key is still there
        File keyFile = new File(ctx.getFilesDir(), "passphrase");
        // Leaving only the ".bak" copy of the passphrase file, a fresh manager must still unlock
        // with the right code.
        assertTrue(keyFile.renameTo(new File(keyFile.getPath() + ".bak")));
        DatabaseSecurityManager.instance = null;
        manager = DatabaseSecurityManager.getInstance();
        manager.decryptDatabaseBlocking(ctx);
        manager.unlockWithSecurityCode("1234").test().awaitDone(5, TimeUnit.SECONDS).assertValue(true);
    }
}
