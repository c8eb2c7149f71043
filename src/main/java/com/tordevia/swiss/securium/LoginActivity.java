package com.tordevia.swiss.securium;

import android.os.Bundle;

import com.tordevia.swiss.securium.fragments.login.LoginFragment;

import app.xmpp.service.ChatService;

/**
 * The login screen: hosts LoginFragment. Opened with ACTION_LOGIN_DEFAULT, ACTION_UNAUTHORIZED or
 * ACTION_MAX_ATTEMPTS; the extra "addAccount" adds one more account instead of the first one.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no lock screen over the login screen
        lockEnabled = false;
        setContentView(R.layout.activity_login_container);

        // after recreation the fragment manager restores the fragment
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A missing extra means the first account is being added.
            arguments.putBoolean("addAccount", getIntent().getBooleanExtra("addAccount", false));
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "LoginFragment")
                    .commit();
        }
    }

    /** The login screen is where these events lead; it does not open itself again. */
    @Override
    public void handleLoginEvent(ChatService.LoginResult event) {
    }

    @Override
    public void onXmppReady() {
    }
}
