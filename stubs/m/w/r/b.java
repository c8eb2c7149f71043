package m.w.r;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.DBUtil;

import m.w.h;
import m.w.j_2;

/**
 * Room's DBUtil under the shrunk name: query(database, query, maybeCopy, signal).
 */
public final class b {
    private b() {
    }

    public static Cursor a(h database, j_2 query, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(database.db, query.query, maybeCopy, signal);
    }
}
