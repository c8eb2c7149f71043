package m.w;

import java.util.concurrent.atomic.AtomicBoolean;

import m.y.a.f;

/**
 * Room's SharedSQLiteStatement under the shrunk name and fields that the app's generated DAO code
 * uses: one compiled statement (c) is lent out at a time (a marks it lent); a caller that finds it
 * lent gets a fresh one.
 */
public abstract class n_2 {
    public final AtomicBoolean a = new AtomicBoolean(false);
    public final h database;
    public volatile f c;

    public n_2(h database) {
        this.database = database;
    }

    /** createQuery */
    public abstract String c();

    /** acquire */
    public f a() {
        database.b();
        if (a.compareAndSet(false, true)) {
            if (c == null) {
                c = database.a(c());
            }
            return c;
        }
        return database.a(c());
    }

    /** release */
    public void a(f statement) {
        if (statement == c) {
            a.set(false);
        }
    }
}
