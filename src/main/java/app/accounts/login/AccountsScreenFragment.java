/*
 * Turns the account list into a login screen. Tapping an account either opens a verification
 * dialog or logs the saved account in, and the floating button opens a login form in add-account
 * mode. It supplies a LoginPresenter under its own tag and reacts to LoginView callbacks: progress
 * drives the dialog's message and dismissibility and the list's selected row, success navigates
 * away, and errors are toasted, with a wrong-password error reopening the dialog. The open dialog
 * is held only weakly in loginDialogRef, which several callbacks read and replace.
 */
package app.accounts.login;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.fragments.account.AccountsFragment;
import com.tordevia.swiss.securium.fragments.login.LoginFragment;
import com.tordevia.swiss.securium.model.room.Account;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.login2.LoginError;
import app.presence.AccountManager2;
import d.a.a.a.account.state.AccountOperation;
import app.verification.AccountVerificationHelper;
import com.afollestad.materialdialogs.MaterialDialog;

import m.a0.l_2;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccountsScreenFragment extends AccountsFragment implements LoginView, AccountVerificationHelper.Listener {


    @Override
    public AccountsPresenter createPresenter() {
        // The object returned is a LoginPresenter, which the casts in login and showAccounts rely
        // on.
        AccountManager2 accountManager = AccountManager2.getInstance();
        presenter = new LoginPresenter(accountManager);
        return presenter;
    }

    @Override
    public String getPresenterName() {
        // Matches the binder's getTag, so this screen's presenter is tagged apart from the one a
        // plain AccountsFragment would use.
        return LoginPresenter.class.getSimpleName();
    }

    /**
     * Weak, so the fragment does not keep the dialog alive; readers must handle both a null
     * reference and a cleared one.
     */
    public WeakReference<MaterialDialog> loginDialogRef;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar may be missing from the layout, hence the null check.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_container);
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.login_screen_title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        l_2.a(loginDialogRef);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // setClipToOutline exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setClipToOutline(true);
        }
        FloatingActionButton addBtn = (FloatingActionButton) view.findViewById(R.id.search_fab);
        if (addBtn != null) {
            addBtn.setOnClickListener(view1 -> {
                // isAdded stops clicks that arrive after the fragment has been detached from
                // starting a transaction.
                if (isAdded()) {
                    Fragment loginFragment = new LoginFragment();
                    Bundle args = new Bundle();
                    // The login form receives addAccount set to true as an argument.
                    args.putBoolean("addAccount", true);
                    loginFragment.setArguments(args);

                    // Replaces the whole activity container and adds the change to the back stack,
                    // so Back returns to this list.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.activity_container, loginFragment, null);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        return view;
    }

    @Override
    public void showAccounts(List<Account> accounts) {
        super.showAccounts(accounts);
        // The listener is set again on every list emission, after super.showAccounts, which this
        // code expects to leave the adapter ready.
        adapter.setClickListener((view, account, position) -> {
            AppCompatActivity activity = (AppCompatActivity) getActivity();

            // Accounts that need verification go through the dialog, whose callback reaches login
            // with a password; the others are activated from their saved data.
            if (AccountVerificationHelper.INSTANCE.isVerificationRequired(activity, account)) {
                loginDialogRef = AccountVerificationHelper.INSTANCE.showVerificationDialog(activity, account, this);
            } else {
                if (presenter instanceof LoginPresenter) {
                    ((LoginPresenter) presenter).loginSavedAccount(account);
                }
            }
            // Returns null because the listener type requires a return value.
            return null;
        });
    }

    @Override
    public void showLoginSuccess() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        l_2.a(baseActivity);
        // Navigates with a null target and null arguments.
        ui.navigation.ActivityNavigator.navigate((AppCompatActivity) baseActivity, (String) null, (Object[]) null);
    }

    @Override
    public void showError(Throwable e) {
        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showLoginError(Account account, LoginError loginError) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        l_2.a(baseActivity);
        Toast.makeText(baseActivity, loginError.getMessage(), Toast.LENGTH_LONG).show();

        // Only a wrong username or password error reopens the dialog, and only when no dialog is
        // still reachable, so a second one is never stacked on top.
        if (loginError.getType() == LoginError.LoginErrorType.WRONG_USERNAME_OR_PASSWORD) {
            MaterialDialog loginDialog = loginDialogRef != null ? loginDialogRef.get() : null;
            if (loginDialog == null) {
                loginDialogRef = AccountVerificationHelper.INSTANCE.showVerificationDialog(baseActivity, account, this);
            }
        }
    }

    /**
     * Called back by the verification dialog; the cast holds because createPresenter supplies a
     * LoginPresenter.
     */
    @Override
    public void login(Account account, String password) {
        ((LoginPresenter) presenter).login(account, password);
    }

    @Override
    public void onVerificationCancelled(Account account) {
    }

    @Override
    public void showProgress(AccountOperation progressState, String progressJid) {
        MaterialDialog loginDialog = loginDialogRef != null ? loginDialogRef.get() : null;
        if (loginDialog != null) {
            // A failed login keeps the dialog open but lets the user dismiss it, NONE closes it,
            // and any other state shows a wait message and blocks dismissal.
            if (progressState == AccountOperation.LOGGING_IN_ERROR) {
                AccountVerificationHelper.INSTANCE.setMessageRes(loginDialog, R.string.login_failed);
                AccountVerificationHelper.INSTANCE.setDismissible(loginDialog, true);
            } else if (progressState == AccountOperation.NONE) {
                loginDialog.dismiss();
            } else {
                AccountVerificationHelper.INSTANCE.setMessageRes(loginDialog, R.string.pleaseWait_ellipsis);
                AccountVerificationHelper.INSTANCE.setDismissible(loginDialog, false);
            }
        }
        if (adapter != null) {
            // The jid marks the busy row and null clears it; every item is rebound so a row marked
            // earlier loses its marker.
            adapter.setSelectedJid(progressJid);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

}
