package m.w.q;

import android.database.Cursor;

import androidx.room.paging.LimitOffsetDataSource;

import java.util.List;

import m.w.h;
import m.w.j_2;

/**
 * Room's LimitOffsetDataSource (paging over a query with LIMIT/OFFSET) under the shrunk name: the
 * app's generated code converts a page's rows in a(Cursor); the real data source runs the query.
 */
public abstract class a<T> extends LimitOffsetDataSource<T> {

    protected a(h database, j_2 query, boolean inTransaction, String... tables) {
        super(database.db, query.query, inTransaction, tables);
    }

    /** convertRows */
    public abstract List<T> a(Cursor cursor);

    @Override
    protected List<T> convertRows(Cursor cursor) {
        return a(cursor);
    }
}
