package m.w;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import m.y.a.f;

/**
 * Room's EntityDeletionOrUpdateAdapter under the shrunk name: the generated DAO code gives the
 * DELETE or UPDATE statement as c() and binds an entity in a(f, T); the real adapter runs them.
 */
public abstract class b<T> {
    private final EntityDeletionOrUpdateAdapter<T> adapter;

    public b(h database) {
        adapter = new EntityDeletionOrUpdateAdapter<T>(database.db) {
            @Override
            public String createQuery() {
                return b.this.c();
            }

            @Override
            public void bind(SupportSQLiteStatement statement, T entity) {
                b.this.a(new f(statement), entity);
            }
        };
    }

    /** createQuery */
    public abstract String c();

    /** bind */
    public abstract void a(f statement, T entity);

    /** handle: the number of rows changed */
    public final int a(T entity) {
        return adapter.handle(entity);
    }

    /** handleMultiple */
    public final int a(Iterable<? extends T> entities) {
        return adapter.handleMultiple(entities);
    }
}
