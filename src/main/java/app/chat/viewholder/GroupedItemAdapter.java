/*
 * Shows contacts in an expandable list, filing each one under every named group it belongs to.
 * setItems rebuilds the shared groups list, with groups sorted by name and contacts sorted by name
 * within each group. The expandable-list callbacks then index into groups by position for counts,
 * ids and views. getChildView draws the name, online badge, favourite flag and avatar. It also
 * gives the row a highlight background when highlightSelected is on and the contact's jid equals
 * that of selectedItem. setSelectedItem triggers a redraw, but setItems and setHighlightSelected
 * do not.
 */
package app.chat.viewholder;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.swiss.securium.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.alerts.AvatarLoader;
import chat.message.model.Contact;

public class GroupedItemAdapter extends BaseExpandableListAdapter {

    /**
     * One named bucket of contacts; setItems creates its items list and appends to it.
     */
    public static class ItemGroup {
        public String name;
        public List<Contact> items;

        public ItemGroup(String name, List<Contact> items) {
            this.name = name;
            this.items = items;
        }
    }

    /**
     * The reference is final, but its contents are cleared and refilled in place, so holders of
     * this list see each rebuild.
     */
    public final List<ItemGroup> groups;
    public Context context;
    public LayoutInflater inflater;
    public boolean highlightSelected;
    public Contact selectedItem;

    public GroupedItemAdapter(Context context) {
        this.groups = new ArrayList<ItemGroup>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This does not notify observers, so the list shows the new groups only after a caller invokes
     * notifyDataSetChanged.
     */
    public void setItems(List<Contact> items) {
        groups.clear();

        for (Contact p : items) {
            for (String group : p.getGroups()) {
                if (group == null)
                    continue;

                // find the existing group with this name
                ItemGroup g = null;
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

        // No null group names are stored, because null names are skipped above; the null branch
        // therefore never runs on data from this method.
        Collections.sort(groups, (g1, g2) -> {
            String n1 = g1.name;
            String n2 = g2.name;

            if (n1 == null)
                return (n2 == null) ? 0 : -1;
            else
                return n1.compareTo(n2);
        });

        for (ItemGroup g : groups) {
            // Orders contacts by name with nulls first, e.g. [Carl, null, Ann] becomes [null, Ann,
            // Carl].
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

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from name hashes, not positions, so they stay the same across rebuilds while
        // names stay the same.
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views keep their old state, so the badge, flag and background are all reset
            // on every call.
            convertView = (View) inflater.inflate(R.layout.grid_item, parent, false);
        }

        Contact p = (Contact) getChild(groupPosition, childPosition);

        TextView title;
        title = (TextView) convertView.findViewById(R.id.txt_title);
        // The title view is optional in the inflated layout and is skipped when it is absent.
        if (title != null)
            title.setText(p.getName());

        if (p.isOnline())
            convertView.findViewById(R.id.badge_view).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.badge_view).setVisibility(View.INVISIBLE);

        View flagView = convertView.findViewById(R.id.flag_view);
        if (flagView != null) {
            // GONE, unlike the badge's INVISIBLE, removes the flag's space from the layout.
            if (p.isFavorite)
                flagView.setVisibility(View.VISIBLE);
            else
                flagView.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_view);
        AvatarLoader.instance.loadContactAvatar(p, imageView);

        // The match is on jid equality, so a different Contact object with the same jid is still
        // highlighted; the else branch restores white on recycled rows.
        if (this.highlightSelected && this.selectedItem != null && p.jid != null && p.jid.equals(this.selectedItem.jid))
            convertView.setBackgroundColor(context.getResources().getColor(R.color.listItemHighlightLightBlue));
        else
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return super.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return super.getCombinedGroupId(groupId);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Contact p = groups.get(groupPosition).items.get(childPosition);
        String key = p.getName();
        // A contact without a name gets id 0, so several unnamed contacts in one group share that
        // id.
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group names come only from setItems, which never stores a null name, so the hash is
        // taken safely from those entries.
        return groups.get(groupPosition).name.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (View) inflater.inflate(R.layout.grid_header, parent, false);
        }

        final ItemGroup group = (ItemGroup) getGroup(groupPosition);
        TextView title;

        title = (TextView) convertView.findViewById(R.id.txt_header);
        if (title != null)
            title.setText(group.name);

        return convertView;
    }

    @Override
    public boolean isEmpty() {
        // True when no contact has any non-null group, even if the contact list itself was not
        // empty.
        return groups.size() == 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public void setSelectedItem(Contact p) {
        this.selectedItem = p;
        // Notifying here repaints rows so the highlight moves to the new selection.
        notifyDataSetChanged();
    }

    public void setHighlightSelected(boolean v) {
        // There is no notify here; the new setting shows on the next redraw, such as the one
        // setSelectedItem triggers.
        this.highlightSelected = v;
    }
}
