package app.settings;

import static com.tordevia.swiss.securium.TestApp.offMain;
import static com.tordevia.swiss.securium.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.ShareActivity;
import com.tordevia.swiss.securium.StartApp;
import com.tordevia.swiss.securium.TestApp;
import com.tordevia.swiss.securium.model.room.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.jingle.session.Jid;
import app.presence.AccountManager2;
import backend.PortalServer;

/**
 * The profile screen's new avatar: the cropped image goes to the avatar service (the loopback
 * stand-in PortalServer) and the screen then shows it, fetched from there.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AvatarSettingsFragmentTest {
    /**
     * The avatar service the screen talks to. It is started before each test and stopped after it.
     */
    private PortalServer services;

    @Before
    public void startServices() throws Exception {
        services = TestApp.startPortal();
    }

    @After
    public void stopServices() {
        TestApp.stopService();
        services.stop();
    }

    private AvatarSettingsFragment openProfile() throws Exception {
        // a user whose avatar no other test shows: Picasso lives in the AvatarLoader singleton for the whole test JVM,
        // and another test's failed fetch of the same avatar stays in it, its retry waiting on that test's
        // Robolectric clock; this screen's request would join it
        Account dora = new Account(Jid.parse("dora@test.messaging.example"), "dora-secret", "test", "dora");
        // The account is applied off the main thread, then given a token, before the service binds
        // and the screen opens.
        offMain(() -> {
            AccountManager2.getInstance().applyAccount(dora);
            return null;
        });
        TestApp.giveToken(dora);
        StartApp.bindServiceAsAndroidDoes();
        // ShareActivity only serves as a host with an R.id.fragmentChat container. It is started
        // as a plain-text share of "-".
        ShareActivity host = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "-")).setup().get();
        AvatarSettingsFragment profile = new AvatarSettingsFragment();
        // commitNow attaches the fragment and creates its view before the test hands it a crop
        // result.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentChat, profile).commitNow();
        return profile;
    }

    /** What the cropper hands back: the cropped image file. */
    private static Intent cropResult(byte[] image) throws Exception {
        // The file name is fixed, so each test overwrites the same file in the cache dir.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        Intent data = new Intent();
        // The cropper's result travels under this extra. A null error means the crop succeeded.
        data.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(file), null));
        return data;
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        AvatarSettingsFragment profile = openProfile();
        byte[] image = "\u0089PNG new avatar".getBytes(StandardCharsets.ISO_8859_1);

        // 203 is the request code the crop result comes back under.
        profile.onActivityResult(203, Activity.RESULT_OK, cropResult(image));

        // The upload runs off the main thread, so the test polls until the service has received
        // it.
        waitFor(() -> services.avatar != null);
        assertArrayEquals(image, services.avatar);
        waitFor(() -> "Avatar updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // shown: the screen fetches the new avatar from the service
        waitFor(() -> services.requests.lastIndexOf("GET /portal/oauth/user/avatar/dora")
                > services.requests.indexOf("POST /portal/oauth/user/avatar/dora"));
    }

    @Test
    public void refusedUploadShowsTheError() throws Exception {
        // This is set before the screen opens, so the very first upload is refused with HTTP 500.
        services.avatarStatus = 500;
        AvatarSettingsFragment profile = openProfile();

        profile.onActivityResult(203, Activity.RESULT_OK, cropResult(new byte[]{1, 2, 3}));

        waitFor(() -> "Avatar upload failed: HTTP 500".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves the service without an avatar.
        assertNull(services.avatar);
    }
}
