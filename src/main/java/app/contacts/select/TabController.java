/*
 * Builds a list, a centred progress bar and a centred retry text into the container, and keeps
 * their state in public flags. Each setter stores its value and calls updateViews, which sets both
 * indicators' visibility and re-filters the contacts into ContactsTab. filter is static and is
 * shared with ContactsListController. Rows report taps and long taps to the Listener.
 */
package app.contacts.select;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import chat.message.model.Contact;

/**
 * The contact list of the contacts screen, built into the given container: the list itself, a
 * progress indicator and an error text that retries on tap. The mode picks what is listed:
 * 0 all contacts by name, 1 favourites only, 2 all contacts grouped by their first group.
 */
public class TabController {

    /**
     * Rows call these only when a listener is set: a tap gives onContactClicked, and a long tap
     * gives onContactOptions with the row view.
     */
    public interface Listener {
        void onContactClicked(Contact contact);

        void onContactOptions(View view, Contact contact);
    }

    public Context context;
    public ViewGroup container;
    public Listener listener;
    public boolean progressVisible;
    public boolean errorVisible;
    public List<Contact> contacts = Collections.emptyList();
    public Runnable onRetryListener;
    public int mode;
    public final ContactsTab tab = new ContactsTab();

    public RecyclerView listView;
    public ProgressBar progressView;
    public TextView errorView;

    /**
     * Replaces whatever the container held. Nothing here calls updateViews, so the progress bar
     * and error text keep their default visibility until a setter runs.
     */
    public void createViews() {
        container.removeAllViews();
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(tab);
        container.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        container.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.chat_contacts_retry);
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(v -> {
            // The error is hidden before the retry runs, so a retry that calls setLoading or
            // setError at once decides what shows.
            errorVisible = false;
            updateViews();
            if (onRetryListener != null) {
                onRetryListener.run();
            }
        });
        container.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void updateViews() {
        // Before createViews the setters only store their values; the next updateViews after it
        // applies them.
        if (listView == null) {
            return;
        }
        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        // Loading wins: with both flags true, only the progress bar shows.
        errorView.setVisibility(errorVisible && !progressVisible ? View.VISIBLE : View.GONE);
        tab.show(filter(contacts, mode));
    }

    public void setLoading(boolean loading) {
        progressVisible = loading;
        updateViews();
    }

    public void setError(boolean error) {
        errorVisible = error;
        updateViews();
    }

    public void setContacts(List<Contact> contacts) {
        // Null becomes an empty list, so filter can iterate it.
        this.contacts = contacts != null ? contacts : Collections.emptyList();
        updateViews();
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateViews();
    }

    /**
     * Returns a new list, so the caller's list is never reordered. Mode 1 drops non-favourites,
     * and every mode but 2 sorts by name, ignoring case.
     */
    public static List<Contact> filter(List<Contact> contacts, int mode) {
        List<Contact> shown = new ArrayList<>();
        for (Contact contact : contacts) {
            if (mode != 1 || contact.isFavorite) {
                shown.add(contact);
            }
        }
        if (mode == 2) {
            Collections.sort(shown, (a, b) -> {
                // A contact without groups sorts under the empty string, ahead of every group. Zed
                // (no group), Bob (work) and Ann (Family) come out as Zed, Ann, Bob, since family
                // sorts before work.
                String groupA = a.getGroups().isEmpty() ? "" : a.getGroups().get(0);
                String groupB = b.getGroups().isEmpty() ? "" : b.getGroups().get(0);
                int byGroup = groupA.compareToIgnoreCase(groupB);
                // Within one group, names break the tie, ignoring case.
                return byGroup != 0 ? byGroup : a.getName().compareToIgnoreCase(b.getName());
            });
        } else {
            Collections.sort(shown, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        return shown;
    }

    /** The rows: a contact's name; a tap opens it, a long tap offers its options. */
    public class ContactsTab extends RecyclerView.Adapter<ContactsTab.Row> {
        public List<Contact> shown = Collections.emptyList();
        /**
         * Bare jid of the highlighted row; null highlights none.
         */
        public String selectedJid;

        public class Row extends RecyclerView.ViewHolder {
            public final TextView name;

            public Row(TextView name) {
                super(name);
                this.name = name;
            }
        }

        public void show(List<Contact> contacts) {
            shown = contacts;
            notifyDataSetChanged();
        }

        public void selectContact(Contact contact) {
            selectedJid = contact.jid.bare;
            // Rebinds every row, so the old highlight clears and the new one shows.
            notifyDataSetChanged();
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            // 16 dp in pixels for this screen, truncated: at density 2.625 that is 42.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    parent.getResources().getDisplayMetrics());
            name.setPadding(padding, padding, padding, padding);
            name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Row(name);
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            Contact contact = shown.get(position);
            row.name.setText(contact.getName());
            // equals is called on the row's jid, so a null selectedJid matches no row.
            row.name.setSelected(contact.jid.bare.equals(selectedJid));
            row.name.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onContactClicked(contact);
                }
            });
            row.name.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onContactOptions(v, contact);
                }
                // Returning true consumes the long tap, so no plain tap follows it.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    }
}
