package l.a.a.a.h;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.room.util.CursorUtil;

/**
 * Stand-in under the obfuscated name that the code calls: a merged static container whose members
 * hand on to the served libraries (Room's CursorUtil, androidx.core's ResourcesCompat).
 */
public final class j_2 {
    private j_2() {
    }

    /** CursorUtil.getColumnIndexOrThrow: the index of a result column, or IllegalArgumentException. */
    public static int a(Cursor cursor, String column) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }

    /** ResourcesCompat.getFont: the font resource as a Typeface (LinkPreviewView). */
    public static Typeface a(Context context, int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }
}
