/*
 * Each call to a() builds and returns a new ProfileViewState.
 */
package app.profile;

public class ProfileBinderProvider extends d.d.a.j_2 {

    @Override
    public d.d.a.l.a<? extends d.d.a.f> a() {
        return  new ProfileViewState();
    }
}
