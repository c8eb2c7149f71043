/*
 * Room data access for the contacts table, where every query is limited to one account id and most
 * also to a contact jid. Reads come back as plain lists, Single or Flowable streams; saveContact
 * returns a deferred Completable while the other writes block the calling thread. syncContacts
 * merges an incoming set by updating or inserting each contact and then deleting the account's
 * rows missing from the set, and setFavorites rewrites the favorite flags of the whole account in
 * one transaction.
 */
package app.db.conversation

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import chat.message.model.Contact
import com.tordevia.swiss.securium.model.room.Account
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date

@Dao
abstract class ContactDao {
    /**
     * REPLACE means a row with the same key is overwritten; nothing is written until the
     * Completable is subscribed.
     */
    @Insert(onConflict = REPLACE)
    abstract fun saveContact(contact: Contact): Completable

    @Insert(onConflict = REPLACE)
    protected abstract fun insertContact(contact: Contact)

    @Update
    abstract fun updateContact(contact: Contact)

    /** Returns contact list of all known contacts in the database, for a specified account.
     */
    @Query("SELECT * FROM contacts WHERE account_id=:xmppAddress ORDER BY name COLLATE NOCASE")
    abstract fun getContacts(xmppAddress: String): List<Contact>

    @Query("SELECT * FROM contacts WHERE account_id=:xmppAddress AND jid IN (:jids)")
    abstract fun getContactsByJids(xmppAddress: String, jids: List<String>): Single<List<Contact>>

    @Query("SELECT * FROM contacts WHERE account_id=:xmppAddress ORDER BY name COLLATE NOCASE")
    abstract fun getContactsFlowable(xmppAddress: String): Flowable<List<Contact>>

    @Query(
        "SELECT * FROM contacts " +
                "WHERE account_id=:xmppAddress " +
                "AND name LIKE :searchTerm " +
                "ORDER BY name COLLATE NOCASE"
    )
    abstract fun getContactsFlowable(xmppAddress: String, searchTerm: String): Flowable<List<Contact>>

    /**
     * A null or blank term returns the full sorted list; otherwise the trimmed term is wrapped for
     * LIKE, so " bob " becomes "%bob%" and matches any name containing bob. SQLite's LIKE ignores
     * case for ASCII letters.
     */
    fun searchContacts(accountId: String, searchTerm: String?): Flowable<List<Contact>> {
        return if (searchTerm.isNullOrBlank()) {
            getContactsFlowable(accountId)
        } else {
            val searchSequence = "%${searchTerm.trim()}%"
            getContactsFlowable(accountId, searchSequence)
        }
    }

    @Query("SELECT jid FROM contacts WHERE account_id=:xmppAddress")
    abstract fun getJids(xmppAddress: String): List<String>

    @Query("SELECT * FROM contacts WHERE account_id=:xmppAddress AND jid=:contactJid")
    abstract fun findContact(xmppAddress: String, contactJid: String): Contact?

    @Query("DELETE FROM contacts WHERE account_id=:xmppAddress")
    abstract fun deleteContactsByAccount(xmppAddress: String)

    /**
     * Returns the count of contacts, associated with an account. The provided XMPP address,
     * is not that of the contact.
     */
    @Query("SELECT COUNT(*) FROM contacts WHERE account_id=:xmppAddress")
    abstract fun countContacts(xmppAddress: String): Long

    open fun syncContacts(account: Account, contacts: Set<Contact>) {
        contacts.forEach {
            // The lookup uses the target account's id and the incoming contact's bare jid, since
            // findContact matches the stored jid exactly.
            val contact = findContact(account.id, it.jid.bare)
            // An existing row takes only serverName and groupsJson from the incoming contact and
            // keeps every other field.
            if (contact != null) {
                contact.serverName = it.serverName
                contact.groupsJson = it.groupsJson
                updateContact(contact)
            } else {
                insertContact(it)
            }
        }
        // Runs after all inserts and updates, removing the account's contacts whose jid is not in
        // the set; the steps are not one transaction. With an empty set the list becomes NOT IN
        // (), which matches every row, so all of the account's contacts are deleted.
        deleteContactsByJids(account.id, contacts.map { it.jid.bare })
    }

    @Query("DELETE FROM contacts WHERE account_id=:accountId AND jid NOT IN (:jids)")
    protected abstract fun deleteContactsByJids(accountId: String, jids: List<String>)

    @Query("UPDATE contacts SET is_favorite=1, favorite_change_date=:changeDate WHERE account_id=:accountId AND jid IN (:jids)")
    protected abstract fun toggleFavorites(accountId: String, jids: List<String>, changeDate: Date)

    @Query("UPDATE contacts SET is_favorite=0, favorite_change_date=:changeDate WHERE account_id=:accountId AND jid NOT IN (:jids)")
    protected abstract fun toggleNonFavorites(accountId: String, jids: List<String>, changeDate: Date)

    /**
     * Both updates commit together with the same date. Example: contacts a, b, c and jids [a, b]
     * give a and b is_favorite=1 and c is_favorite=0, all three stamped with lastChange; an empty
     * list clears every favorite.
     */
    @Transaction
    open fun setFavorites(accountId: String, jids: List<String>, lastChange: Date) {
        toggleFavorites(accountId, jids, lastChange)
        toggleNonFavorites(accountId, jids, lastChange)
    }

    @Query("SELECT * FROM contacts WHERE account_id=:accountId AND JID=:contactJid")
    abstract fun observeContact(accountId: String, contactJid: String): Flowable<Contact>

    @Query("SELECT * FROM contacts WHERE account_id=:accountId AND JID IN (:contactJids)")
    abstract fun observeContactsByJids(accountId: String, contactJids: List<String>): Flowable<List<Contact>>

    fun find(accountId: String, contactJid: String): Contact? = findContact(accountId, contactJid)

    fun update(contact: Contact) {
        updateContact(contact)
    }

    /** Every contact of the account is shown offline again (after a disconnect, before new presences come in). */
    open fun resetPresence(accountId: String) {
        // Loads the account's contacts and writes back only those not already offline, one update
        // per changed contact and outside any transaction.
        for (contact in getContacts(accountId)) {
            if (contact.status != Contact.Status.OFFLINE) {
                contact.status = Contact.Status.OFFLINE
                updateContact(contact)
            }
        }
    }
}
