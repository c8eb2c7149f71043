/*
 * Drives the invite screen as a user would: alice is made the current account, the home screen is
 * launched, and "Invite a user" is chosen in its drawer, which hides the main fragment under the
 * invite fragment. One test gives the account a token, enters an address padded with spaces and
 * checks what the portal server records. The others check that choosing the entry again keeps the
 * same fragment, and that a malformed address only shows an error dialog. After each test the
 * app's service is stopped.
 */
package com.tordevia.swiss.securium.fragments.invite.send;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordevia.swiss.securium.HomeScreenTest;
import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.fragments.main.MainFragment;
import com.tordevia.swiss.securium.model.room.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.jingle.session.Jid;
import app.presence.AccountManager2;
import backend.PortalServer;

/**
 * The invite screen, opened from the home screen's drawer, as the user fills it in: a good address is
 * sent to the invite portal (the loopback stand-in PortalServer) with the account's token, a wrong one
 * is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class InviteSendFragmentTest {

    /**
     * Opening the home screen starts the app's service; stopping it keeps one test from running
     * into the next.
     */
    @After
    public void stopService() {
        TestApp.stopService();
    }

    /** The drawer's "Invite a user" on the home screen that the launcher opens. */
    private InviteSendFragment openInvite() throws Exception {
        // The account must be current before the home screen launches, so that the drawer belongs
        // to it.
        Account alice = new Account(Jid.parse("alice@test.messaging.example"), "alice-secret", "test", "alice");
        offMain(() -> {
            AccountManager2.getInstance().applyAccount(alice);
            return null;
        });
        MainActivity main = HomeScreenTest.launchHome().get();
        MainFragment home = HomeScreenTest.mainFragment(main);
        // The drawer item is found by its visible label; idling the looper lets the fragment
        // transaction commit before the checks.
        HomeScreenTest.find(home.drawerController.getSlider(), main.getString(R.string.invite_user)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("the tabs are hidden under it", home.isHidden());
        // The tag is how both openInvite and the re-selection test find the one invite fragment.
        return (InviteSendFragment) main.getSupportFragmentManager().findFragmentByTag("invite_login_fragment");
    }

    @Test
    public void goodAddressIsRecordedByThePortal() throws Exception {
        // A fresh portal for this test only; the finally block stops it even when an assertion
        // fails.
        PortalServer services = TestApp.startPortal();
        try {
            InviteSendFragment invite = openInvite();
            MainActivity main = (MainActivity) invite.requireActivity();
            // the session a login left: a valid token for the account
            Account alice = AccountManager2.getInstance().getCurrentAccount();
            // Without a token the request could not carry the Bearer header checked below.
            TestApp.giveToken(alice);

            ((EditText) invite.getView().findViewById(R.id.email)).setText(" carol@example.org ");
            invite.getView().findViewById(R.id.btn_invite).performClick();

            // Sending runs in the background, so the test waits until exactly one invite has been
            // recorded.
            TestApp.waitFor(() -> services.invites.size() == 1);
            org.json.JSONObject sent = new org.json.JSONObject(services.invites.get(0));
            assertEquals("carol@example.org", sent.getString("email"));
            // The expiry must look like 2024-01-31T09:05Z: minutes, no seconds, in UTC.
            assertTrue(sent.getString("expire").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ"));
            // The portal records each request as method, path and the Authorization value, so this
            // checks both the endpoint and the token.
            assertEquals("POST /console/invite/send Bearer " + TestApp.TOKEN, services.requests.get(0));
            TestApp.waitFor(() -> main.getString(R.string.invite_sent_toast, "carol@example.org")
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // After a successful send the invite screen closes and the tabs are shown again.
            assertFalse("the screen closed onto the tabs", HomeScreenTest.mainFragment(main).isHidden());
        } finally {
            services.stop();
        }
    }

    @Test
    public void choosingInviteAgainKeepsItsOneScreen() throws Exception {
        InviteSendFragment invite = openInvite();
        MainActivity main = (MainActivity) invite.requireActivity();

        HomeScreenTest.find(HomeScreenTest.mainFragment(main).drawerController.getSlider(), main.getString(R.string.invite_user)).performClick();
        ShadowLooper.idleMainLooper();

        // Choosing the entry a second time must not add another invite fragment under the same
        // tag.
        assertSame(invite, main.getSupportFragmentManager().findFragmentByTag("invite_login_fragment"));
    }

    @Test
    public void badAddressShowsItsError() throws Exception {
        InviteSendFragment invite = openInvite();

        EditText email = invite.getView().findViewById(R.id.email);
        email.setText("  not-an-address ");
        Button send = invite.getView().findViewById(R.id.btn_invite);
        send.performClick();
        // The address is rejected on the main thread at once, and the dialog appears after the
        // looper runs.
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(invite.getString(R.string.msg_wrong_email_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The button stays enabled because nothing was sent and there is no request to wait for.
        assertTrue("nothing is sending", send.isEnabled());
    }
}
