/*
 * Supplies a new AvatarViewState from each call to the overridden factory method.
 */
package app.settings;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class SettingsFactory extends j_2 {
    @Override
    public a<? extends f> a() {
        return new AvatarViewState();
    }
}
