package d.m.c;

import android.view.View;

/** MaterialDrawer 6.1.2 DrawerBuilder's toolbar navigation click under its shrunk name: opens or closes the drawer. */
public class f implements View.OnClickListener {

    final m_2 a;

    public f(m_2 builder) {
        this.a = builder;
    }

    @Override
    public void onClick(View view) {
        if (a.p.isDrawerOpen(a.w)) {
            a.p.closeDrawer(a.w);
        } else {
            a.p.openDrawer(a.w);
        }
    }
}
