package d.r.a.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the ChatKit fork's DialogsListAdapter (renamed d.r.a.b.c; ChatKit is not served):
 * a RecyclerView adapter over dialog rows. Rows are inflated from the given layout and bound by a
 * holder of the given class (built through its (View) constructor). Members as the app calls them:
 * c = items, a(List) sets them, c() reads them, b() counts them, b(holder, position) binds a row,
 * f_3 / g = click / long-click listeners, j = date formatter, a_4 = change notifications.
 */
public class c<DIALOG extends d.r.a.a.d.a> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<DIALOG> c = new ArrayList<>();
    public final int itemLayoutId;
    public final Class<? extends b> holderClass;
    public d.r.a.a.a imageLoader;
    public c_2<DIALOG> f_3;
    public f<DIALOG> g;
    public d.r.a.d.a j;
    public final Notifier a_4 = new Notifier();

    public c(int itemLayoutId, Class<? extends b> holderClass) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            Constructor<? extends b> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        b(holder, position);
    }

    @SuppressWarnings("unchecked")
    public void b(RecyclerView.ViewHolder holder, int position) {
        a holder1 = (a) holder;
        holder1.a(imageLoader);
        holder1.a(f_3);
        holder1.a(g);
        holder1.a(j);
        holder1.b(c.get(position));
    }

    @Override
    public int getItemCount() {
        return c == null ? 0 : c.size();
    }

    public int b() {
        return getItemCount();
    }

    public void a(List<DIALOG> items) {
        c = items;
        notifyDataSetChanged();
    }

    public List<DIALOG> c() {
        return c;
    }

    /** Hands range changes on to the adapter's observers. */
    public class Notifier {
        public void a(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        public void b(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        public void a(int position, int count, Object payload) {
            notifyItemRangeChanged(position, count, payload);
        }

        public void c(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        public void d(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /** Row click. */
    public interface c_2<D> {
        void a(D dialog);
    }

    /** Row long click. */
    public interface d_2<D> {
        void a(D dialog);
    }

    /** Click with the clicked view. */
    public interface e<D> {
        void a(View view, D dialog);
    }

    /** Long click with the pressed view. */
    public interface f<D> {
        void a(D dialog, View view);
    }

    /** Base row holder: keeps the listeners and formatter the adapter hands it. */
    public abstract static class a extends RecyclerView.ViewHolder {
        public d.r.a.a.a imageLoader;
        public c_2 onClick;
        public e onViewClick;
        public d_2 onLongClick;
        public f onViewLongClick;
        public d.r.a.d.a formatter;

        public a(View itemView) {
            super(itemView);
        }

        public void a(d.r.a.a.a imageLoader) {
            this.imageLoader = imageLoader;
        }

        public void a(c_2 listener) {
            this.onClick = listener;
        }

        public void a(e listener) {
            this.onViewClick = listener;
        }

        public void a(d_2 listener) {
            this.onLongClick = listener;
        }

        public void a(f listener) {
            this.onViewLongClick = listener;
        }

        public void a(d.r.a.d.a formatter) {
            this.formatter = formatter;
        }

        public abstract void b(Object dialog);
    }

    /**
     * Dialog row: avatar (I), name, date, last message (K) and unread count, looked up by the ids
     * dialogAvatar, dialogName, dialogDate, dialogLastMessage and dialogUnreadBubble.
     */
    public static class b extends a {
        public ImageView I;
        public TextView J;
        public TextView K;
        public TextView L;
        public TextView M;

        public b(View itemView) {
            super(itemView);
            I = (ImageView) find("dialogAvatar");
            J = (TextView) find("dialogName");
            K = (TextView) find("dialogLastMessage");
            L = (TextView) find("dialogDate");
            M = (TextView) find("dialogUnreadBubble");
        }

        private View find(String name) {
            int id = itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : itemView.findViewById(id);
        }

        @SuppressWarnings("unchecked")
        public void b(d.r.a.a.d.a dialog) {
            if (J != null && dialog.c() != null) J.setText(dialog.c());
            if (I != null && imageLoader != null) imageLoader.a(I, dialog.b());
            d.r.a.a.d.d_2 last = dialog.d();
            if (K != null) K.setText(last == null ? "" : last.e());
            if (L != null) {
                Date date = last == null ? null : last.f();
                // When no formatter is set, this stub leaves the date empty, unlike ChatKit, which
                // falls back to its own default date format.
                L.setText(date == null || formatter == null ? "" : formatter.formatDate(date));
            }
            if (M != null) {
                int unread = dialog.e();
                M.setText(String.valueOf(unread));
                M.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }
            itemView.setOnClickListener(v -> {
                if (onClick != null) onClick.a(dialog);
                if (onViewClick != null) onViewClick.a(v, dialog);
            });
            itemView.setOnLongClickListener(v -> {
                if (onLongClick != null) onLongClick.a(dialog);
                if (onViewLongClick != null) onViewLongClick.a(dialog, v);
                return onLongClick != null || onViewLongClick != null;
            });
        }

        @Override
        public void b(Object dialog) {
            b((d.r.a.a.d.a) dialog);
        }
    }
}
