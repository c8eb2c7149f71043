/*
 * Shows the account's name, online status and avatar above the account preference list, and lets
 * the user crop and upload a new avatar. onCreate stores preferences in the "SettingsHolder" file
 * and inflates R.xml.pref_settings_acc. onViewCreated inflates the avatar header and wires the
 * edit button to start CropImageActivity with request code 203. onActivityResult passes the
 * cropped image's Uri to presenter.uploadAvatar, and the AvatarView methods update,
 * showAvatarProgress, showAvatarUploaded and showError fill the header. A preference listener on
 * the global SettingsHolder preferences is added in onStart and removed in onStop.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.preference.LanguagePreference;
import com.tordevia.swiss.securium.preference.LogoutPreference;
import com.tordevia.swiss.securium.preference.ProductIdPreference;
import com.tordevia.swiss.securium.preference.UsernamePreference;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.alerts.AvatarLoader;
import app.xmpp.service.ChatServiceRegistry;
import app.settings2.SettingsHolder;
import app.util.ActivityNavigator;

import java.util.Iterator;
import java.util.Objects;

public class AvatarSettingsFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener, AvatarView {

    /**
     * The header views are found in onViewCreated and stay null until then, so update and
     * showAvatarProgress need the view to exist first.
     */
    public TextView nameView;
    public TextView statusView;
    public ImageView avatarView;
    public ProgressBar progressBar;
    public FloatingActionButton editAvatarButton;

    /**
     * Assigned from outside this class by AvatarPresenterBinder's two-argument a();
     * onActivityResult calls it directly.
     */
    public AvatarPresenter presenter;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Keep the preferences in the "SettingsHolder" file
        getPreferenceManager().setSharedPreferencesName("SettingsHolder");

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_settings_acc);

        LanguagePreference lp = (LanguagePreference) findPreference(getString(R.string.language_key));

        if (lp != null) {
            // A language change recreates the host activity, which builds this fragment again.
            lp.setOnLanguageChangedListener(() -> getActivity().recreate());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Besides the listener that super.onStart adds, this one registers on the global
        // SettingsHolder preferences; onStop removes it from the same object, keeping the pair
        // balanced.
        SettingsHolder settingsHolder = SettingsHolder.getGlobalInstance();
        SharedPreferences sp = settingsHolder.preferences;
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SettingsHolder settingsHolder = SettingsHolder.getGlobalInstance();
        SharedPreferences sp = settingsHolder.preferences;
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void update(Account account) {
        String username = account.getUsername();
        nameView.setText(username);

        String status;
        // The status text depends only on ChatServiceRegistry's check; for example, true selects
        // the Account_Online string.
        boolean online = ChatServiceRegistry.InstanceHolder.INSTANCE.checkAccount(account);
        if(online)
            status = getString(R.string.Account_Online);
        else
            status = getString(R.string.Account_Offline);
        statusView.setText(status);

        AvatarLoader.INSTANCE.loadAccountAvatar(account, avatarView, true);

        // The preference screen may be null, so each lookup is guarded. When present, the
        // product_id and username preferences both receive this account.
        PreferenceGroup screen = getPreferenceScreen();
        ProductIdPreference idPref = (screen != null) ? (ProductIdPreference) screen.findPreference((CharSequence) "product_id") : null;
        if (idPref != null) {
            idPref.setAccount(account);
        }

        screen = getPreferenceScreen();
        UsernamePreference usernamePref = (screen != null) ? (UsernamePreference) screen.findPreference((CharSequence) "username") : null;
        if (usernamePref != null) {
            usernamePref.setAccount(account);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set the toolbar title
        Toolbar tb = view.findViewById(R.id.toolbar);
        tb.setTitle(R.string.profile);

        ViewGroup fl = view.findViewById(R.id.prefs_body);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is attached to prefs_body at once (true), so the findViewById calls below can
        // find its children through the fragment's root view.
        inflater.inflate(R.layout.settings_avatar, fl, true);
        nameView = view.findViewById(R.id.avatar_name);
        statusView = view.findViewById(R.id.avatar_presense);
        avatarView = view.findViewById(R.id.avatar_image);
        editAvatarButton = view.findViewById(R.id.edit_avatar_btn);
        progressBar = view.findViewById(R.id.progressbar);

        // The layout may lack the edit button, in which case no crop action is offered.
        if(editAvatarButton != null) {
            editAvatarButton.setImageResource(R.drawable.ic_add_white_24dp);
            int color = getResources().getColor(R.color.material_deep_orange_a200);
            ColorStateList csl = ColorStateList.valueOf(color);
            editAvatarButton.setBackgroundTintList(csl);
            editAvatarButton.setOnClickListener(v -> {

                // Crop options are set field by field, and q() runs on them before they go into
                // the intent.
                CropImageOptions cio = new CropImageOptions();
                cio.n = 1;
                cio.p = 1;
                cio.m = true;
                cio.m = true;
                Context ctx = getContext();
                ActivityNavigator.requireNonNull(ctx);
                cio.q();

                Intent i = new Intent();
                i.setClass(ctx, CropImageActivity.class);

                // The source Uri is left null and stored in the bundle as is.
                Uri imageUri = null;

                // Source and options travel together in one Bundle, put in the intent under
                // CROP_IMAGE_EXTRA_BUNDLE.
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cio);
                i.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);

                // 203: crop image request code
                startActivityForResult(i, 203);
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 203: crop image request code
        if (requestCode == 203) {

            Context ctx = getContext();
            ActivityNavigator.requireNonNull(ctx);
            // The crop result comes from the CROP_IMAGE_EXTRA_RESULT extra, or is null when no
            // intent came back.
            CropImageView.b result = data != null
                    ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")
                    : null;
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the cropped image's Uri goes to the presenter for upload.
                Uri resultUri = result.w();
                presenter.uploadAvatar(resultUri);
            } else if (resultCode == 204) {
                // 204: crop image error result code
                Exception error = result.s();

                // A toast is shown only if the error result carries an exception.
                if (error != null) {
                    Toast.makeText(ctx, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void showAvatarUploaded(Account account, Uri uri) {
        // The application instance serves as the context, so this toast does not depend on the
        // fragment still being attached.
        Toast.makeText(SecuriumApplication.instance, "Avatar updated successfully", Toast.LENGTH_LONG).show();
        AvatarLoader avatarLoader = AvatarLoader.INSTANCE;

        // Drop the old avatar from the caches before loading the new one
        avatarLoader.clearAccountCache(account);

        AvatarLoader.INSTANCE.loadAccountAvatar(account, avatarView, true);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // The logout preference calls ActivityNavigator.logout instead of opening a dialog. Every
        // other preference, the language one included, goes to the parent's handling.
        if (preference instanceof LogoutPreference)
            ActivityNavigator.logout((BaseActivity) getActivity());
        else if (preference instanceof LanguagePreference)
            super.onDisplayPreferenceDialog(preference);
        else super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void showAvatarProgress(boolean inProgress) {
        // For example, true shows the progress bar and false removes it from the layout with GONE.
        if (inProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        Context ctx = getContext();
        // The throwable's localized message is shown as a long toast.
        Toast.makeText(ctx, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
