/*
 * Preference screen for the settings area. An instance built by newInstance inflates the XML
 * resource given as "res", takes its toolbar title from "title", and routes preference clicks to
 * dialogs, fragments or intents. Preferences live in the "SettingsHolder" shared preferences file.
 * A change listener added in onStart and removed in onStop pushes SettingsHolder's video quality
 * into CallManager whenever the video quality key changes. Sound preferences open a dialog from
 * onPreferenceDisplayDialog. onDisplayPreferenceDialog handles web pages, chat background,
 * auto-lock, security code, certificate and feedback preferences, and passes anything else to the
 * parent class. Nested preference screens replace the current screen in place.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.preference.AutoLockIntervalPreference;
import com.tordevia.swiss.securium.preference.BaseSoundPreference;
import com.tordevia.swiss.securium.preference.ChatBackgroundPreference;
import com.tordevia.swiss.securium.preference.SecurityCodePreference;
import com.tordevia.swiss.securium.preference.SendFeedbackPreference;
import com.tordevia.swiss.securium.preference.ShowSSLCertificatePreference;
import com.tordevia.swiss.securium.preference.UrlPreference;

import app.BasePreferenceFragment;
import app.ui.fragments.WebViewFragment;
import app.settings2.SettingsHolder;
import app.presence.AccountManager2;
import app.presence.CallManager;
import d.a.a.a.s0.LocaleHelper;
import app.sound.dialog.SoundPreferenceDialogFragment;
import app.ui.background.ChatBackgroundDialog;
import app.ui.fragments.CertificateFragment;
import app.util.ActivityNavigator;

import java.util.Locale;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import app.security.dialog.AutoLogoutDialog;
import app.security.lock.SecurityManager;
import app.call.VideoQuality;

public class SettingsFragment extends BasePreferenceFragment
        implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the video quality preference; onSharedPreferenceChanged compares each changed key
     * against it.
     */
    public String prefKey;

    public SettingsFragment() {
        Resources resources = LocaleHelper.resources;
        // The constructor reads a string before the fragment is attached, so
        // LocaleHelper.resources must already be set.
        prefKey = resources.getString(R.string.snd_key_video_quality);
    }

    /** Create instance of this fragment. */
    public static SettingsFragment newInstance(String title, int res) {

        final SettingsFragment f = new SettingsFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("res", res);
        // Both values are stored in the argument bundle: onCreate reads "res" and onViewCreated
        // reads "title".
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep the preferences in the "SettingsHolder" file
        getPreferenceManager().setSharedPreferencesName("SettingsHolder");

        Bundle args = getArguments();
        if (args != null) {
            int res = args.getInt("res");

            // A missing "res" entry reads as 0, so nothing is added and the screen stays empty.
            if (res != 0) addPreferencesFromResource(res);
        }
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat fragment, Preference preference){

        // Only sound preferences are handled here. The method returns true once their dialog is
        // shown and false for every other preference type.
        if (preference instanceof BaseSoundPreference) {
            String prefKey = preference.getKey();

            SoundPreferenceDialogFragment dialogFragment =
                    new SoundPreferenceDialogFragment();
            Bundle b = new Bundle(1);
            b.putString("key", prefKey);
            dialogFragment.setArguments(b);
            // The dialog gets the preference key in its arguments and this fragment as its target.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "com.tordevia.swiss.securium.fragments.PreferenceFragment.DIALOG");

            return true;
        }

        return false;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        if (preference instanceof UrlPreference) {

            UrlPreference up = (UrlPreference) preference;

            WebViewFragment webPageFragment =
                    WebViewFragment.Factory.newInstance(up.getTitle().toString(), up.getUrl());
            // The web page is added to the parent fragment's R.id.container on its back stack, so
            // Back removes it; requireParentFragment throws if this fragment has no parent.
            FragmentTransaction transaction = requireParentFragment().getChildFragmentManager().beginTransaction();
            transaction.add(R.id.container, webPageFragment, "WebPageFragment");
            transaction.addToBackStack((String) null);
            transaction.commit();
        } else if (preference instanceof ChatBackgroundPreference) {
            ChatBackgroundDialog d = new ChatBackgroundDialog();
            String key = preference.getKey();
            Bundle b = new Bundle();
            b.putString("key", key);
            d.setArguments(b);
            d.setTargetFragment(this, 0);
            d.show(getFragmentManager(), "com.tordevia.swiss.securium.fragments.PreferenceFragment.DIALOG");
        } else if (preference instanceof AutoLockIntervalPreference) {
            // The dialog is shown through the activity's support fragment manager, so the host
            // must be an AppCompatActivity or the cast fails.
            new AutoLogoutDialog()
                    .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), null);
        } else if (preference instanceof SecurityCodePreference) {
            SecurityManager.getInstance()
                    .openChangeSecurityCode((AppCompatActivity) getActivity());
        } else if (preference instanceof ShowSSLCertificatePreference) {
            // A certificate dialog already registered under show_ssl_certificate is reused instead
            // of creating a second one.
            DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag("show_ssl_certificate");
            DialogFragment f = (fragment != null) ? fragment : new CertificateFragment();
            f.show(getFragmentManager(), "show_ssl_certificate");
        } else if (preference instanceof SendFeedbackPreference) {
            try {
                Intent intent =
                        new Intent(
                                android.content.Intent.ACTION_SENDTO);
                // ACTION_SENDTO with mailto: data targets email apps. The recipient and subject
                // come from LocaleHelper.resources, and the body from buildDebugInfo.
                intent.setData(Uri.parse("mailto:"));
                Resources resources = LocaleHelper.resources;
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {resources.getString(R.string.support_email)});
                resources = LocaleHelper.resources;
                intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.subject_email));
                intent.putExtra(Intent.EXTRA_TEXT, buildDebugInfo());
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the intent, its message is shown as a toast rather than
                // letting the exception escape.
                Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        } else super.onDisplayPreferenceDialog(preference);
    }

    public final String buildDebugInfo() {
        AccountManager2 accountManager2 = AccountManager2.getInstance();
        Account account = accountManager2.getCurrentAccount();
        // With no current account, the product id is written as "<null>".
        String id = (account != null) ? account.getProductID() : "<null>";

        // The app_debug_info format receives five arguments in order: 4.3.2, 487, the device info,
        // the Android release and the product id.
        return String.format(getString(R.string.app_debug_info),
                "4.3.2", 487,
                ActivityNavigator.getDeviceInfo(),
                Build.VERSION.RELEASE, id);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences are inflated from the "res" argument in b(Bundle)
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener goes on the preference manager's preferences, the "SettingsHolder" file
        // chosen in onCreate, and onStop removes it from the same object.
        android.content.SharedPreferences settings = getPreferenceManager().getSharedPreferences();
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        android.content.SharedPreferences settings = getPreferenceManager().getSharedPreferences();
        settings.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(android.content.SharedPreferences settings,
                                          String key) {
        // On the video quality key only, the value is read back through SettingsHolder rather than
        // from the changed preferences, then passed to CallManager.
        if (prefKey.equals(key)) {
            SettingsHolder settingsHolder = SettingsHolder.getGlobalInstance();
            VideoQuality videoQuality = settingsHolder.getVideoQuality();

            CallManager callManager = CallManager.instance;
            callManager.setVideoQuality(videoQuality);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        int sdkInt = Build.VERSION.SDK_INT;
        ((ViewGroup) view).setTransitionGroup(true);
        int dark = getResources().getColor(R.color.dark);
        // The background is set to the dark color resource.
        view.setBackgroundColor(dark);

        // Set up the toolbar
        Toolbar tb = view.findViewById(R.id.toolbar);
        tb.setNavigationIcon(R.drawable.ic_back_desc_holo_light);
        // The back icon pops one entry from the parent fragment's child back stack.
        tb.setNavigationOnClickListener( view1 ->
                requireParentFragment().getChildFragmentManager().popBackStack());

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, the toolbar keeps its default title.
            tb.setTitle(args.getString("title"));
        }

        Preference version = findPreference(getString(R.string.version_key));
        if (version != null) {
            // When the loaded XML has a version row, its summary reads "4.3.2 (487)";
            // Locale.ENGLISH keeps the number format fixed whatever the device locale.
            version.setSummary(String.format(
                    Locale.ENGLISH,
                    "%s (%s)",
                    "4.3.2",
                    487));
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
        // Nested preference screens are shown in this fragment
        if (preference instanceof PreferenceScreen) {
            // The caller's current screen is swapped for the nested one instead of opening a new
            // fragment, and returning true marks the click handled.
            caller.setPreferenceScreen((PreferenceScreen) preference);
            return true;
        }
        return false;
    }

    @Override
    public Fragment getFragment() {
        // Returns this fragment itself.
        return this;
    }
}
