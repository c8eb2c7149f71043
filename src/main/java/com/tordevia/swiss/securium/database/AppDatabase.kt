/*
 * Builds the app's Room database and keeps it in a static singleton whose DAOs the companion hands
 * out. open copies the passphrase into a char array, turns it into the open-helper factory, then
 * builds the "history_encrypted" database with migrations 18→19 through 22→23 and stores it in
 * instance. Every companion accessor reads instance with !!, so open must run before any DAO is
 * requested; calling open again replaces the stored instance.
 */
package com.tordevia.swiss.securium.database

import android.content.Context
import android.text.Editable
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.conversation.ContactDao
import app.db.conversation.LinkPreviewDao_Impl
import app.db.conversation.ConversationDao
import app.db.conversation.Marker
import app.db.conversation.MessageDao
import d.a.a.a.storage.migrations.Migration18To19
import d.a.a.a.storage.migrations.Migration19To20
import d.a.a.a.storage.migrations.Migration20To21
import d.a.a.a.storage.migrations.Migration21To22
import d.a.a.a.storage.migrations.Migration22To23
import com.tordevia.swiss.securium.model.dao.AccountDao

abstract class AppDatabase : RoomDatabase() {

    abstract fun getAccountDao(): AccountDao

    abstract fun getMessageDao(): MessageDao

    abstract fun getCallDao(): ConversationDao

    abstract fun getKeyDao(): Marker

    abstract fun getSessionDao(): ContactDao

    companion object {
        @JvmField var instance: AppDatabase? = null

        fun open(context: Context, passphrase: String) {
            // The passphrase goes into an Editable and then into a CharArray of the same length,
            // since getChars copies indices 0 until length; an empty passphrase gives an empty
            // array.
            val editable = Editable.Factory.getInstance().newEditable(passphrase)
            val passphraseChars = CharArray(editable.length)
            editable.getChars(0, editable.length, passphraseChars, 0)

            // The editable copy of the passphrase is wiped once the factory holds the key.
            val factory = try {
                d.e.a.a.f(passphraseChars)
            } finally {
                editable.clear()
            }

            // Room applies the listed migrations in version order when the file on disk is older;
            // the factory from the try block is what opens the file.
            instance = Room.databaseBuilder(context, AppDatabase::class.java, "history_encrypted")
                    .addMigrations(Migration18To19(), Migration19To20(), Migration20To21(), Migration21To22(), Migration22To23())
                    .openHelperFactory(factory)
                    .build()
        }

        /**
         * Each of these unwraps instance with !!, so it throws NullPointerException until open has
         * run.
         */
        fun getAccountDao(): AccountDao = instance!!.getAccountDao()

        fun getMessageDao(): MessageDao = instance!!.getMessageDao()

        fun getSessionDao(): ContactDao = instance!!.getSessionDao()

        fun getCallDao(): ConversationDao = instance!!.getCallDao()

        fun getKeyDao(): Marker = instance!!.getKeyDao()

        // The same DAOs under the names other callers use.
        fun getInstance(): AppDatabase = instance!!

        /**
         * These forward to the get… accessors above and share their need for open to have run
         * first.
         */
        fun accountDao(): AccountDao = getAccountDao()

        fun messageDao(): MessageDao = getMessageDao()

        fun contactDao(): ContactDao = getSessionDao()

        fun conversationDao(): ConversationDao = getCallDao()

        fun getConversationDao(): ConversationDao = getCallDao()

        /**
         * The Marker DAO is cast to LinkPreviewDao_Impl; any other Marker implementation throws
         * ClassCastException here.
         */
        fun linkPreviewDao(): LinkPreviewDao_Impl = getKeyDao() as LinkPreviewDao_Impl
    }
}
