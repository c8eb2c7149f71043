package m.w;

import androidx.room.RoomSQLiteQuery;

/**
 * Room's RoomSQLiteQuery under the shrunk name and members that the app's generated DAO code calls;
 * each call is handed on to the real (pooled) query.
 */
public class j_2 {
    public final RoomSQLiteQuery query;

    /** the query's SQL (getSql) */
    public final String a;

    private j_2(RoomSQLiteQuery query) {
        this.query = query;
        this.a = query.getSql();
    }

    /** acquire */
    public static j_2 a(String sql, int argumentCount) {
        return new j_2(RoomSQLiteQuery.acquire(sql, argumentCount));
    }

    /** bindNull */
    public void a(int index) {
        query.bindNull(index);
    }

    /** bindLong */
    public void a(int index, long value) {
        query.bindLong(index, value);
    }

    /** bindDouble */
    public void a(int index, double value) {
        query.bindDouble(index, value);
    }

    /** bindString */
    public void a(int index, String value) {
        query.bindString(index, value);
    }

    /** bindBlob */
    public void a(int index, byte[] value) {
        query.bindBlob(index, value);
    }

    /** release */
    public void b() {
        query.release();
    }
}
