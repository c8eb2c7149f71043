/*
 * Shows a flat list of contacts in a RecyclerView, using grid_item rows. onBindViewHolder passes
 * to bindItem, which subclasses override to add their own state. bindItem first runs
 * BaseItemAdapter's binding and, when asked, resets the flag view's right margin. It then fills in
 * the name, online badge, favourite flag, avatar and the background for the selected item. Callers
 * assign the public items list directly, and nothing is notified on assignment.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import app.alerts.AvatarLoader;
import chat.message.model.Contact;

public class ItemListAdapter extends BaseItemAdapter implements FastScrollRecyclerView.e {
    /**
     * Null is allowed for counting: getItemCount reports 0 rather than reading it.
     */
    public List<Contact> items;
    public LayoutInflater inflater;
    public Context context;
    /**
     * When set, every bind rewrites the flag view's right margin.
     */
    public boolean adjustMargins;
    public boolean highlightSelected;
    public Contact selectedItem;

    /**
     * Class constructor.
     *
     * @param context the associated application context.
     */
    public ItemListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        adjustMargins = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.grid_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItem((ItemViewHolder)holder, i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return i;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    public void bindItem(ItemViewHolder holder, int i) {
        super.onBindViewHolder(holder, i);

        // Forces visibility back on, since a recycled holder may have been hidden.
        holder.itemView.setVisibility(View.VISIBLE);

        // Patch the right margin of the flag view.
        if (adjustMargins) {
            View base = holder.itemView.findViewById(R.id.flag_view);
            if (base != null) {
                Context context = this.context;
                ViewGroup.LayoutParams lp = base.getLayoutParams();
                // The margin is written only when the params carry margins; setLayoutParams then
                // reapplies the params in both cases so the change takes effect.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lpt = (ViewGroup.MarginLayoutParams)lp;
                    lpt.rightMargin = (int) m.a0.l_2.a(context, 25f);
                }

                base.setLayoutParams(lp);
            }
        }

        Contact p = (Contact) items.get(i);
        // A null entry leaves the holder with whatever its previous binding showed.
        if (p != null) {
            holder.titleView.setText(p.getName());

            boolean isOnline = p.isOnline();
            // INVISIBLE keeps the badge's space, so titles stay aligned across online and offline
            // rows.
            if (isOnline)
                holder.badgeView.setVisibility(View.VISIBLE);
            else
                holder.badgeView.setVisibility(View.INVISIBLE);

            if (p.isFavorite)
                holder.flagView.setVisibility(View.VISIBLE);
            else
                holder.flagView.setVisibility(View.GONE);

            AvatarLoader.instance.loadContactAvatar(p, holder.iconView);

            // Selection compares jids, not object identity; the else branch restores white on
            // recycled rows.
            if (this.highlightSelected && this.selectedItem != null && p.jid.equals(this.selectedItem.jid))
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.listItemHighlightLightBlue));
            else
                holder.itemView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
    }

    /**
     * Looks up the child views once, when the holder is created, so binding does not search the
     * view tree; a field is null when the layout lacks that id.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View badgeView;
        public View flagView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            badgeView = itemView.findViewById(R.id.badge_view);
            flagView = itemView.findViewById(R.id.flag_view);
            iconView = (ImageView) itemView.findViewById(R.id.img_view);
        }
    }
}
