package m.w;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import m.y.a.f;

/**
 * Room's EntityInsertionAdapter under the shrunk name: the generated DAO code gives the INSERT
 * statement as c() and binds an entity in a(f, T); the real adapter runs them.
 */
public abstract class c<T> {
    private final EntityInsertionAdapter<T> adapter;

    public c(h database) {
        adapter = new EntityInsertionAdapter<T>(database.db) {
            @Override
            public String createQuery() {
                return c.this.c();
            }

            @Override
            public void bind(SupportSQLiteStatement statement, T entity) {
                c.this.a(new f(statement), entity);
            }
        };
    }

    /** createQuery */
    public abstract String c();

    /** bind */
    public abstract void a(f statement, T entity);

    /** insert */
    public final void a(T entity) {
        adapter.insert(entity);
    }

    /** insert, each entity in turn */
    public final void a(Iterable<? extends T> entities) {
        adapter.insert(entities);
    }

    /** acquire: the adapter's shared INSERT statement */
    public final f a() {
        return new f(adapter.acquire());
    }

    /** release */
    public final void a(f statement) {
        adapter.release(statement.statement);
    }

    /** insertAndReturnId */
    public final long b(T entity) {
        return adapter.insertAndReturnId(entity);
    }
}
