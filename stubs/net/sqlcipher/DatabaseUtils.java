package net.sqlcipher;

/**
 * Stand-in for SQLCipher's DatabaseUtils (net.zetetic android-database-sqlcipher: its native library
 * does not load on the JVM): hands on to Android's.
 */
public class DatabaseUtils {
    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
