package d.e.a.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for CWAC-SafeRoom's SafeHelperFactory (com.commonsware.cwac.saferoom, not served; called
 * here under its shrunk name d.e.a.a.f). SafeRoom opens Room's database through SQLCipher with the
 * given passphrase; this stand-in hands on to Android's own SQLite (the framework factory), like the
 * SQLCipher stand-in in stubs/net/sqlcipher, so the passphrase does not encrypt the file. As SQLCipher
 * refuses a file opened with another key, the file keeps the SHA-256 of the first key it is opened
 * with, and opening it with another one fails before Room reads or migrates it. The passphrase is
 * wiped once the helper is made, as SafeRoom does with its copy.
 */
public class f implements SupportSQLiteOpenHelper.Factory {
    private final char[] passphrase;
    private final FrameworkSQLiteOpenHelperFactory framework = new FrameworkSQLiteOpenHelperFactory();

    public f(char[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        String digest = digest(passphrase);
        Arrays.fill(passphrase, '\0');
        SupportSQLiteOpenHelper.Callback given = configuration.callback;
        return framework.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new SupportSQLiteOpenHelper.Callback(given.version) {
                    @Override
                    public void onConfigure(SupportSQLiteDatabase db) {
                        checkKey(db, digest);
                        given.onConfigure(db);
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        given.onCreate(db);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        given.onUpgrade(db, oldVersion, newVersion);
                    }

                    @Override
                    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        given.onDowngrade(db, oldVersion, newVersion);
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        given.onOpen(db);
                    }

                    @Override
                    public void onCorruption(SupportSQLiteDatabase db) {
                        given.onCorruption(db);
                    }
                }).build());
    }

    private static void checkKey(SupportSQLiteDatabase db, String digest) {
        // This key table is extra to the app's schema and is kept in the plain file; SafeRoom
        // itself creates no table.
        db.execSQL("CREATE TABLE IF NOT EXISTS stand_in_key (digest TEXT NOT NULL)");
        try (Cursor c = db.query("SELECT digest FROM stand_in_key")) {
            if (!c.moveToFirst()) {
                db.execSQL("INSERT INTO stand_in_key (digest) VALUES (?)", new Object[]{digest});
            } else if (!digest.equals(c.getString(0))) {
                // SQLCipher also reports a wrong key as "file is not a database", but throws its
                // own SQLiteException class, not Android's.
                throw new SQLiteException("file is not a database");
            }
        }
    }

    private static String digest(char[] key) {
        try {
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(key));
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(bytes);
            return new java.math.BigInteger(1, sha.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
