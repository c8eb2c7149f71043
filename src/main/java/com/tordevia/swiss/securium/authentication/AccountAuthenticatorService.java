package com.tordevia.swiss.securium.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.client.shared.core.auth.AccountAuthenticator;

public class AccountAuthenticatorService extends Service {
    public AccountAuthenticator authenticator;

    /**
     * onCreate runs before onBind, so authenticator is already set here.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }
}
