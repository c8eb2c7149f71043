/*
 * Adds checkmark and highlight state to the contact rows of ItemListAdapter. bindItem first runs
 * the inherited binding for name, badge, flag, avatar and background. It then shows or hides the
 * checkmark according to whether the contact's bare JID is in checkedIds. When highlightEnabled is
 * set, it also recolours the title according to highlightedIds.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.View;

import com.tordevia.swiss.securium.R;

import java.util.HashSet;
import java.util.List;

import chat.message.model.Contact;

public class CheckableItemAdapter extends ItemListAdapter implements Refreshable {
    public HashSet<String> checkedIds;
    public HashSet<String> highlightedIds;
    public boolean highlightEnabled;

    /**
     * Class constructor.
     *
     * @param context the associated application context.
     */
    public CheckableItemAdapter(Context context) {
        super(context);

        this.checkedIds = new HashSet<String>();
        this.highlightedIds = new HashSet<String>();
    }

    /**
     * Makes a new set from the list, so later changes to the caller's list do not affect the
     * adapter.
     */
    public void setHighlightedIds(List<String> ids) {
        highlightedIds = new HashSet<String>(ids);
        highlightedIds = new HashSet<String>(ids);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int i) {
        // The inherited binding must run first: it sets the title text and the row background,
        // which this method then augments.
        super.bindItem(holder, i);

        Contact p = (Contact) items.get(i);

        View checked = holder.itemView.findViewById(R.id.checkmark_view);
        // The checkmark view is optional; in a row layout without it, only the title highlighting
        // applies.
        if (checked != null) {
            if (checkedIds.contains(p.jid.bareJid)) {
                checked.setVisibility(View.VISIBLE);
            }
            else {
                checked.setVisibility(View.INVISIBLE);
            }
        }

        // Without highlightEnabled the title keeps the colour left by earlier binds of the
        // recycled holder.
        if (highlightEnabled) {
            boolean isHighlighted = highlightedIds.contains(p.jid.bareJid);
            if (isHighlighted)
                holder.titleView.setTextColor(context.getResources().getColor(R.color.listItemHighlightLightBlueText));
            else
                holder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
        }
    }
}
