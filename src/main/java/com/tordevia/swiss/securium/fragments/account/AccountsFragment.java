/*
 * Shows the user's accounts in a list, opens the login screen to add one, and deletes an account
 * after confirmation. The fragment is the LoginView for an AccountsPresenter: showAccounts,
 * showProgress and showError feed the list, and the delete action calls back into the presenter.
 * onCreateView must run before these callbacks, because it binds listView. The adapter is built on
 * the first showAccounts and reused after that.
 */
package com.tordevia.swiss.securium.fragments.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.fragments.login.LoginFragment;
import com.tordevia.swiss.securium.model.room.Account;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.chat.viewholder.AccountListAdapter;
import app.alerts.ContextMenuHelper;
import app.presence.AccountManager2;
import app.presence.CallManager;
import d.a.a.a.account.state.AccountOperation;
import app.accounts.login.AccountsPresenter;
import app.accounts.login.LoginView;
import app.ui.fragments.ConfirmDialogFragment;
import app.ui.fragments.ToolbarFragment;
import app.login2.LoginError;
import m.a0.l_2;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.List;

public class AccountsFragment extends ToolbarFragment implements LoginView {

    @BindView(R.id.list)
    public RecyclerView listView;

    public AccountListAdapter adapter;
    public AccountsPresenter presenter;

    /**
     * The result of AccountManager2.getInstance() is discarded. The new presenter is kept in the
     * field, where the delete confirmation reaches it.
     */
    public AccountsPresenter createPresenter() {
        AccountManager2.getInstance();
        presenter = new AccountsPresenter();

        return presenter;
    }

    public String getPresenterName() {
        return AccountsPresenter.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        // Fills listView. Without this, the setup below and the later callbacks would use a null
        // list.
        ButterKnife.bind(this, view);

        ((FloatingActionButton) view.findViewById(R.id.add_account)).setOnClickListener(view1 -> {
            // Ignores clicks when the fragment is not attached to its activity.
            if (AccountsFragment.this.isAdded()) {
                Fragment loginFragment = new LoginFragment();
                Bundle extra = new Bundle();
                extra.putBoolean("addAccount", true);
                loginFragment.setArguments(extra);

                // The login screen replaces this one in R.id.container and goes on the back stack,
                // so Back returns to the account list.
                FragmentTransaction transaction = AccountsFragment.this.getFragmentManager().beginTransaction();
                transaction.replace(R.id.container, loginFragment, null);
                transaction.addToBackStack((String) null);
                transaction.commit();
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        // Turns off change animations, so the whole-list refreshes from showProgress redraw rows
        // without a crossfade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        { // super.onDismiss checks the flag (mViewDestroyed) itself
            super.onDismiss(dialog);
        }
    }

    @Override
    public void showAccounts(List<Account> accounts) {
        // The first call creates the adapter and its click handler. Later calls only swap in the
        // new list.
        if (adapter == null) {
            adapter = new AccountListAdapter(accounts);
            adapter.onItemClick = (v, account, position) -> {
                ContextMenuHelper.PopupHelper.showAnchoredMenu((AppCompatActivity) getActivity(), v, R.menu.context_menu_account,
                        (anchored, which) -> {
                            // Only the first menu entry, at index 0, has an action. It asks for
                            // confirmation before deleting, and any other index does nothing.
                            switch (which) {
                                case 0:
                                    final AppCompatActivity activity = (AppCompatActivity) getActivity();
                                    ConfirmDialogFragment.show(activity.getSupportFragmentManager(), "TwoButtonDialog", null, activity.getString(R.string.are_you_sure),
                                            activity.getString(R.string.text_message_delete), activity.getString(R.string.cancel),
                                            (dialog, w) -> {
                                                // The account is deleted only on the positive
                                                // button, with the network available and no call in
                                                // progress. Otherwise l_2.c runs when offline, or
                                                // l_2.b shows the call error string, and the account
                                                // stays.
                                                if (w == DialogInterface.BUTTON_POSITIVE) {
                                                    AppCompatActivity activity1 = (AppCompatActivity) getActivity();
                                                    boolean networkAvailable = l_2.b(activity1);
                                                    if (!networkAvailable) {
                                                        l_2.c(activity1);
                                                    } else if (CallManager.INSTANCE.hasCall()) {
                                                        l_2.b(activity1, null, activity1.getString(R.string.mute_notification_call_error), null, null);
                                                    } else {
                                                        presenter.deleteAccount(account);
                                                    }
                                                }
                                            }, true);
                                    break;
                            }

                            return null;
                        });
                return null;
            };
            listView.setAdapter(adapter);
        } else {
            // The adapter field outlives the view. When onCreateView binds a new RecyclerView, it
            // is reattached here.
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }

            // Replaces the whole list and redraws every row, with no diffing.
            adapter.accounts = accounts;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress(AccountOperation operation, String jid) {
        // Before the first showAccounts the adapter is null, and the progress update is dropped.
        if (adapter != null) {
            // Records the jid being worked on, then redraws all rows, so both the previously
            // marked row and the new one update.
            adapter.selectedJid = jid;
            int count = adapter.getItemCount();
            adapter.notifyItemRangeChanged(0, count);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        Toast.makeText(getActivity(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoginSuccess() {
    }

    @Override
    public void showLoginError(Account account, LoginError error) {
    }
}
