/*
 * Starts the app as a fresh install would. It binds the service the way the system does, launches
 * InitialActivity from a launcher intent, follows the activity that one starts, and checks that
 * LoginActivity comes up holding a LoginFragment. The service is stopped after each test so it
 * does not carry over into the next.
 */
package com.tordevia.swiss.securium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.fragments.login.LoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** A fresh install starts from the launcher, through SecuriumApplication, to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void stopService() {
        TestApp.stopService();
    }

    @Test
    public void freshInstallOpensTheLoginScreen() throws Exception {
        StartApp.bindServiceAsAndroidDoes();
        Activity launcher = Robolectric.buildActivity(InitialActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Idling runs the launcher's queued work, which is what starts the next activity.
        ShadowLooper.idleMainLooper();
        // With no application set in Config, Robolectric builds the application class named in the
        // manifest.
        assertTrue(launcher.getApplication() instanceof SecuriumApplication);

        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // LoginActivity is built from the intent the launcher sent, as the system would build it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        LoginFragment fragment = null;
        // Scans the attached fragments for the login fragment instead of looking it up by tag or
        // id.
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginFragment) {
                fragment = (LoginFragment) f;
            }
        }
        assertNotNull(fragment);
        assertNotNull(login.findViewById(R.id.product_id));
    }
}
