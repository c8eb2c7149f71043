/*
 * Manages the passphrase for the SQLCipher history database and keeps it as a JSON object of
 * string settings in a file named passphrase. refreshState reads that file into the settings map,
 * restoring it first from a .bak copy if one exists, and sets state from the keys it finds.
 * getPassphrase calls refreshState first. It then either creates a new passphrase and migrates a
 * plain database into an encrypted one, returns the stored plain passphrase, or reports that a
 * security code is needed. Each setter changes settings and then writes the whole map back through
 * AtomicFile. Only refreshState and saveSettings hold lock.
 */
package app.security

import android.content.Context
import androidx.core.util.AtomicFile
import app.crypto.AesCipher
import m.a0.l_2
import net.sqlcipher.DatabaseUtils
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONObject
import java.io.File
import java.nio.charset.Charset
import java.util.Locale

/**
 * Keeps the database passphrase in a JSON settings file in the app's files directory.
 */
class PassphraseStore {
    /**
     * Set only by refreshState. INITIAL lasts only until refreshState first runs.
     */
    private var state = PassphraseState.INITIAL
    private val lock = Any()
    /**
     * In-memory copy of the file's string values; the keys read and written here are plain,
     * security_code and keystore.
     */
    private val settings = HashMap<String, String>()

    /**
     * Gets persisted database passphrase and updates state.
     */
    fun getPassphrase(context: Context): Pair<String?, Boolean> {
        refreshState(context)
        // The pair is (passphrase, needsSecurityCode). The passphrase is null and the flag is true
        // only in the ENCRYPTED case.
        when (state) {
            PassphraseState.NOT_GENERATED -> {
                val encryptedDbFile = context.getDatabasePath("history_encrypted")
                // A missing key together with an existing encrypted database means no key can open
                // it, so this throws instead of generating a new one.
                if (encryptedDbFile.exists()) {
                    throw RuntimeException("Error: database exists but no encryption key found")
                }
                val passphrase = l_2.a(256)
                settings["plain"] = passphrase
                // The key is saved before the migration, so a crash part way through still leaves
                // on disk the key that matches the encrypted file.
                saveSettings(context)
                val plainDbFile = context.getDatabasePath("history")
                if (plainDbFile.exists()) {
                    // Migrate plain to encrypted
                    val encryptedDb = SQLiteDatabase.openOrCreateDatabase(encryptedDbFile,
                            passphrase, null)
                    encryptedDb.close()

                    val db = SQLiteDatabase.openDatabase(plainDbFile.absolutePath, null as String?,
                            null, SQLiteDatabase.OPEN_READWRITE)
                    // Path and key are both escaped as SQL string literals; sqlcipher_export then
                    // copies the schema and rows of the plain database into the attached one.
                    db.rawExecSQL(String.format(Locale.ENGLISH,
                            "ATTACH DATABASE %s AS encrypted KEY %s;",
                            DatabaseUtils.sqlEscapeString(encryptedDbFile.absolutePath),
                            DatabaseUtils.sqlEscapeString(passphrase)))
                    db.rawExecSQL("SELECT sqlcipher_export('encrypted')")
                    db.rawExecSQL("DETACH DATABASE encrypted;")
                    // The schema version is carried over by hand, so the encrypted file reports
                    // the same version as the plain one when it is opened later.
                    val version = db.version
                    db.close()

                    val reopenedDb = SQLiteDatabase.openOrCreateDatabase(encryptedDbFile,
                            passphrase, null)
                    reopenedDb.version = version
                    reopenedDb.close()
                    // The plain file is removed only after the export and the version copy have
                    // finished.
                    plainDbFile.delete()
                }
                return Pair<String?, Boolean>(passphrase, false)
            }

            PassphraseState.ENCRYPTED -> {
                // No passphrase is returned here; the stored value from getSecurityCode has to be
                // decrypted with decryptPassphrase.
                if (!context.getDatabasePath("history_encrypted").exists()) {
                    throw RuntimeException("Error: encryption key exists but no database found")
                }
                return Pair<String?, Boolean>(null, true)
            }

            PassphraseState.PLAIN -> {
                // Loaded by refreshState.
                if (!context.getDatabasePath("history_encrypted").exists()) {
                    throw RuntimeException("Error: encryption key exists but no database found")
                }
                return Pair<String?, Boolean>(settings["plain"], false)
            }

            else -> {
                // Reached only if state is still INITIAL, which refreshState replaces on every
                // normal return.
                throw RuntimeException("Unexpected passphrase state: $state")
            }
        }
    }

    /**
     * Rebuilds state from disk on each call. A missing or empty file, or one with neither plain
     * nor security_code, yields NOT_GENERATED.
     */
    fun refreshState(context: Context) {
        synchronized(lock) {
            val passFile = File(context.filesDir, "passphrase")
            // Uses the same backup name that AtomicFile writes in saveSettings.
            val backupPassFile = File("${passFile.path}.bak")

            val data = StringBuilder()
            val utf8 = Charset.forName("UTF-8")
            if (!passFile.exists() && !backupPassFile.exists()) {
                state = PassphraseState.NOT_GENERATED
                return
            }
            if (backupPassFile.exists()) {
                // fix damage in case we crashed during writing settings file
                passFile.delete()
                backupPassFile.renameTo(passFile)
            }

            passFile.inputStream().use {
                // available() serves only as a size hint. For an empty file the buffer has zero
                // length, read returns 0, and the loop ends with no data.
                var bytes = ByteArray(it.available())
                var lenRead = 0
                while (true) {
                    // read returns -1 on end of stream
                    val ret = it.read(bytes, lenRead, bytes.size - lenRead)
                    if (ret <= 0) {
                        break
                    }
                    lenRead += ret
                    // grow the buffer when more bytes are available than fit
                    val available = it.available()
                    // Example: a 10-byte buffer is full after reading 10 bytes and 5 more are
                    // available; 5 > 0, so a 15-byte array replaces it.
                    if (available > bytes.size - lenRead) {
                        val newArray = ByteArray(available + lenRead)
                        System.arraycopy(bytes, 0, newArray, 0, lenRead)
                        bytes = newArray
                    }
                }
                data.append(String(bytes, utf8))
            }

            if (data.isNotEmpty()) {
                // Values that are not strings are skipped. Text that is not valid JSON makes the
                // JSONObject constructor throw JSONException out of this method.
                val json = JSONObject(data.toString())
                val theMap = HashMap<String, String>()
                val itr = json.keys()
                while (itr.hasNext()) {
                    val key = itr.next()
                    val value = json.get(key)
                    if (value is String) {
                        theMap[key] = json.get(key).toString()
                    }
                }
                settings.clear()
                settings.putAll(theMap)
                // plain is checked first, so a file that holds both keys counts as PLAIN.
                if (settings.containsKey("plain")) {
                    state = PassphraseState.PLAIN
                    return
                } else if (settings.containsKey("security_code")) {
                    state = PassphraseState.ENCRYPTED
                    return
                }
            }
            state = PassphraseState.NOT_GENERATED
        }
    }


    /**
     * Writes the whole map every time. AtomicFile keeps the previous file as a .bak backup until
     * finishWrite, and failWrite restores it before the error is rethrown.
     */
    private fun saveSettings(context: Context) {
        synchronized(lock) {
            val passFile = File(context.filesDir, "passphrase")
            val fos = AtomicFile(passFile)
            val utf8 = Charset.forName("UTF-8")
            val raw = serialize(settings)
            val stream = fos.startWrite()
            try {
                stream.write(raw.toByteArray(utf8))
            } catch (e: Throwable) {
                fos.failWrite(stream)
                throw e
            }
            fos.finishWrite(stream)
        }
    }

    /**
     * Inverse of setSecurityCode: the security code is the key and the stored security_code value
     * is the input.
     */
    fun decryptPassphrase(encrypted: String, securityCode: String): String {
        return AesCipher.decrypt(securityCode, encrypted)
    }

    /**
     * Stores only the encrypted form and drops plain, so the next refreshState yields ENCRYPTED;
     * state itself is not changed here.
     */
    fun setSecurityCode(context: Context, passphrase: String, securityCode: String) {
        settings["security_code"] = AesCipher.encrypt(securityCode, passphrase)
        settings.remove("plain")
        saveSettings(context)
    }

    /**
     * Also removes security_code and keystore, so the next refreshState sees PLAIN and no older
     * encrypted copy stays in the file.
     */
    fun setPlainPassphrase(context: Context, passphrase: String) {
        settings["plain"] = passphrase
        settings.remove("security_code")
        settings.remove("keystore")
        saveSettings(context)
    }

    /**
     * Null when no keystore value has been loaded or set.
     */
    fun getKeystore() = settings["keystore"]

    private fun serialize(map: Map<String, String>): String {
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, value)
        }
        // The indent of 4 only changes the layout; refreshState reads the same keys back.
        return json.toString(4)
    }

    /** The passphrase as encrypted with the security code, or null when no code is set. */
    fun getSecurityCode() = settings["security_code"]

    /** Keeps the passphrase as encrypted by the keystore key, for fingerprint unlocking. */
    fun setKeystorePassphrase(context: Context, encryptedPassphrase: String) {
        settings["keystore"] = encryptedPassphrase
        saveSettings(context)
    }

    /**
     * Removes only the keystore copy and leaves plain or security_code as they are.
     */
    fun resetKeystorePassphrase(context: Context) {
        settings.remove("keystore")
        saveSettings(context)
    }
}
