/*
 * Shows the conversation history list with search, a toggle between two list modes, an empty-state
 * hint and a button tied to call state. HistoryPresenter is placed into the presenter field by
 * HistoryFragmentBinder. It queries the database and answers through the HistoryMvpView methods,
 * which draw the results into the recycler view of a HistoryListDelegate. Search text goes into
 * presenter.searchQuery and the toggle flips presenter.showAll; either one reloads only once the
 * presenter holds an account. Views are looked up in onCreateView, and the toolbar, menu and hint
 * are set up in onViewCreated, so the other callbacks assume both have run.
 */
package app.ui.history;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chat.viewholder.ConversationAdapter;
import app.alerts.SnackbarUtils;
import app.messenger.client.core.alerts.ToolbarConfigurable;
import app.messenger.client.core.list.delegate.HistoryListDelegate;
import app.messenger.client.core.list.delegate.ListDelegate;
import d.a.a.a.s0.LocaleHelper;
import chat.message.model.ChatConversation;
import app.presence.ActiveIdTracker;
import app.presence.CallManager;
import d.a.a.a.account.state.FetchState;
import app.settings2.SettingsHolder;
import app.base.BaseFragment;
import app.alerts.SnackbarHolder;
import app.messenger.core.common.ui.members.ViewContactsFragment;
import app.messenger.client.core.ui.main.MainHost;
import app.messenger.core.common.ui.profile.UserProfileFragment;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.fragments.invite.send.InviteSendFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.concurrent.TimeoutException;

import m.a0.l_2;

public class HistoryFragment extends BaseFragment implements HistoryMvpView, SnackbarHolder, ToolbarConfigurable, SearchView.OnQueryTextListener {
    /**
     * Shown or slid away by showGotoCallButton; its click handler is set in onCreateView.
     */
    public Button primaryButton;


    /**
     * Not created here: the PresenterFieldBinder in HistoryFragmentBinder assigns it.
     */
    public HistoryPresenter presenter;
    public Button toggleButton;
    public View rootView;
    public View emptyView;
    /**
     * Built once in onViewCreated and kept across view recreation; showHistory shows it when the
     * list is empty and no search is active.
     */
    public CharSequence linkText;
    public TextView linkView;
    /**
     * Stored by setSnackbar and returned by getSnackbar for the SnackbarHolder contract.
     */
    public Snackbar snackbar;

    /**
     * Typed as ListDelegate, but every use casts it to HistoryListDelegate, so it must hold one;
     * it stays null until onCreateView.
     */
    public ListDelegate listDelegate;

    /**
     * The label follows presenter.showAll, so it must run after each change of that flag, as the
     * toggle's click listener does.
     */
    public final void updateToggleText() {
        if (presenter.showAll) {
            toggleButton.setText(R.string.button_show_conversations);
        } else {
            toggleButton.setText(R.string.button_show_history);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);
        primaryButton = rootView.findViewById(R.id.primary_button);
        toggleButton = rootView.findViewById(R.id.toggle_button);
        linkView = rootView.findViewById(R.id.link_view);

        // The delegate is set up against recycler_view inside the new root view, and its item
        // click listener is assigned before bind() is called.
        listDelegate = new HistoryListDelegate();
        ((HistoryListDelegate) listDelegate).init(getContext(), this, rootView, R.id.recycler_view);
        HistoryListDelegate historyListDelegate = (HistoryListDelegate) listDelegate;
        historyListDelegate.itemClickListener = conversation -> {
            // Null items are ignored. Otherwise the item becomes the delegate's selection, which
            // onContextItemSelected later reads for deletion, before it is passed to l_2.a.
            if (conversation == null) return;
            ((HistoryListDelegate) listDelegate).select(conversation);
            l_2.a((AppCompatActivity) getActivity(), conversation);
        };
        historyListDelegate.bind();
        primaryButton.setOnClickListener(v -> {
            // l_2.m() runs on every click. On tablets each of the three screens found by tag is
            // then closed, and a tag with no fragment gives null and is skipped.
            l_2.m();
            if (requireContext().getResources().getBoolean(R.bool.isTablet)) {
                UserProfileFragment details =
                        (UserProfileFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("user_profile_fragment");
                if (details != null) details.closeScreen();
                ViewContactsFragment contacts =
                        ((ViewContactsFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("view_contacts_fragment"));
                if (contacts != null) contacts.closeScreen();
                InviteSendFragment invite =
                        (InviteSendFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("invite_login_fragment");
                if (invite != null) invite.closeScreen();
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the lock item is handled; returning false for any other item leaves it to other
        // handlers, as Android's menu dispatch expects.
        if (item.getItemId() != R.id.menu_context_lock) return false;
        SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) getActivity());
        return true;
    }

    @Override
    public void setSearchQuery(String query) {
        // The query is kept even without an account, so the first reload in onAccountLoaded
        // already uses it.
        presenter.searchQuery = query;
        if (presenter.account != null) presenter.reloadHistory();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // TextUtils.isEmpty treats null and empty alike, so clearing the field hides the toggle;
        // every change, clearing included, reloads the list.
        if (TextUtils.isEmpty(newText)) toggleButton.setVisibility(View.GONE);
        else toggleButton.setVisibility(View.VISIBLE);
        setSearchQuery(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; the query was already
        // applied on each change.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SnackbarUtils.Companion.dismissSnackbar(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The tracked ids are cleared only when this fragment becomes visible and its parent
        // exists and is visible too; with no parent nothing happens.
        if (!hidden) {
            Fragment parent = getParentFragment();
            if (parent != null && !parent.isHidden()) {
                ActiveIdTracker.getInstance().clearAll();
            }
        }
    }

    @Override
    public void updateNameCache() {
        // Does nothing until showHistory has created the adapter with the first non-empty list.
        ConversationAdapter adapter = ((HistoryListDelegate) listDelegate).adapter;
        if (adapter != null) {
            int count = adapter.b();
            adapter.a_4.b(0, count);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.context_menu_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Returning false while not visible to the user lets Android offer the item to other
        // fragments.
        if (!getUserVisibleHint()) {
            return false;
        }

        if (item.getItemId() != R.id.menu_context_delete) {
            return false;
        }
        ChatConversation conversation = ((HistoryListDelegate) listDelegate).selectedConversation;
        // With no selection the item is still consumed, but no dialog is shown.
        if (conversation == null) return true;
        // The dialog needs a host for getString and getActivity, so it is only shown while
        // attached.
        if (isAdded()) {
            l_2.c((AppCompatActivity) getActivity(),
                    getString(R.string.warning), getString(R.string.alert_delete_message),
                    getString(R.string.button_delete), (dialogInterface, i) -> {
                        // Only the positive button acts. On tablets the main pane is reset first;
                        // then the contact is stored in CallManager.callRecord before
                        // presenter.sendMessage removes the conversation.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            if (requireContext().getResources().getBoolean(R.bool.isTablet))
                                presenter.openMain(requireActivity());
                            CallManager.INSTANCE.callRecord = conversation.contact;
                            presenter.sendMessage(conversation);

                        }
                    });
        }
        return true;
    }

    @Override
    public Snackbar getSnackbar() {
        return snackbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a master password and the global int setting below 2, the setting is raised to 2 so
        // later resumes skip this block. Fingerprint use is then switched on, and the logout
        // interval becomes 10 * 60 * 1000 = 600000 ms, that is ten minutes.
        if (SecurityPrefs.hasMasterPassword(requireContext()) && SettingsHolder.getGlobalInstance().getIntSetting() < 2) {
            SettingsHolder.getGlobalInstance().setIntSetting(2);
            SecurityPrefs.setUseFingerprint(requireContext(), true);
            SecurityPrefs.setLogoutInterval(requireContext(), 10 * 60 * 1000L);
        }
    }

    @Override
    public void setupSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // Returning true overrides SearchView's default close behaviour, so the field is not
        // cleared by it; only the toggle is hidden.
        searchView.setOnCloseListener(() -> {
            toggleButton.setVisibility(View.GONE);
            return true;
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar belongs to the activity, so its title, icon and menu are set again each time
        // this view is created.
        getToolbar().setTitle(R.string.title_history);
        getToolbar().setNavigationIcon(R.drawable.ic_contacts);
        getToolbar().setNavigationOnClickListener(view1 -> {
            FragmentActivity activity = getActivity();
            // The drawer is toggled only when the host implements MainHost; other hosts ignore the
            // click.
            if (activity instanceof MainHost) {
                ((MainHost) activity).toggleDrawer();
            }
        });
        // configureToolbar must come first, because it inflates the menu in which setupSearchMenu
        // looks for menu_search.
        configureToolbar(getToolbar());
        setupSearchMenu(getToolbar().getMenu());
        FragmentActivity activity = getActivity();
        if (linkView != null) {
            // Built only once per fragment instance, since linkText is a field; a recreated view
            // reuses the same text and spans.
            if (linkText == null) {
                // Hint for the empty history: the second part is a colored link
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String tap_link1 = LocaleHelper.resources.getString(R.string.tap_link1);
                String tap_link2 = LocaleHelper.resources.getString(R.string.tap_link2);
                spannableStringBuilder.append(tap_link1).append(tap_link2);

                // Both spans cover only the second string. If tap_link1 has 10 chars and tap_link2
                // has 5, they run from 10 to 15, and text added at either edge is not included.
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(linkView.getContext(), R.color.colorAccent)),
                        tap_link1.length(), spannableStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The click span keeps the activity known at first build and later casts it to
                // MainActivity.
                spannableStringBuilder.setSpan(new SettingsLinkSpan(this, activity),
                        tap_link1.length(), spannableStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkText = spannableStringBuilder;
            }
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        updateToggleText();
        // The flag is flipped even without an account, so the first reload uses the chosen mode.
        toggleButton.setOnClickListener(v -> {
            presenter.showAll = !presenter.showAll;
            if (presenter.account != null) {
                presenter.reloadHistory();
            }
            updateToggleText();
        });
    }

    @Override
    public void configureToolbar(Toolbar toolbar) {
        // Clearing first keeps a repeated call from adding the history menu twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.history);
    }

    @Override
    public void showHistory(List<ChatConversation> data) {
        View recyclerView = ((HistoryListDelegate) listDelegate).recyclerView;
        // An empty list hides the recycler view and shows the empty view. A search that matches
        // nothing shows nothing_found, while an empty history with no query shows linkText.
        if (data.isEmpty()) {
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(presenter.searchQuery)) {
                linkView.setText(R.string.nothing_found);
            } else {
                linkView.setText(linkText);
            }
        } else {
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            ListDelegate delegate = listDelegate;
            getActivity();
            HistoryListDelegate historyListDelegate = (HistoryListDelegate) delegate;
            ConversationAdapter adapter = historyListDelegate.adapter;
            // The adapter is created with the first data, later only its items are replaced
            if (adapter == null) {
                historyListDelegate.adapter = new ConversationAdapter(historyListDelegate.context);
                historyListDelegate.recyclerView.setAdapter(historyListDelegate.adapter, false);
                // Clicks and long clicks are routed to the delegate's onItemClick and
                // onItemLongClick, and ItemCallbacks is attached; the list is set only after all
                // this wiring.
                d.r.a.b.c clickAdapter = historyListDelegate.adapter;
                if (clickAdapter != null) {
                    clickAdapter.f_3 = (d.r.a.b.c.c_2<ChatConversation>) item -> historyListDelegate.onItemClick(item);
                }
                d.r.a.b.c longClickAdapter = historyListDelegate.adapter;
                if (longClickAdapter != null) {
                    longClickAdapter.g = (d.r.a.b.c.f<ChatConversation>) (item, extra) -> historyListDelegate.onItemLongClick(item, extra);
                }
                historyListDelegate.adapter.j = historyListDelegate.new ItemCallbacks(null);
                historyListDelegate.adapter.a(data);
            } else {
                adapter.a(data);
            }
        }

        // Same visibility check as onHiddenChanged: tracked ids are cleared after each list update
        // while the parent is shown.
        Fragment parent = getParentFragment();
        if (parent != null && !parent.isHidden()) {
            ActiveIdTracker.getInstance().clearAll();
        }
    }



    @Override
    public void showFetchingState(FetchState fetchingHistoryState) {
        // Only FETCHING shows the snackbar over the list; every other state dismisses it. Before
        // onCreateView the delegate is null and the call is ignored.
        final boolean state = fetchingHistoryState == FetchState.FETCHING;
        if (listDelegate != null) {
            if (state) {
                SnackbarUtils.Companion.showSnackbar(this, ((HistoryListDelegate) listDelegate).recyclerView, R.string.text_fetching_history);
            } else {
                SnackbarUtils.Companion.dismissSnackbar(this);
            }
        }
    }

    @Override
    public void showGotoCallButton(boolean enabled) {
        if (enabled) {
            // Resetting the translation undoes an earlier slide-out.
            primaryButton.setVisibility(View.VISIBLE);
            primaryButton.setTranslationY(0);
        } else {
            // Hiding an already gone button does nothing. Otherwise the button slides up by its
            // own height (for example, 120 px moves to translationY -120) and becomes GONE when
            // the animation ends.
            if (primaryButton.getVisibility() == View.GONE) return;
            primaryButton.animate()
                    .translationY(-primaryButton.getHeight())
                    .setListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            primaryButton.setVisibility(View.GONE);
                        }

                        public void onAnimationCancel(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    @Override
    public void showError(Throwable error) {
        // Timeouts get a fixed text; other errors show their localized message.
        if (error instanceof TimeoutException) {
            Toast.makeText(getContext(), "Request timeout", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /** The host activity's toolbar, which the tabs share. */
    public Toolbar getToolbar() {
        return requireActivity().findViewById(R.id.toolbar);
    }
}
