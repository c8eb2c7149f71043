/*
 * Bound service that hands the system a StubAccountAuthenticator's binder; Android calls onCreate
 * before onBind, so authenticator is set when onBind reads it.
 */
package com.tordevia.swiss.securium.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.StubAccountAuthenticator;

public class AccountAuthenticatorService extends Service {
    public StubAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new StubAccountAuthenticator(this);
    }
}
