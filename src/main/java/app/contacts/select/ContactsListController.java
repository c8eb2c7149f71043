/*
 * Builds a RecyclerView in the container and fills it with SelectionTab, whose rows come from
 * TabController.filter on each show. The controller owns the full contact list and the mode; the
 * adapter owns the shown list and the initial and checked jids, all keyed by bare jid. setupViews
 * must run before setupTabs, since setupTabs attaches the adapter to listView; showContacts and
 * setMode re-filter into the same adapter.
 */
package app.contacts.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chat.message.model.Contact;

/**
 * The contact list of the contact picker, built into the given container. In selection mode every
 * row has a check box: a tap checks or unchecks the contact, except that the contacts given as
 * selected at the start stay checked when deselection is disallowed. The mode picks what is
 * listed: 0 all contacts, 1 favourites only, 2 grouped (as TabController.filter).
 */
public class ContactsListController {

    /**
     * In selection mode a tap calls onContactSelected after the toggle, then onContactClick;
     * otherwise only onContactClick.
     */
    public interface ContactClickListener {
        void onContactClick(View view, Contact contact);

        void onContactSelected(Contact contact);
    }

    public Context context;
    public ViewGroup container;
    public ContactClickListener listener;
    public boolean selectionMode;
    public boolean deselectionDisallowed;
    public List<String> selectedContacts;
    public int mode;
    public List<Contact> contacts = Collections.emptyList();
    /**
     * One adapter for the controller's whole life; setupTabs reattaches it and resets its
     * selection.
     */
    public final SelectionTab tab = new SelectionTab();
    public RecyclerView listView;

    public void setupViews() {
        container.removeAllViews();
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Starts the list with the given selection (none when null) and the current mode. */
    public void setupTabs() {
        // Both lists are cleared first, so a repeated call restarts the selection instead of
        // adding to it.
        tab.initial.clear();
        tab.checked.clear();
        if (selectedContacts != null) {
            tab.initial.addAll(selectedContacts);
            tab.checked.addAll(selectedContacts);
        }
        listView.setAdapter(tab);
        tab.show(TabController.filter(contacts, mode));
    }

    public void showContacts(List<Contact> contacts) {
        // Null becomes an empty list, so filter always gets a list to iterate.
        this.contacts = contacts != null ? contacts : Collections.<Contact>emptyList();
        tab.show(TabController.filter(this.contacts, mode));
    }

    public void setMode(int mode) {
        this.mode = mode;
        tab.show(TabController.filter(contacts, mode));
    }

    public class SelectionTab extends RecyclerView.Adapter<SelectionTab.Row> {
        public List<Contact> shown = Collections.emptyList();
        public final List<String> initial = new ArrayList<>();
        public final List<String> checked = new ArrayList<>();

        public class Row extends RecyclerView.ViewHolder {
            public final CheckedTextView name;

            public Row(CheckedTextView name) {
                super(name);
                this.name = name;
            }
        }

        public void show(List<Contact> contacts) {
            shown = contacts;
            notifyDataSetChanged();
        }

        /** The bare jids checked now, in the order they were checked. */
        public List<String> getSelectedContacts() {
            // A copy, so callers cannot change the adapter's checked list.
            return new ArrayList<>(checked);
        }

        public void toggle(Contact contact) {
            String jid = contact.jid.bare;
            // toggle never adds a jid twice. With deselection disallowed and the jid in initial, a
            // second tap leaves it checked.
            if (!checked.contains(jid)) {
                checked.add(jid);
            } else if (!(deselectionDisallowed && initial.contains(jid))) {
                checked.remove(jid);
            }
            // Rebinds every row, since the checked state is read in onBindViewHolder.
            notifyDataSetChanged();
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            CheckedTextView name = (CheckedTextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            // Read only when a row is created, so selectionMode must be set before the list first
            // shows rows.
            if (!selectionMode) {
                name.setCheckMarkDrawable(null);
            }
            return new Row(name);
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            Contact contact = shown.get(position);
            row.name.setText(contact.getName());
            // Outside selection mode no row shows as checked, whatever the checked list holds.
            row.name.setChecked(selectionMode && checked.contains(contact.jid.bare));
            // The bound contact is captured, so each rebind replaces the listener with one for the
            // row's current contact.
            row.name.setOnClickListener(v -> {
                if (selectionMode) {
                    toggle(contact);
                    if (listener != null) {
                        listener.onContactSelected(contact);
                    }
                }
                if (listener != null) {
                    listener.onContactClick(v, contact);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
