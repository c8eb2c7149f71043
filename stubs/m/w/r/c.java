package m.w.r;

import androidx.room.util.StringUtil;

/**
 * Room's StringUtil under the shrunk name: appendPlaceholders(builder, count).
 */
public final class c {
    private c() {
    }

    public static void a(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }
}
