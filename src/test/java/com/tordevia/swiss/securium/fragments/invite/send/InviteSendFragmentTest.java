package com.tordevia.swiss.securium.fragments.invite.send;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.ShareActivity;
import com.tordevia.swiss.securium.model.room.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.jingle.session.Jid;
import app.presence.AccountManager2;

/**
 * The invite screen as the user fills it in: a good address is sent to the invite portal (the
 * loopback stand-in TestServices) with the account's token, a wrong one is refused before anything
 * is sent.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
public class InviteSendFragmentTest {

    private InviteSendFragment openInvite() throws Exception {
        Account alice = new Account(Jid.parse("alice@test.messaging.example"), "alice-secret", "test", "alice");
        offMain(() -> {
            AccountManager2.getInstance().applyAccount(alice);
            return null;
        });
        com.tordevia.swiss.securium.StartApp.bindServiceAsAndroidDoes();
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "-")).setup().get();
        InviteSendFragment invite = InviteSendFragment.Companion.newInstance();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentChat, invite, "invite_login_fragment").commitNow();
        return invite;
    }

    @Test
    public void goodAddressIsRecordedByThePortal() throws Exception {
        com.tordevia.swiss.securium.TestServices services = new com.tordevia.swiss.securium.TestServices();
        try {
            InviteSendFragment invite = openInvite();
            // the session a login left: a valid token for the account
            Account alice = AccountManager2.getInstance().getCurrentAccount();
            com.tordevia.swiss.securium.TestServices.giveToken(alice);

            ((EditText) invite.getView().findViewById(R.id.email)).setText(" carol@example.org ");
            invite.getView().findViewById(R.id.btn_invite).performClick();

            com.tordevia.swiss.securium.TestApp.waitFor(() -> services.invites.size() == 1);
            org.json.JSONObject sent = new org.json.JSONObject(services.invites.get(0));
            assertEquals("carol@example.org", sent.getString("email"));
            assertTrue(sent.getString("expire").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\dZ"));
            assertEquals("POST /console/invite/send Bearer " + com.tordevia.swiss.securium.TestServices.TOKEN, services.requests.get(0));
            com.tordevia.swiss.securium.TestApp.waitFor(() -> invite.getString(R.string.invite_sent_toast, "carol@example.org")
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            services.stop();
        }
    }

    @Test
    public void badAddressShowsItsError() throws Exception {
        InviteSendFragment invite = openInvite();
        ShareActivity host = (ShareActivity) invite.getActivity();

        EditText email = invite.getView().findViewById(R.id.email);
        email.setText("  not-an-address ");
        Button send = invite.getView().findViewById(R.id.btn_invite);
        send.performClick();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.msg_wrong_email_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue("nothing is sending", send.isEnabled());
    }
}
