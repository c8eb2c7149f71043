package m.w;

import androidx.room.RoomDatabase;

import m.y.a.f;

/**
 * Room's RoomDatabase as the app's generated DAO code calls it, under the shrunk name: a thin
 * handle on the real database that hands each call on.
 */
public class h {
    public final RoomDatabase db;

    public h(RoomDatabase db) {
        this.db = db;
    }

    /** assertNotSuspendingTransaction */
    public void b() {
        db.assertNotSuspendingTransaction();
    }

    /** beginTransaction */
    public void c() {
        db.beginTransaction();
    }

    /** setTransactionSuccessful */
    public void m() {
        db.setTransactionSuccessful();
    }

    /** endTransaction */
    public void e() {
        db.endTransaction();
    }

    /** compileStatement */
    public f a(String sql) {
        return new f(db.compileStatement(sql));
    }
}
