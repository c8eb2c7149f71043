/*
 * Receives share intents and, when there is a current account, adds a ShareFragment to
 * fragmentChat with the shared text. The custom type "text/securium-otp" is shared as OTP and any
 * other "text/" type as plain TEXT; other types only show a toast. Without a current account it
 * shows a login error, starts the default login action and finishes. The up arrow also finishes
 * the activity.
 */
package com.tordevia.swiss.securium;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import app.presence.AccountManager2;
import app.contacts.select.ShareFragment;

import androidx.fragment.app.FragmentTransaction;
import m.navigation.ActivityNavigator;

public class ShareActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ButterKnife.bind(this);

        // Logged in here means only that a current account exists; its id is not checked.
        boolean loggedin = AccountManager2.getInstance().getCurrentAccount() != null;

        if (loggedin)
        {
            // After recreation the fragment manager restores the ShareFragment, so none is added.
            if(savedInstanceState == null) {

                Intent shareIntent = getIntent();
                String type = shareIntent.getType();

                // The exact custom type is checked first, because it also starts with "text/" and
                // would otherwise be shared as plain TEXT. equals on the literal also handles a
                // null type.
                if("text/securium-otp".equals(type)) {

                    ShareFragment fragment = new ShareFragment();
                    String otpTextData = shareIntent.getStringExtra(Intent.EXTRA_TEXT);
                    fragment.share(ShareFragment.ShareType.OTP, otpTextData);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.fragmentChat, fragment, "contacts_fragment");
                    transaction.commit();
                }
                else {
                    // resolveType uses the explicit type, or otherwise the type of the intent's
                    // data URI. A missing EXTRA_TEXT passes null on to share.
                    String mimeType = shareIntent.resolveType(this);
                    if (mimeType != null && mimeType.startsWith("text/")) {
                        String shareTextData = shareIntent.getStringExtra(Intent.EXTRA_TEXT);

                        ShareFragment fragment = new ShareFragment();
                        fragment.share(ShareFragment.ShareType.TEXT, shareTextData);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.fragmentChat, fragment, "contacts_fragment");
                        transaction.commit();

                    } else {
                        Toast.makeText(this, "Unsupported MIME type: " + shareIntent.getType(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {
            Toast.makeText(this, R.string.buzz_login_error, Toast.LENGTH_LONG).show();
            ActivityNavigator.startAction(this, "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT", false);
            finish();
        }

    }
    @Override
    public void onXmppReady() {

    }
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up button, and finishing returns to the app that shared.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
