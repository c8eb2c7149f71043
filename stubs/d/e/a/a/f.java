package d.e.a.a;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Stand-in for CWAC-SafeRoom's SafeHelperFactory (com.commonsware.cwac.saferoom, not served; called
 * here under its shrunk name d.e.a.a.f). SafeRoom opens Room's database through SQLCipher with the
 * given passphrase; this stand-in hands on to Android's own SQLite (the framework factory), like the
 * SQLCipher stand-in in stubs/net/sqlcipher, so the passphrase does not encrypt the file. It is kept
 * only to be wiped once the database is open, as SafeRoom does with its copy.
 */
public class f implements SupportSQLiteOpenHelper.Factory {
    private final char[] passphrase;
    private final FrameworkSQLiteOpenHelperFactory framework = new FrameworkSQLiteOpenHelperFactory();

    public f(char[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        SupportSQLiteOpenHelper helper = framework.create(configuration);
        java.util.Arrays.fill(passphrase, '\0');
        return helper;
    }
}
