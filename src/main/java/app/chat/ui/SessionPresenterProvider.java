/*
 * Returns a new ChatViewCommandQueue each time a() is called.
 */
package app.chat.ui;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class SessionPresenterProvider extends j_2 {
    @Override  // d.d.a.j_2
    public a<? extends f> a() {
        return new ChatViewCommandQueue();
    }
}
