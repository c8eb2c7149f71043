package d.m.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.view.BezelImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * MaterialDrawer 6.1.2's AccountHeaderBuilder state under the shrunk names the inlined account header
 * code in MainFragment.kt reads (that code measures and looks the views up itself): a_4 the header
 * view, b_3 its background, c_3 the current profile's image, d_4 the text section, e_3 the switcher
 * arrow, f/g name and email, h/i/j the small profile images, k the current profile and l/m/n the
 * small ones, o profile list shown, p the text section's selectable background, q the activity,
 * r compact style, s/t/u typefaces, v height, w text colour, C/D padding and divider below the header,
 * E translucent status bar, F/G background image and scale type, U the inflated container,
 * V the profiles, W the profile listener, Y the drawer, Z saved state.
 * The small methods do the work their names had: a(layout) inflates the header, c() picks the
 * current and small profiles, b() shows them, a(profile) switches to a profile, a() and a(context)
 * show or hide the profile list in the drawer, a(profile, on) makes the text section toggle it.
 */
public class b {

    public View a_4;
    public ImageView b_3;
    public BezelImageView c_3;
    public View d_4;
    public ImageView e_3;
    public TextView f;
    public TextView g;
    public BezelImageView h;
    public BezelImageView i;
    public BezelImageView j;
    public IProfile k;
    public IProfile l;
    public IProfile m;
    public IProfile n;
    public boolean o;
    public int p = -1;
    public Activity q;
    public boolean r;
    public Typeface s;
    public Typeface t;
    public Typeface u;
    public Height v;
    public ColorHolder w;
    public boolean C = true;
    public boolean D = true;
    public boolean E = true;
    public ImageHolder F;
    public ImageView.ScaleType G;
    public View U;
    public List<IProfile> V;
    public a.b W;
    public d_2 Y;
    public Bundle Z;

    /** DimenHolder with asPixel under its shrunk name a(context) */
    public static class Height extends DimenHolder {
        public int a(Context context) {
            return asPixel(context);
        }
    }

    /** withAccountHeader(layout): inflates the header container (-1: the library's own layout) */
    public b a(int layoutRes) {
        if (q == null) {
            throw new RuntimeException("please pass an activity first to use this call");
        }
        // inflated against a detached parent so that the root keeps its layout params (the header
        // code sets their height when the root itself is the account header)
        FrameLayout parent = new FrameLayout(q);
        if (layoutRes != -1) {
            U = q.getLayoutInflater().inflate(layoutRes, parent, false);
        } else if (r) {
            U = q.getLayoutInflater().inflate(R.layout.material_drawer_compact_header, parent, false);
        } else {
            U = q.getLayoutInflater().inflate(R.layout.material_drawer_header, parent, false);
        }
        return this;
    }

    /** handleSelectionView: with on, a tap on the text section shows or hides the profile list */
    public void a(IProfile profile, boolean on) {
        if (on) {
            if (p > 0) {
                d_4.setForeground(AppCompatResources.getDrawable(d_4.getContext(), p));
            }
            d_4.setOnClickListener(view -> a(view.getContext()));
            d_4.setTag(R.id.material_drawer_profile_header, profile);
        } else {
            d_4.setForeground(null);
            d_4.setOnClickListener(null);
        }
    }

    /** calculateProfiles: the current profile and up to three others, keeping those already shown in place */
    public void c() {
        if (V == null) {
            V = new ArrayList<>();
        }
        if (k == null) {
            int set = 0;
            for (IProfile profile : V) {
                if (profile.isSelectable()) {
                    if (set == 0) {
                        k = profile;
                    } else if (set == 1) {
                        l = profile;
                    } else if (set == 2) {
                        m = profile;
                    } else if (set == 3) {
                        n = profile;
                    }
                    set++;
                }
            }
            return;
        }
        IProfile[] previous = {k, l, m, n};
        IProfile[] kept = new IProfile[4];
        Stack<IProfile> unused = new Stack<>();
        for (IProfile profile : V) {
            if (profile.isSelectable()) {
                boolean used = false;
                for (int slot = 0; slot < 4; slot++) {
                    if (previous[slot] == profile) {
                        kept[slot] = profile;
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    unused.push(profile);
                }
            }
        }
        List<IProfile> active = new ArrayList<>();
        for (int slot = 0; slot < 4; slot++) {
            if (kept[slot] != null) {
                active.add(kept[slot]);
            } else if (!unused.isEmpty()) {
                active.add(unused.pop());
            }
        }
        k = active.size() > 0 ? active.get(0) : null;
        l = active.size() > 1 ? active.get(1) : null;
        m = active.size() > 2 ? active.get(2) : null;
        n = active.size() > 3 ? active.get(3) : null;
    }

    /** buildProfiles: shows the current profile (image, name, email) and the small images of the others */
    public void b() {
        c_3.setVisibility(View.INVISIBLE);
        d_4.setVisibility(View.INVISIBLE);
        e_3.setVisibility(View.GONE);
        for (BezelImageView small : new BezelImageView[]{h, i, j}) {
            small.setVisibility(View.GONE);
            small.setOnClickListener(null);
        }
        f.setText("");
        g.setText("");
        a(k, true);
        if (k != null) {
            ImageHolder.applyTo(k.getIcon(), c_3, DrawerImageLoader.Tags.PROFILE.name());
            c_3.setTag(R.id.material_drawer_profile_header, k);
            c_3.setOnClickListener(view -> onProfileClick(view, true));
            c_3.setVisibility(View.VISIBLE);
            d_4.setVisibility(View.VISIBLE);
            e_3.setVisibility(View.VISIBLE);
            StringHolder.applyTo(k.getName(), f);
            StringHolder.applyTo(k.getEmail(), g);
            IProfile[] others = {l, m};
            BezelImageView[] views = {h, i};
            for (int slot = 0; slot < others.length; slot++) {
                if (others[slot] != null) {
                    ImageHolder.applyTo(others[slot].getIcon(), views[slot], DrawerImageLoader.Tags.PROFILE.name());
                    views[slot].setTag(R.id.material_drawer_profile_header, others[slot]);
                    views[slot].setOnClickListener(view -> onProfileClick(view, false));
                    views[slot].setVisibility(View.VISIBLE);
                }
            }
        } else if (V != null && V.size() > 0) {
            d_4.setTag(R.id.material_drawer_profile_header, V.get(0));
            d_4.setVisibility(View.VISIBLE);
            e_3.setVisibility(View.VISIBLE);
        }
    }

    /** onProfileClick: a tapped profile image becomes the current profile, then the listener hears of it */
    void onProfileClick(View view, boolean current) {
        IProfile profile = (IProfile) view.getTag(R.id.material_drawer_profile_header);
        a(profile);
        resetDrawerContent();
        boolean consumed = W != null && W.a(view, profile, current);
        if (!consumed && Y != null) {
            Y.closeDrawer();
        }
    }

    /** switchProfiles: true if the profile already was the current one */
    public boolean a(IProfile profile) {
        if (profile == null) {
            return false;
        }
        if (k == profile) {
            return true;
        }
        IProfile previous = k;
        k = profile;
        if (l == profile) {
            l = previous;
        } else if (m == profile) {
            m = previous;
        } else if (n == profile) {
            n = previous;
        } else {
            n = m;
            m = l;
            l = previous;
        }
        b();
        return false;
    }

    /** buildDrawerSelectionList: the drawer shows the profiles, a tap on one switches to it */
    public void a() {
        int selected = -1;
        int position = 0;
        List<IDrawerItem> items = new ArrayList<>();
        if (V != null) {
            for (IProfile profile : V) {
                if (profile instanceof IDrawerItem) {
                    if (profile == k) {
                        selected = Y.a.W.i(Y.a.Y.order) + position;
                    }
                    ((IDrawerItem) profile).withSetSelected(false);
                    items.add((IDrawerItem) profile);
                    position++;
                }
            }
        }
        // No long-click listener is passed here, while the library passes its own for the profile
        // list.
        Y.switchDrawerContent(profileListListener, null, items, selected);
    }

    /** toggleSelectionList */
    public void a(Context context) {
        if (Y == null) {
            return;
        }
        if (Y.switchedDrawerContent()) {
            resetDrawerContent();
        } else {
            a();
            e_3.clearAnimation();
            e_3.animate().rotation(180).start();
            o = true;
        }
    }

    void resetDrawerContent() {
        if (Y != null) {
            Y.resetDrawerContent();
        }
        e_3.clearAnimation();
        e_3.animate().rotation(0).start();
        o = false;
    }

    /** the drawer's click listener while the profile list is shown */
    final Drawer.OnDrawerItemClickListener profileListListener = (view, position, drawerItem) -> {
        boolean current = false;
        if (drawerItem instanceof IProfile && drawerItem.isSelectable()) {
            current = a((IProfile) drawerItem);
        }
        resetDrawerContent();
        boolean consumed = false;
        if (drawerItem instanceof IProfile && W != null) {
            consumed = W.a(view, (IProfile) drawerItem, current);
        }
        if (!consumed && Y != null) {
            Y.closeDrawer();
        }
        return true;
    };
}
