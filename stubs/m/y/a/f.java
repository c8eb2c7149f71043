package m.y.a;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room's compiled statement (androidx.sqlite.db.SupportSQLiteStatement) under the shrunk name and
 * members that the app's generated DAO code calls; each call is handed on to the real statement.
 */
public class f {
    public final SupportSQLiteStatement statement;

    public f(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    /** bindNull */
    public void a(int index) {
        statement.bindNull(index);
    }

    /** bindLong */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    /** bindDouble */
    public void a(int index, double value) {
        statement.bindDouble(index, value);
    }

    /** bindString */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindBlob */
    public void a(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    /** executeUpdateDelete */
    public int B() {
        return statement.executeUpdateDelete();
    }

    /** executeInsert */
    public long C() {
        return statement.executeInsert();
    }
}
