/*
 * Shows a searchable, selectable contact list for one account, with a mode spinner, a search
 * action and a done action in the toolbar, and reports the chosen contacts through a
 * ResultListener. newInstance stores the account id, the preselected contacts and a deselection
 * flag in the arguments. onCreateView passes them to a ContactsListController that draws the list,
 * and the done action reads the final selection back from it. Search text goes to the
 * SelectContactPresenter, whose results are shown through the same controller.
 */
package app.contacts.select;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.R;

import org.jetbrains.annotations.NotNull;

import app.callback.ResultListener;
import d.a.a.a.s0.LocaleHelper;
import chat.message.model.ChatConversation;
import chat.message.model.Contact;
import app.settings2.SettingsHolder;
import app.ui.fragments.ToolbarFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsFragment extends ToolbarFragment implements
        ContactsListController.ContactClickListener,
        ShareView,
        Toolbar.OnMenuItemClickListener,
        SearchView.OnQueryTextListener {

    /**
     * Receives the selection when done is pressed; while it is null the fragment still dismisses,
     * but the selection goes nowhere.
     */
    @Nullable
    public ResultListener listener;

    /**
     * Set by createPresenter; onQueryTextChange dereferences it, so it must exist before any
     * search text changes.
     */
    public SelectContactPresenter presenter;

    /**
     * selectedContacts is copied into a new ArrayList so it fits the Bundle; onCreateView and the
     * done action read these three keys back.
     */
    public static SelectContactsFragment newInstance(String accountId,
                                                     List<String> selectedContacts,
                                                     boolean deselectionDisallowed) {
        SelectContactsFragment fragment = new SelectContactsFragment();

        Bundle arguments = new Bundle();
        arguments.putString("account_id", accountId);
        arguments.putStringArrayList("selected_contacts",
                new ArrayList<>(selectedContacts));
        arguments.putBoolean("deselection_disallowed", deselectionDisallowed);
        fragment.setArguments(arguments);

        return fragment;
    }

    public SearchView searchView;

    public Spinner spinner;

    /**
     * Draws the list inside contacts_list_container and holds the selection that the done action
     * reads through its tab.
     */
    public ContactsListController viewStatePresenter = new ContactsListController();

    /** The list the spinner switches between all, favourites and grouped. */
    public ContactsListController modeSelector = viewStatePresenter;

    public int getMode() {
        return modeSelector.mode;
    }

    @NonNull
    public SelectContactPresenter createPresenter() {
        presenter = new SelectContactPresenter();
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_tab_contacts, container, false);
        Bundle arguments = getArguments();

        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        ArrayList<String> selectedContacts =
                arguments.getStringArrayList("selected_contacts");
        boolean deselectionDisallowed =
                arguments.getBoolean("deselection_disallowed");

        FragmentActivity activity = getActivity();
        ViewGroup listContainer = root.findViewById(R.id.contacts_list_container);
        // Every field is set before setupViews and setupTabs build the list from them; selection
        // mode is always on here.
        viewStatePresenter.context = activity;
        viewStatePresenter.container = listContainer;
        viewStatePresenter.listener = this;
        viewStatePresenter.selectionMode = true;
        viewStatePresenter.deselectionDisallowed = deselectionDisallowed;
        viewStatePresenter.selectedContacts = selectedContacts;
        viewStatePresenter.setupViews();
        viewStatePresenter.setupTabs();

        searchView = root.findViewById(R.id.search);
        // Text inside the search view is turned black only when the show_search_contact_list
        // resource flag is true.
        if (requireContext().getResources().getBoolean(R.bool.show_search_contact_list)) {
            setTextColorRecursive(searchView);
        }
        searchView.setOnQueryTextListener(this);
        // Returning false leaves the SearchView's own close handling in place after the view is
        // hidden.
        searchView.setOnCloseListener(() -> {
            searchView.setVisibility(View.GONE);
            return false;
        });

        return root;
    }

    /**
     * Walks the view tree depth-first. Each TextView, including subclasses such as EditText, gets
     * black text; each ViewGroup is searched child by child; other views and null are skipped.
     */
    public final void setTextColorRecursive(View v) {
        if (v != null) {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(Color.BLACK);
            } else if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    setTextColorRecursive(vg.getChildAt(i));
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull final View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        Toolbar toolbar = root.findViewById(R.id.toolbar);

        toolbar.setTitle("");

        // Clearing first keeps repeated calls from stacking duplicate menu items when the share
        // menu is inflated.
        toolbar.getMenu().clear();

        toolbar.inflateMenu(R.menu.share_contacts_menu);

        spinner = new Spinner(getContext());
        toolbar.addView(spinner);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.getMenu();

        if (spinner != null) {
            spinner.getBackground().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);

            // Labels run all, favourites, grouped, so spinner positions 0, 1 and 2 follow that
            // order.
            int tabItemRes[] = new int[]{
                    R.string.drawer_contacts_tab_all,
                    R.string.drawer_contacts_tab_favorites,
                    R.string.drawer_contacts_tab_grouped,
            };
            String labels[] = {
                    LocaleHelper.resources.getString(tabItemRes[0]),
                    LocaleHelper.resources.getString(tabItemRes[1]),
                    LocaleHelper.resources.getString(tabItemRes[2]),
            };
            spinner.setAdapter(new LabelAdapter(this, labels));

            // Grouped takes precedence over favourites: with both settings on, position 2 is
            // selected; with neither on, position 0.
            int spinnerSelectedItem = 0;
            if (SettingsHolder.getGlobalInstance().isShowGroupedContacts()) {
                spinnerSelectedItem = 2;
            } else {
                if (SettingsHolder.getGlobalInstance().isShowFavoriteContacts()) {
                    spinnerSelectedItem = 1;
                }
            }

            spinner.setSelection(spinnerSelectedItem, false);
            // The selection is set without animation, and the listener is attached only on a later
            // pass of the spinner's message queue, so the initial setSelection is in place before
            // ContactItemSelectionListener starts listening.
            spinner.post(() -> spinner.setOnItemSelectedListener(new ContactItemSelectionListener(this)));
        }
    }

    @Override
    public void onContactClick(View view, Contact contact) {
    }

    @Override
    public void showContacts(@NotNull List<Contact> contacts) {
        viewStatePresenter.showContacts(contacts);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The query is always stored. It loads now only if the account is known; otherwise the first
     * load started by onAccountLoaded picks it up.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        presenter.query = query;
        if (presenter.account != null) {
            presenter.loadContacts();
        }
        return true;
    }

    /**
     * Search toggles the search view's visibility and iconified state. Done acts only while the
     * fragment is added and at least one contact is selected: it dismisses first, then passes
     * true, the account id and the selection to the listener. A null or empty selection leaves the
     * fragment open. Other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                if (searchView.getVisibility() == View.VISIBLE) {
                    searchView.setIconified(true);
                    searchView.setVisibility(View.GONE);
                } else {
                    searchView.setIconified(false);
                    searchView.setVisibility(View.VISIBLE);
                }

                return true;

            case R.id.done:
                if (isAdded()) {
                    Bundle arguments = getArguments();
                    String accountId = arguments.getString("account_id");
                    List<String> selectedContacts = viewStatePresenter.tab.getSelectedContacts();
                    if (selectedContacts != null && !selectedContacts.isEmpty()) {
                        dismiss();
                        boolean hasSelectedContacts = !selectedContacts.isEmpty();
                        if (listener != null) {
                            listener.onResult(hasSelectedContacts, accountId, selectedContacts);
                        }
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onContactSelected(@NotNull Contact contact) {
        // do nothing here
    }

    /**
     * Errors appear as a long toast showing the throwable's localized message.
     */
    @Override
    public void showError(@NonNull Throwable e) {
        Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress(boolean progress) {
    }

    @Override
    public void showConversation(@NonNull ChatConversation conversation) {

    }

    /**
     * Toolbar clicks go through the same handling as options menu items.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    public String getPresenterName() {
        return SelectContactPresenter.class.getSimpleName();
    }
}
