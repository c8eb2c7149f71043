package com.tordevia.swiss.securium;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevia.swiss.securium.model.room.Account;

import app.presence.AccountManager2;
import m.a0.l_2;

/**
 * The launcher: a splash screen until the database is open (the lock screen asks for the security
 * code first where one is set), then the home screen for a logged-in user, or the login screen.
 */
public class InitialActivity extends BaseActivity {

    public boolean routed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!routed) {
            setContentView(R.layout.activity_initial);
        }
    }

    /** The database is open, so the current account has been restored from it. */
    @Override
    public void onXmppReady() {
        // Routes only once, even if the ready event arrives again.
        if (routed) {
            return;
        }
        routed = true;
        Account account = AccountManager2.getInstance().getCurrentAccount();
        if (account != null && !TextUtils.isEmpty(account.accountId)) {
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task keeps Back from returning to the splash screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            l_2.a(this, "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT", false);
        }
        // Finished on both paths, so the splash never stays under the next screen.
        finish();
    }
}
