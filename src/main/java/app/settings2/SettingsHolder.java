/*
 * Keeps the app's user settings in one private SharedPreferences file named "SettingsHolder",
 * reached through a lazily created process-wide instance (getInstance, getGlobalInstance and their
 * aliases). Getters read a key with a fallback default and turn the stored strings or ints into
 * ports, VideoQuality values, ringtone Uris, drawable ids or locale names. Setters write the
 * matching key, all with synchronous commit except setIntSetting. Many keys are string resources
 * read through LocaleHelper.resources, which must be set before those methods run. The ringtone
 * getters parse a stored number and hand it to a resolve method that maps it to a bundled raw
 * sound or a system default.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;

import java.util.Locale;

import app.call.VideoQuality;

import d.a.a.a.s0.LocaleHelper;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SettingsHolder {

    // Set once by getInstance; volatile so a thread that sees it non-null also sees the fully
    // built object, which the double-checked lock relies on.
    public static volatile SettingsHolder instance;
    // The one preferences object every accessor reads and writes; preferences and
    // sharedPreferences point at the same object.
    public SharedPreferences prefs;

    // Opens the private "SettingsHolder" file and assigns it to all three public fields, so writes
    // through any of them land in the same store.
    public SettingsHolder(Context context) {
        prefs = context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE);
        preferences = prefs;
        sharedPreferences = prefs;
    }

    // Double-checked locking: only the first call builds the instance, so its context decides
    // which app the file belongs to, and contexts passed on later calls are ignored.
    public static SettingsHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsHolder.class) {
                if (instance == null) {
                    instance = new SettingsHolder(context);
                }
            }
        }

        return instance;
    }

    // Relies on SecuriumApplication.instance being set when the holder is first built, since
    // getInstance passes it on as the context.
    public static SettingsHolder getGlobalInstance() {
        return getInstance(SecuriumApplication.instance);
    }

    /**
     * Saves configuration value received from preconfigure
     * @param key key
     * @param value key value
     */
    @SuppressLint("ApplySharedPref")
    public void saveResource(String key, String value) {
        // A key "X" is stored as "resource-X", keeping preconfigured values apart from the other
        // keys; commit writes synchronously and its boolean result is ignored.
        prefs.edit().putString("resource-" + key, value).commit();
    }

    // A missing key makes parseInt(null) throw NumberFormatException, as non-numeric text does;
    // the catch turns both into 0, so "3478" gives 3478 and an absent key gives 0.
    public int getStunPort(){
        try {
            return Integer.parseInt(prefs.getString("STUN_PORT", null));
        }catch (Exception ignored) { }
        return 0;
    }

    // Same parsing as getStunPort: an absent or non-numeric TURN_PORT gives 0.
    public int getTurnPort(){
        try {
            return Integer.parseInt(prefs.getString("TURN_PORT", null));
        }catch (Exception ignored) { }
        return 0;
    }

    public VideoQuality getVideoQuality () {
        // The stored value is a display string from resources, defaulting to the 480p string; only
        // an exact match with the 240p or 720p string changes the result, so an unknown string
        // also yields QUALITY_480P.
        String setting = prefs.getString(LocaleHelper.resources.getString(R.string.key_video_quality), LocaleHelper.resources.getString(R.string.video_quality_480p));
        VideoQuality videoQuality = VideoQuality.QUALITY_480P;
        if(LocaleHelper.resources.getString(R.string.video_quality_240p).equals(setting)){
            videoQuality = VideoQuality.QUALITY_240P;
        }else
        if(LocaleHelper.resources.getString(R.string.video_quality_720p).equals(setting)){
            videoQuality = VideoQuality.QUALITY_720P;
        }

        return videoQuality;
    }

    // Same parsing as getStunPort: an absent or non-numeric XMPP_PORT gives 0.
    public int getXmppPort(){
        try {
            return Integer.parseInt(prefs.getString("XMPP_PORT", null));
        }catch (Exception ignored) { }
        return 0;
    }

    public boolean isCallStatsEnabled(){
        return prefs.getBoolean("CALL_STATS_ENABLED", false);
    }

    public void setAlreadyFetchedRoster(boolean value) {
        prefs.edit().putBoolean("ALREADY_FETCHED_ROSTER", value).commit();
    }

    public boolean isShowFavoriteContacts() {
        return prefs.getBoolean("SHOW_FAVORITE_CONTACTS", false);
    }

    public boolean isShowGroupedContacts() {
        return prefs.getBoolean("SHOW_GROUPED_CONTACTS", false);
    }

    public boolean isNotificationsEnabled(){
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_show_notifications), false);
    }

    public boolean isPopupEnabled(){
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_show_popup), false);
    }

    public void setPopupEnabled(boolean isNotifyPopup){
        prefs.edit().putBoolean(LocaleHelper.resources.getString(R.string.key_show_popup), isNotifyPopup).commit();
    }

    public boolean isVibrationEnabled(){
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_vibrate), false);
    }

    public boolean isSoundEnabled(){
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_led), false);
    }

    public void setSoundEnabled(boolean notifyLed){
        prefs.edit().putBoolean(LocaleHelper.resources.getString(R.string.key_show_notifications), notifyLed).commit();
    }

    public boolean isRingtoneEnabled(){
        // Unlike the other flags this defaults to true, so ringtones count as enabled until the
        // key is written.
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_ringtone), true);
    }

    public void setLedEnabled(boolean notifyLed){
        prefs.edit().putBoolean(LocaleHelper.resources.getString(R.string.key_led), notifyLed).commit();
    }

    public void setDisconnectedAfterOffline(boolean value) {
        prefs.edit().putBoolean("DISCONNECTED_AFTER_BEING_OFFLINE", value).commit();
    }


    /**
     * Used for getting the call ringtone configured by the user.
     * @param context
     * @param isCall true - if null should be returned when ringtones are disabled
     */
    public Uri getRingtoneUri(Context context, boolean isCall){
        // Only call lookups honour the ringtone switch; with isCall false the sound is resolved
        // even when ringtones are off.
        if(isCall && !isRingtoneEnabled()){
            return null;
        }

        int ringPrefs;
        // The choice is stored as a numeric string with default "0"; text that fails to parse
        // falls back to 0, e.g. "4" becomes 4 and resolves to figures_ring, while "abc" becomes 0
        // and the system default.
        String pref = prefs.getString(context.getString(R.string.key_call_ringtone), "0");
        try {
            ringPrefs = Integer.parseInt(pref);
        }catch (NumberFormatException ignored) {
            ringPrefs = 0;
        }

        return resolveRingtoneUri(context, ringPrefs);
    }

    /**
     * Maps the stored preference value to a sound uri; -1 means no sound
     */
    public Uri resolveRingtoneUri(Context context, int resourcePreferenceValue){
        // -1 means silence and returns null; 0 and any value outside -1..5 give the system default
        // notification sound.
        switch (resourcePreferenceValue){
            case -1:
                return null;
            case 1:
                return getRawResourceUri(context, R.raw.access_denied);
            case 2:
                return getRawResourceUri(context, R.raw.call_error);
            case 3:
                return getRawResourceUri(context, R.raw.call_ended);
            case 4:
                return getRawResourceUri(context, R.raw.figures_ring);
            case 5:
                return getRawResourceUri(context, R.raw.invite_accepted);
            case 0:
            default:
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
    }

    /**
     * Used for getting message ringtone configured by user
     * @param isCall true - if null should be returned when ringtones are disabled
     */
    public Uri getMessageRingtoneUri(Context context, boolean isCall){
        int ringPrefs;
        // Same ringtone switch as getRingtoneUri, checked before the stored choice is read.
        if(isCall && !isRingtoneEnabled()){
            return null;
        }

        // Parsed as in getRingtoneUri, but from the message ringtone key and passed to the message
        // mapping.
        String pref = prefs.getString(context.getString(R.string.key_message_ringtone), "0");
        try {
            ringPrefs = Integer.parseInt(pref);
        }catch (NumberFormatException ignored) {
            ringPrefs = 0;
        }
        return resolveMessageRingtoneUri(context, ringPrefs);
    }

    /**
     * Maps the stored message preference value to a sound uri; -1 means no sound
     */
    public Uri resolveMessageRingtoneUri(Context context, int resourcePreferenceValue){
        // Values 1..8 pick a bundled message sound; 0 and anything else give the system default
        // ringtone Uri, not the notification Uri that resolveRingtoneUri falls back to.
        switch (resourcePreferenceValue){
            case -1:
                return null;
            case 1:
                return getRawResourceUri(context, R.raw.message_call);
            case 2:
                return getRawResourceUri(context, R.raw.message_car_horn);
            case 3:
                return getRawResourceUri(context, R.raw.message_chime);
            case 4:
                return getRawResourceUri(context, R.raw.message_classic);
            case 5:
                return getRawResourceUri(context, R.raw.message_dot);
            case 6:
                return getRawResourceUri(context, R.raw.message_drop);
            case 7:
                return getRawResourceUri(context, R.raw.message_metal);
            case 8:
                return getRawResourceUri(context, R.raw.message_tone);
            case 0:
            default:
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
    }

    public boolean isPopupNotificationEnabled(Context context){
        // Defaults to true when the key has never been written.
        return prefs.getBoolean(context.getString(R.string.key_new_call_popup_notifications), true);
    }

    public final Uri getRawResourceUri(Context context, int resourceId) {
        return Uri.parse(new StringBuilder(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://")
                .append(context.getPackageName()).append("/raw/").append(resourceId).toString());
    }

    public void setVideoQuality(VideoQuality quality){
        String value;

        // quality must be non-null, since switching on a null enum throws NullPointerException;
        // QUALITY_480P and any unlisted value store the 480p string, which getVideoQuality also
        // treats as its default.
        switch (quality){
            case QUALITY_240P: value = LocaleHelper.resources.getString(R.string.video_quality_240p);
                break;
            case QUALITY_720P: value = LocaleHelper.resources.getString(R.string.video_quality_720p);
                break;
            case QUALITY_480P:
            default: value = LocaleHelper.resources.getString(R.string.video_quality_480p);
        }
        prefs.edit().putString(LocaleHelper.resources.getString(R.string.key_video_quality), value).commit();
    }

    public int getStatusIconRes(){
        int res = -1;
        // The key holds a small code rather than a drawable id; -1 when absent, and any code other
        // than 1, 2, 4, 5, 6 or 7 returns -1.
        int configres = prefs.getInt(LocaleHelper.resources.getString(R.string.key_status_icon), -1);
        switch (configres) {
            case 1: res = R.drawable.ic_online;
                break;
            case 2: res = R.drawable.ic_status_offline;
                break;
            case 4: res = R.drawable.ic_status_available;
                break;
            case 5: res = R.drawable.ic_status_away;
                break;
            case 6: res = R.drawable.ic_status_dnd;
                break;
            case 7: res = R.drawable.ic_status_eager;
                break;
        }
        return res;
    }

    public int getIntSetting(){
        // The key text comes from appState resources rather than LocaleHelper; 1 when nothing is
        // stored.
        return prefs.getInt(SecuriumApplication.instance.appState.getResources().getString(R.string.action_bar_status),
                1);
    }

    public void setIntSetting(int intSetting){
        // apply writes to disk asynchronously, unlike the commit used by the other setters, but
        // the new value is visible to getIntSetting at once.
        prefs.edit().putInt(SecuriumApplication.instance.appState.getResources().getString(R.string.action_bar_status), intSetting).apply();
    }

    public void setStatusIconRes(int iconRes){
        // Reverse of getStatusIconRes, e.g. ic_status_away stores 5, which getStatusIconRes maps
        // back to ic_status_away; drawables not listed here, ic_online among them, store -1.
        int config = -1;
        switch (iconRes){
            case R.drawable.ic_status_available: config = 4;
                break;
            case R.drawable.ic_status_away: config = 5;
                break;
            case R.drawable.ic_status_dnd: config = 6;
                break;
            case R.drawable.ic_status_eager: config = 7;
                break;
            case R.drawable.ic_status_offline: config = 2;
                break;
        }

        prefs.edit().putInt(LocaleHelper.resources.getString(R.string.key_status_icon), config).commit();
    }

    public String getDefaultLocaleName(Context context) {
        // A saved choice wins; only when none is stored is the device language checked.
        String defaultLocaleName = prefs.getString(context.getString(R.string.key_locale), null);

        if (defaultLocaleName != null) {
            return defaultLocaleName;
        }

        // Only language codes are compared, so regional variants such as de-CH or ru-UA still
        // match their language; any other language falls through to English.
        String currentLocaleLanguage = Locale.getDefault().getLanguage();
        String deLanguage = new Locale("de").getLanguage();
        String ruLanguage = new Locale("ru").getLanguage();

        if (deLanguage.equals(currentLocaleLanguage)) {
            return context.getString(R.string.pref_item_default_locale_de);
        } else if (ruLanguage.equals(currentLocaleLanguage)) {
            return context.getString(R.string.pref_item_default_locale_ru);
        } else { //Default locale is English
            return context.getString(R.string.pref_item_default_locale_en);
        }
    }

    public int getVolumeLevel(){
        String key = LocaleHelper.resources.getString(R.string.key_volume_level);
        // 16 when no level has been saved.
        int defValue = 16;
        return prefs.getInt(key, defValue);

    }

    /** The settings of the application context, as getGlobalInstance. */
    public static SettingsHolder sharedInstance() {
        return getGlobalInstance();
    }

    public static SettingsHolder getInstance() {
        return getGlobalInstance();
    }

    public static SettingsHolder get() {
        return getGlobalInstance();
    }

    // The same object as prefs, so edits here are seen by every other accessor.
    public SharedPreferences getPreferences() {
        return prefs;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /** Kotlin callers read and write the popup flag as popupEnabled. */
    public boolean getPopupEnabled() {
        return isPopupEnabled();
    }

    /** Reads the LED key that setLedEnabled writes. */
    public boolean getLedEnabled() {
        // Same key and default as isSoundEnabled.
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_led), false);
    }

    public boolean getDisconnectedAfterOffline() {
        return prefs.getBoolean("DISCONNECTED_AFTER_BEING_OFFLINE", false);
    }

    /** Whether the chat screen draws a background (the key isNotificationsEnabled reads). */
    public boolean isChatBackgroundEnabled() {
        return isNotificationsEnabled();
    }

    /** The preset chat background drawable, or -1 for the saved picture (the key getStatusIconRes reads). */
    public int getBackgroundImageId() {
        return getStatusIconRes();
    }

    /** Privacy mode: calls go out without the caller's name. */
    public boolean isPrivacyEnabled() {
        return prefs.getBoolean(LocaleHelper.resources.getString(R.string.key_privacy_mode), false);
    }

    /** The settings file, as prefs (the name settings screens and notification code read). */
    public SharedPreferences preferences;

    /** The settings file, as prefs. */
    public SharedPreferences sharedPreferences;

    /** The settings file (prefs), as the certificate page reads the last push message from it. */
    public SharedPreferences load() {
        return prefs;
    }

    /** Keeps the time and data of the last push message, which the certificate page shows. */
    public void setGcmLastReceivedMessage(long time, String content) {
        // Both values go into one edit and one commit, so they are stored together and a reader
        // sees time and content from the same call.
        prefs.edit().putLong("LAST_RECEIVED_GCM_TIME", time).putString("LAST_RECEIVED_GCM_CONTENT", content).commit();
    }

    /** The text size of chat messages, in sp. */
    public float getTextSize() {
        // Stored as an int and widened to float; 16 when unset.
        return prefs.getInt("chat_text_size", 16);
    }
}
