/*
 * Groups contacts under every group name they carry, for an expandable list whose rows have a
 * checkmark. setItems fills the inherited groups list with one entry per group name, and
 * getChildView then looks up each child by position. A row's checkmark shows when the contact's
 * bare JID is in checkedIds. When checkEnabled is set, the title is coloured by membership in
 * highlightedIds. Both sets are read only while a row binds, so changes to them appear on the next
 * redraw. isEmpty always returns false, even when there are no groups.
 */
package app.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.swiss.securium.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.alerts.AvatarLoader;
import chat.message.model.Contact;

public class CheckableGroupedAdapter extends GroupedItemAdapter implements Refreshable {
    /**
     * Holds bare JIDs, not names; a row is checked when its contact's jid.bareJid is in this set.
     */
    public HashSet<String> checkedIds;
    public HashSet<String> highlightedIds;
    /**
     * Gates only the title recolouring; when it is false the title keeps whatever colour the
     * recycled view already had.
     */
    public boolean checkEnabled;

    public CheckableGroupedAdapter(Context context) {
        super(context);

        this.checkedIds = new HashSet<String>();
        this.highlightedIds = new HashSet<String>();
    }

    @Override
    public void setItems(List<Contact> items) {
        // Clearing first makes each call a full replacement, so calling it twice with the same
        // list does not double the rows.
        groups.clear();

        for (Contact p : items) {
            // A contact is added once per group name, so a contact in both "Work" and "Family"
            // shows as two rows; a contact with no groups shows nowhere.
            for (String group : p.getGroups()) {
                if (group == null)
                    continue;

                // find the existing group with this name
                ItemGroup g = null;
                // Linear search by name keeps one group per distinct name, in order of first
                // appearance, until the sort below.
                for (ItemGroup item : groups) {
                    if (group.equals(item.name)) {
                        g = item;
                        break;
                    }
                }

                if (g == null) {
                    g = new ItemGroup(group, new ArrayList<Contact>());
                    groups.add(g);
                }

                g.items.add(p);
            }
        }

        // Null names never reach this comparator, because the loop skips null group names.
        Collections.sort(groups, (g1, g2) -> {
            String n1 = g1.name;
            String n2 = g2.name;

            if (n1 == null)
                return (n2 == null) ? 0 : -1;
            else
                return n1.compareTo(n2);
        });

        for (ItemGroup g : groups) {
            // Orders contacts by name with null names first, e.g. [Carl, null, Ann] becomes [null,
            // Ann, Carl].
            Collections.sort(g.items, (p1, p2) -> {
                String t1 = p1.getName();
                String t2 = p2.getName();

                if (t1 == null)
                    return (t2 == null) ? 0 : -1;
                else
                    return (t2 == null) ? 1 : t1.compareTo(t2);
            });
        }
    }

    /**
     * Copying into a new HashSet detaches the adapter from the caller's list, so later edits to
     * that list do not change the highlighting.
     */
    public void setHighlightedIds(List<String> ids) {
        highlightedIds = new HashSet<String>(ids);
        highlightedIds = new HashSet<String>(ids);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the hash of the contact's name, read without the null check the parent
        // version has.
        return groups.get(groupPosition).items.get(childPosition).getName().hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views skip inflation, so every branch below must set its view state
            // explicitly rather than rely on layout defaults.
            convertView = (View) inflater.inflate(R.layout.single_checkmark_item_amber, parent, false);
        }

        Contact p = (Contact) getChild(groupPosition, childPosition);

        TextView title;
        title = (TextView) convertView.findViewById(R.id.txt_title);
        title.setText(p.getName());

        // INVISIBLE keeps the badge's space, so the title does not shift between online and
        // offline rows.
        if (p.isOnline())
            convertView.findViewById(R.id.badge_view).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.badge_view).setVisibility(View.INVISIBLE);

        View checked = convertView.findViewById(R.id.checkmark_view);
        if (checkedIds.contains(p.jid.bareJid)) {
            checked.setVisibility(View.VISIBLE);
        }
        else {
            checked.setVisibility(View.INVISIBLE);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_view);
        AvatarLoader.instance.loadContactAvatar(p, imageView);

        // The highlight set is consulted only when checkEnabled is set; otherwise the title colour
        // is left untouched.
        if (checkEnabled) {
            boolean isHighlighted = highlightedIds.contains(p.jid.bareJid);
            if (isHighlighted)
                title.setTextColor(context.getResources().getColor(R.color.listItemHighlightLightBlueText));
            else
                title.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        return convertView;
    }
}
