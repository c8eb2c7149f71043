package l.a.a.a.h;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/**
 * Stand-in under the obfuscated name that the Room DAO code calls: a static container whose
 * members hand on to the served Room utilities (room-runtime 2.2.5).
 */
public final class j_2 {
    private j_2() {
    }

    /** CursorUtil.getColumnIndexOrThrow: the index of a result column, or IllegalArgumentException. */
    public static int a(Cursor cursor, String column) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }
}
