package d.m.c;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * MaterialDrawer 6.1.2's DrawerBuilder state under the shrunk names the inlined drawer code in
 * MainFragment.kt reads and writes (that code does the building itself: inflating, measuring,
 * wiring). a used, b sticky footer selection, c appended, d activity, e layout manager, f root view,
 * g translucent status bar, h display below status bar, i inner shadow, j toolbar, k/l translucent
 * navigation bar (programmatically), m system UI hidden, n fullscreen, o custom view, p drawer layout,
 * q slider, r/s/t/u slider background (colour, colour res, drawable, drawable res), v width, w gravity,
 * x account header, y header sticky, A toggle enabled, B toggle, C scroll to top, D/E/F/G header view,
 * divider, padding, height, H/I sticky header and its shadow, J/K footer view and divider, L/M/N/O
 * sticky footer, its divider, shadow view and shadow, P fire initial click, Q multi select,
 * R selected position, S selected identifier, T recycler view, W the adapter over X/Y/Z (header,
 * items, footer), a0 a wrapping adapter, b0 item animator, d0 sticky items, e0 close on click,
 * h0/i0/j0 drawer, item click and long click listeners, l0/m0 show on first launch / until dragged,
 * n0/o0 mini drawer, p0 saved state.
 * (It does not extend the served DrawerBuilder: constructing that one needs FastAdapter's
 * expandable extension, which the drawer never uses.)
 */
public class m_2 {

    public boolean a;
    public int b = -1;
    public boolean c;
    public Activity d;
    public RecyclerView.LayoutManager e;
    public ViewGroup f;
    public boolean g = true;
    public Boolean h;
    public boolean i;
    public Toolbar j;
    public boolean k;
    public boolean l;
    public boolean m;
    public boolean n;
    public View o;
    public DrawerLayout p;
    public ScrimInsetsRelativeLayout q;
    public int r;
    public int s = -1;
    public Drawable t;
    public int u = -1;
    public int v = -1;
    public Integer w = 8388611;
    public a x;
    public boolean y;
    public boolean A = true;
    public g B;
    public boolean C;
    public View D;
    public boolean E = true;
    public boolean F = true;
    public DimenHolder G;
    public View H;
    public boolean I = true;
    public View J;
    public boolean K = true;
    public ViewGroup L;
    public boolean M;
    public View N;
    public boolean O = true;
    public boolean P;
    public boolean Q;
    public int R;
    public long S;
    public RecyclerView T;
    public final Adapter W = new Adapter();
    public final Items X = new Items(W, 100);
    public final Items Y = new Items(W, 101);
    public final Items Z = new Items(W, 102);
    public RecyclerView.Adapter a0;
    public RecyclerView.ItemAnimator b0 = new DefaultItemAnimator();
    public List<IDrawerItem> d0 = new ArrayList<>();
    public boolean e0 = true;
    public Drawer.OnDrawerListener h0;
    public Drawer.OnDrawerItemClickListener i0;
    public Drawer.OnDrawerItemLongClickListener j0;
    public boolean l0;
    public boolean m0;
    public boolean n0;
    public n_2 o0;
    public Bundle p0;

    /** the drawer's items and click listener while the account header shows its profile list instead */
    List<IDrawerItem> originalItems;
    Drawer.OnDrawerItemClickListener originalListener;

    /** getAdapter() */
    public Adapter b() {
        return W;
    }

    /** closeDrawerDelayed: after a click that nobody consumed, the drawer closes (50 ms later, as the library does) */
    void closeAfterClick() {
        final DrawerLayout layout = p;
        if (e0 && layout != null) {
            layout.postDelayed(layout::closeDrawers, 50);
        }
    }

    /** Drawer.switchDrawerContent: shows other items (the profiles) with their own click listener */
    void switchContent(Drawer.OnDrawerItemClickListener listener, List<IDrawerItem> items, int selection) {
        if (originalItems == null) {
            originalItems = new ArrayList<>(Y.d_4);
            originalListener = i0;
        }
        i0 = listener;
        Y.set(items);
        W.d();
        W.b(selection, false);
    }

    /** Drawer.resetDrawerContent: the drawer's own items and listener again */
    void resetContent() {
        if (originalItems != null) {
            Y.set(originalItems);
            i0 = originalListener;
            originalItems = null;
            originalListener = null;
            W.d();
        }
    }

    /** A click on an item (FastAdapter's OnClickListener as the drawer uses it). */
    public interface Click {
        boolean a(View view, IDrawerItem item, int position);
    }

    /** A long click on an item. */
    public interface LongClick {
        boolean a(View view, IDrawerItem item, int position);
    }

    /** One part of the drawer list (FastAdapter's ItemAdapter): d_4 its items, c the adapter. */
    public static class Items {
        public final List<IDrawerItem> d_4 = new ArrayList<>();
        public final Adapter c;
        public final int order;

        Items(Adapter adapter, int order) {
            this.c = adapter;
            this.order = order;
            adapter.parts.add(this);
        }

        /** add(items) */
        public void a(IDrawerItem... items) {
            int start = c.i(order) + d_4.size();
            Collections.addAll(d_4, items);
            c.notifyItemRangeInserted(start, items.length);
        }

        void set(List<IDrawerItem> items) {
            d_4.clear();
            d_4.addAll(items);
            c.notifyDataSetChanged();
        }
    }

    /**
     * The drawer list's adapter (FastAdapter's part the drawer uses): rows are the items' own view
     * holders and bindings; h multi select, j select on long click, k allow deselection,
     * x/z click and long click listeners.
     */
    public static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public boolean h;
        public boolean j;
        public boolean k;
        public Click x;
        public LongClick z;
        final List<Items> parts = new ArrayList<>();
        private final SparseArray<IDrawerItem> typeItems = new SparseArray<>();

        @Override
        public int getItemCount() {
            int count = 0;
            for (Items part : parts) {
                count += part.d_4.size();
            }
            return count;
        }

        /** getItem(position) */
        public IDrawerItem g(int position) {
            if (position < 0) {
                return null;
            }
            for (Items part : parts) {
                if (position < part.d_4.size()) {
                    return part.d_4.get(position);
                }
                position -= part.d_4.size();
            }
            return null;
        }

        /** getPreItemCountByOrder: the rows before the part of this order */
        public int i(int order) {
            int count = 0;
            for (Items part : parts) {
                if (part.order >= order) {
                    break;
                }
                count += part.d_4.size();
            }
            return count;
        }

        /** notifyAdapterItemRangeRemoved */
        public void c(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        /** deselect() */
        public void d() {
            for (int position = 0; position < getItemCount(); position++) {
                IDrawerItem item = g(position);
                if (item.isSelected()) {
                    item.withSetSelected(false);
                    notifyItemChanged(position);
                }
            }
        }

        /** select(position, fireEvent) */
        public void b(int position, boolean fireEvent) {
            IDrawerItem item = g(position);
            if (item == null || !item.isSelectable()) {
                return;
            }
            item.withSetSelected(true);
            notifyItemChanged(position);
            if (fireEvent && x != null) {
                x.a(null, item, position);
            }
        }

        /** getSelections() */
        public Set<Integer> f() {
            Set<Integer> selections = new LinkedHashSet<>();
            for (int position = 0; position < getItemCount(); position++) {
                if (g(position).isSelected()) {
                    selections.add(position);
                }
            }
            return selections;
        }

        /** withSavedInstanceState(bundle, prefix): selects the saved identifiers again */
        public void a(Bundle savedInstanceState, String prefix) {
            long[] selections = savedInstanceState.getLongArray("bundle_selections" + prefix);
            if (selections != null) {
                d();
                for (long id : selections) {
                    for (int position = 0; position < getItemCount(); position++) {
                        if (g(position).getIdentifier() == id) {
                            b(position, false);
                        }
                    }
                }
            }
        }

        private void handleSelection(IDrawerItem item, int position) {
            if (!item.isSelectable() || (item.isSelected() && !k)) {
                return;
            }
            boolean selected = item.isSelected();
            if (!h) {
                d();
            }
            if (selected) {
                item.withSetSelected(false);
                notifyItemChanged(position);
            } else {
                b(position, false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            IDrawerItem item = g(position);
            typeItems.put(item.getType(), item);
            return item.getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = typeItems.get(viewType).getViewHolder(parent);
            holder.itemView.setOnClickListener(view -> {
                int position = holder.getAdapterPosition();
                IDrawerItem item = g(position);
                if (item == null || !item.isEnabled()) {
                    return;
                }
                if (!j) {
                    handleSelection(item, position);
                }
                if (x != null) {
                    x.a(view, item, position);
                }
            });
            holder.itemView.setOnLongClickListener(view -> {
                int position = holder.getAdapterPosition();
                IDrawerItem item = g(position);
                if (item == null || !item.isEnabled()) {
                    return false;
                }
                boolean consumed = z != null && z.a(view, item, position);
                if (!consumed && j) {
                    handleSelection(item, position);
                }
                return consumed;
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            g(position).bindView(holder, Collections.emptyList());
        }
    }
}
