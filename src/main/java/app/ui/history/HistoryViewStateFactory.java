/*
 * Its a() returns a new HistoryView on every call.
 */
package app.ui.history;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class HistoryViewStateFactory extends j_2 {
    @Override
    public a<? extends f> a() {
        return new HistoryView();
    }
}
