/*
 * Tracks one contact, picked by account id and jid, and reacts to SmpMessage updates from
 * AvatarFetcher.INSTANCE. `c()` registers it as a listener and at once applies the fetcher's state
 * for its key; `a()` removes the listener again. Each incoming message passes through applyState,
 * which drops messages for other contacts and turns the action into close or blockUi calls on
 * `e_3`. `refresh` and `saveContact` forward requests to the same fetcher.
 */
package app.ui.contact.detail;

import android.text.TextUtils;

import com.tordevia.swiss.securium.R;

import app.crypto.state.AvatarFetcher;
import app.crypto.state.SmpListener;
import app.crypto.state.SmpMessage;
import app.crypto.state.StatusEvent;
import app.base.BasePresenter;
import d.a.a.a.s0.LocaleHelper;

public class ContactPresenter extends BasePresenter<ContactView> implements SmpListener {

    public String accountId;
    public String jid;

    public ContactPresenter(String accountId, String jid) {
        this.accountId = accountId;
        this.jid = jid;
    }

    @Override
    public void a() {
        AvatarFetcher.INSTANCE.removeListener(this);
    }

    @Override
    public void onStatusEvent(String accountId, String contact, StatusEvent status) {
    }

    @Override
    public void onSmpMessage(String accountId, String contact, SmpMessage message) {
        applyState(accountId, contact, message);
    }

    public final void applyState(String accountId, String contact, SmpMessage message) {
        // TextUtils.equals treats two nulls as equal, so a null id matches a message whose id is
        // also null.
        if (TextUtils.equals(this.accountId, accountId) && TextUtils.equals(this.jid, contact)) {
            // states are matched by their position in the enum
            switch (message.getAction().ordinal()) {
                // Ordinals 0 and 1 both close; 2 unblocks, 3 blocks, and any other ordinal changes
                // nothing.
                case 0:
                case 1:
                    e_3.close();
                    break;
                case 2:
                    e_3.blockUi(false);
                    break;
                case 3:
                    e_3.blockUi(true);
                    break;
            }

        }
    }

    @Override
    public void c() {
        AvatarFetcher.INSTANCE.addListener(this);
        SmpMessage state = AvatarFetcher.INSTANCE.getState(AvatarFetcher.INSTANCE.keyOf(accountId, jid));
        applyState(accountId, jid, state);
    }

    public void refresh() {
        AvatarFetcher.INSTANCE.fetch(accountId, jid);
    }

    public void saveContact(String globalName, String contactName) {
        // Only globalName is checked: null or empty gives a localized error and no save, while
        // contactName goes on unchecked and reaches saveName before globalName.
        if (TextUtils.isEmpty(globalName)) {
            String res = LocaleHelper.resources.getString(R.string.contact_name_is_empty);
            e_3.showError(new RuntimeException(res));
        } else {
            AvatarFetcher.INSTANCE.saveName(accountId, jid, contactName, globalName);
        }
    }

}
