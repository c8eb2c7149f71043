/*
 * Validates the form fields, the JID shape and connectivity in that order, stopping at the first
 * failure, then hands off to a subclass's doLogin. It also publishes whether any saved accounts
 * exist, and after a successful login it stores or clears the remembered credentials.
 */
package app.login2;

import android.text.TextUtils;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.xmpp.jid.InvalidJidException;

import app.base.BasePresenter;
import app.db.conversation.AccountRoomDao;
import app.settings2.SettingsHolder;
import app.jingle.session.Jid;
import util.android.ActivityNavigator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class LoginPresenter extends BasePresenter<LoginView> {
    public SettingsHolder preferences;

    public void login(String productId, String username, String password, boolean remeberMe) {

        // Set here before doLogin runs; saveCredentials dereferences it, so calling doLogin or
        // saveCredentials without a prior login would hit a null field.
        preferences = SettingsHolder.getGlobalInstance();

        view.clearErrors();

        if (TextUtils.isEmpty(productId)) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.EMPTY_PRODUCT_ID));
            return;
        }

        if (TextUtils.isEmpty(username)) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.EMPTY_USERNAME));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.EMPTY_PASSWORD));
            return;
        }

        //valida
        try {
            Jid.validate(username.contains("@") ? username : username + "@" + productId + ".messaging.example");
        } catch (InvalidJidException e) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.WRONG_PRODUCT_ID_OR_USERNAME));
            return;
        }

        //verifica connettività
        if (!ActivityNavigator.isNetworkAvailable()) {
            view.showLoginError(LoginError.fromType(LoginError.LoginErrorType.NO_INTERNET));
            return;
        }

        doLogin(productId, username, password, remeberMe);
    }

    /**
     * Called only after every check in login passes; implementations report progress, success and
     * errors through view.
     */
    public abstract void doLogin(String productId, String username, String password, boolean rememberMe);

    @Override
    public void c() {
        Disposable disposable = ((AccountRoomDao) AppDatabase.Companion.getAccountDao()).observeAccounts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> view.setHasSavedAccounts(list.size()>0), (e)-> view.showLoginError(LoginError.fromThrowable(e)));

        disposables.add(disposable);
    }

    public void saveCredentials(String productId, String username, boolean remeberMe) {
        // Each key is written and committed separately; when remeberMe is false the flag is stored
        // as false and both the product id and the username are cleared with null.
        if(remeberMe) {
            preferences.prefs.edit().putBoolean("REMEMBER_ME", true).commit();
            preferences.prefs.edit().putString("PRODUCT_ID", productId).commit();
            preferences.prefs.edit().putString("USERNAME", username).commit();
        }
        else {
            preferences.prefs.edit().putBoolean("REMEMBER_ME", false).commit();
            preferences.prefs.edit().putString("PRODUCT_ID", null).commit();
            preferences.prefs.edit().putString("USERNAME", null).commit();
        }
    }
}
