package s.a.a;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Stand-in for BetterLinkMovementMethod (me.saket:better-link-movement-method, not served), under
 * the shrunk names the chat code calls: a link movement method whose clicks on a URL span go first
 * to the listener set with a(c) (c = OnLinkClickListener); a click the listener does not take
 * opens the span as usual.
 */
public class a extends LinkMovementMethod {

    /** OnLinkClickListener: a(textView, url) answers whether the listener took the click. */
    public interface c {
        boolean a(TextView textView, String url);
    }

    private c listener;

    /** setOnLinkClickListener */
    public a a(c listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        URLSpan span = spanAt(widget, buffer, event);
        if (span == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            if (listener == null || !listener.a(widget, span.getURL())) {
                span.onClick(widget);
            }
        }
        return true;
    }

    private static URLSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget.getLayout() == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        // Only URLSpans are found here, while the library also takes other ClickableSpans and
        // draws a highlight on the pressed link.
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
