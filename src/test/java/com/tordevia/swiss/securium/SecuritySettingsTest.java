/*
 * Drives the settings screens of a Robolectric SettingsActivity by clicking preference rows and
 * dragging the level slider, then checks the stored security level, the auto-lock interval and the
 * master password. Rows are found by laying out each preference list at a fixed 1080 by 1920 size
 * and searching its row views for an exact text, so only rows inside that area can be reached.
 * Each test binds the XMPP service before it builds the activity, and the service is destroyed
 * after each test.
 */
package com.tordevia.swiss.securium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.settings2.SettingsHolder;
import app.settings.SecuritySettingsFragment;
import app.securitycode.SecurityPrefs;

/** The security screen driven from the settings as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A measure and layout pass at a fixed phone size makes the RecyclerView place its rows, so
     * getChildCount and getChildAt can see them; rows that would fall below 1920 pixels are not
     * placed.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row of a preference list whose texts include the given one. */
    static View row(PreferenceFragmentCompat screen, String title) {
        RecyclerView list = screen.getListView();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Searches the view and its descendants depth first; contentEquals compares the characters of
     * the shown CharSequence, so styled text matches by its plain characters.
     */
    static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Idling first runs transactions committed since the last idle, so a sub-screen opened by an
     * earlier click is attached before the lookup; sub-screens live under the tab fragment's child
     * manager, not the activity's.
     */
    private static Fragment child(SettingsActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragmentTab");
        return tab.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The security screen opened from the settings root. */
    private SecuritySettingsFragment openSecurity() {
        // The binder is registered before the activity is built, so a bind from the activity
        // receives the service.
        StartApp.bindServiceAsAndroidDoes();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row((PreferenceFragmentCompat) child(settings, "SettingsRoot"), context.getString(R.string.pref_title_security)).performClick();
        SecuritySettingsFragment security = (SecuritySettingsFragment) child(settings, "SubSettingsFragment");
        ShadowLooper.idleMainLooper();
        return security;
    }

    /** Drags the level slider to the level's notch and lets go, as a finger does. */
    private static void dragLevelTo(SecuritySettingsFragment security, int level) {
        RecyclerView list = security.getListView();
        layout(list);
        SeekBar bar = null;
        for (int i = 0; i < list.getChildCount() && bar == null; i++) {
            bar = list.getChildAt(i).findViewById(R.id.seekbar);
        }
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(level * bar.getMax() / 4);
        listener.onStopTrackingTouch(bar);
        // Lets work posted by the release, such as a dialog, run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopService() {
        TestApp.stopService();
    }

    @Test
    public void raisingTheLevelWithoutACodeAsksForOneAndDecliningFallsBackToTheLowest() {
        SecuritySettingsFragment security = openSecurity();
        dragLevelTo(security, 2);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingsHolder.getGlobalInstance().getIntSetting());
        assertEquals(-1L, SecurityPrefs.getLogoutInterval(context));
    }

    @Test
    public void aHigherLevelWithACodeShortensTheAutoLock() {
        SecurityPrefs.setMasterPassword(context, "abcdef");
        SettingsHolder.getGlobalInstance().setIntSetting(2);
        SecuritySettingsFragment security = openSecurity();
        dragLevelTo(security, 3);
        assertEquals(3, SettingsHolder.getGlobalInstance().getIntSetting());
        assertEquals(300000L, SecurityPrefs.getLogoutInterval(context));
        assertTrue(SecurityPrefs.checkMasterPassword(context, "abcdef"));
    }


    @Test
    public void tenTapsOnTheProductIdOpenTheExpertSettings() {
        StartApp.bindServiceAsAndroidDoes();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        row((PreferenceFragmentCompat) child(settings, "SettingsRoot"), context.getString(R.string.profile)).performClick();
        PreferenceFragmentCompat profile = (PreferenceFragmentCompat) child(settings, "SubSettingsFragment");
        View productId = row(profile, context.getString(R.string.product_id_title));
        // Nine clicks must open nothing; the tenth shows a framework AlertDialog, not the
        // AppCompat one, whose positive button adds the expert fragment to the activity's own
        // manager.
        for (int i = 0; i < 9; i++) {
            productId.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());
        productId.performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("expert_settings"));
    }
}
