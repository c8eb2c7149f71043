package d.m.c;

import android.view.View;

import com.mikepenz.materialdrawer.model.interfaces.IProfile;

/**
 * MaterialDrawer 6.1.2's AccountHeader under its shrunk name: field a is its builder state (d.m.c.b),
 * a(profile) = setActiveProfile(profile) (no listener call); b is OnAccountHeaderListener
 * (a(view, profile, current) = onProfileChanged).
 */
public class a {

    public interface b {
        boolean a(View view, IProfile profile, boolean current);
    }

    public final d.m.c.b a;

    public a(d.m.c.b builder) {
        this.a = builder;
    }

    public void a(IProfile profile) {
        a.a(profile);
        // with the profile list shown in the drawer, the list selection follows
        if (a.Y != null && a.o) {
            m_2.Adapter adapter = a.Y.a.W;
            for (int position = 0; position < adapter.getItemCount(); position++) {
                if (adapter.g(position) == profile) {
                    adapter.d();
                    adapter.b(position, false);
                }
            }
        }
    }
}
