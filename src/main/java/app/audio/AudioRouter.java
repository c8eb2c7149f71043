package app.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Call audio for the whole process (CallManager shares one instance through {@link #instance}):
 * audio focus, the in-call mode with earpiece or speaker, the ringtone with vibration and the short
 * call tones (ringback, ended, busy, on hold) played from raw resources.
 */
public class AudioRouter {
    public static AudioRouter instance;

    /** Told of audio focus changes (AudioManager.AUDIOFOCUS_* values). */
    public interface FocusListener {
        void onFocusChanged(int focusChange);
    }

    /** Told when the speaker or the audio mode was changed. */
    public interface ConfigurationListener {
        void onConfigurationChanged();
    }

    /** Follows one tone from preparation to its end. */
    public interface SoundListener {
        void onPrepared();

        void onCompleted();

        void onPlaying();
    }

    public final Context context;
    public boolean hasAudioFocus;
    public final AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Copy-on-write lists let listeners be added while a notification loop runs, without
     * ConcurrentModificationException.
     */
    public final List<FocusListener> focusListeners = new CopyOnWriteArrayList<>();
    public final List<ConfigurationListener> configurationListeners = new CopyOnWriteArrayList<>();
    public MediaPlayer player;
    public Ringtone ringtone;
    public Vibrator vibrator;
    /** Mode and speaker state found before the call took over; -2 while nothing was saved. */
    public int savedMode = -2;
    /**
     * Only meaningful while savedMode is not -2.
     */
    public boolean savedSpeaker;

    public AudioRouter(Context context) {
        this.context = context;
        focusChangeListener = focusChange -> {
            for (FocusListener listener : focusListeners) {
                listener.onFocusChanged(focusChange);
            }
        };
    }

    public AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addFocusListener(FocusListener listener) {
        focusListeners.add(listener);
    }

    public void addConfigurationListener(ConfigurationListener listener) {
        configurationListeners.add(listener);
    }

    public final void notifyConfigurationChanged() {
        for (ConfigurationListener listener : configurationListeners) {
            listener.onConfigurationChanged();
        }
    }

    /** Asks for exclusive transient focus for the voice call; a repeated request is skipped. */
    public void requestAudioFocus() {
        if (hasAudioFocus) {
            return;
        }
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            // Transient focus tells other apps to pause for the call and expect focus back
            // afterwards.
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // A refused request leaves hasAudioFocus false, so the next call asks again.
            hasAudioFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * With inCall the phone goes to MODE_IN_COMMUNICATION (the mode found before is kept for
     * restoreAudioMode) and the voice goes to the speaker or the earpiece.
     */
    public void routeAudio(boolean inCall, boolean speakerOn) {
        AudioManager audioManager = getAudioManager();
        if (audioManager == null) {
            return;
        }
        if (inCall) {
            // Only the first in-call routing saves the state. Later calls, such as toggleSpeaker,
            // would otherwise save the call's own mode, and restoring would not leave it.
            if (savedMode == -2) {
                savedMode = audioManager.getMode();
                savedSpeaker = audioManager.isSpeakerphoneOn();
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // The speaker is set even without inCall, so routeAudio(false, x) switches only the
        // speaker and leaves the mode alone.
        audioManager.setSpeakerphoneOn(speakerOn);
        notifyConfigurationChanged();
    }

    /** The name the call screen uses for routeAudio. */
    public void setSpeaker(boolean inCall, boolean speakerOn) {
        routeAudio(inCall, speakerOn);
    }

    public boolean isSpeakerOn() {
        AudioManager audioManager = getAudioManager();
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    public void toggleSpeaker() {
        // Passes inCall true, so toggling before the call is routed also saves the prior state and
        // enters MODE_IN_COMMUNICATION.
        routeAudio(true, !isSpeakerOn());
    }

    /** Puts back the mode and speaker state found before the call. */
    public void restoreAudioMode() {
        AudioManager audioManager = getAudioManager();
        // With nothing saved, nothing is put back and listeners are not told.
        if (audioManager != null && savedMode != -2) {
            audioManager.setMode(savedMode);
            audioManager.setSpeakerphoneOn(savedSpeaker);
            notifyConfigurationChanged();
        }
        // Cleared in every case, so the next call saves the state afresh.
        savedMode = -2;
    }

    /** The name the call screen uses for restoreAudioMode. */
    public void restore() {
        restoreAudioMode();
    }

    /** Stops every sound and forgets the saved mode, ready for the next call. */
    public void reset() {
        stopSounds();
        // reset does not put the saved mode back; call restoreAudioMode first if the phone must
        // return to it.
        savedMode = -2;
        savedSpeaker = false;
    }

    /**
     * Plays a raw resource on the voice-call stream, looping if asked. The listener hears when the
     * tone is prepared, playing and (for tones that do not loop) completed.
     */
    public void playSound(int resId, boolean looping, final SoundListener listener) {
        // Only one tone plays at a time: starting one stops and releases the previous player.
        stopPlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resId);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // Closing right after setDataSource is allowed, because the player has already taken
            // what it needs.
            descriptor.close();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (listener != null) {
                    listener.onPrepared();
                }
                mp.start();
                if (listener != null) {
                    listener.onPlaying();
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                // A completion from a player that was already replaced must not stop the newer
                // one.
                if (player == mp) {
                    stopPlayer();
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            });
            // Stored before prepareAsync, so a stopPlayer during preparation releases this player.
            player = mediaPlayer;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.release();
            // player may already point at this player if prepareAsync threw.
            player = null;
            // A tone that cannot be played still counts as finished, so whoever waits on it
            // (for example the release after the end tone) goes on.
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /** The name JingleSession uses for playSound. */
    public void play(int resId, boolean looping, SoundListener listener) {
        playSound(resId, looping, listener);
    }

    /** Rings with the given ringtone (may be null) and vibrates if asked. */
    public void startRinging(Ringtone ringtone, boolean vibrate) {
        stopSounds();
        AudioManager audioManager = getAudioManager();
        // Silent mode suppresses the ringtone, while vibrate mode still lets the vibration below
        // run.
        boolean silent = audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        if (ringtone != null && !silent) {
            // Kept so that stopSounds can stop it; a ringtone that was not played is not stored.
            this.ringtone = ringtone;
            // A Ringtone can be asked to loop only from API 28.
            if (Build.VERSION.SDK_INT >= 28) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        // Vibration is skipped only in silent mode, and still runs when there is no audio manager.
        if (vibrate && (audioManager == null || audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // Timings start with the off phase: 0 ms off, 1000 ms on, 1000 ms off, repeated
                // from index 0 until cancel().
                vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 1000, 1000}, 0));
            }
        }
    }

    /** Stops the ringtone, the vibration and any tone. */
    public void stopSounds() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        stopPlayer();
    }

    public final void stopPlayer() {
        if (player != null) {
            MediaPlayer mediaPlayer = player;
            // Cleared first, so the completion check in playSound no longer matches this player.
            player = null;
            try {
                // stop() throws IllegalStateException on a player not yet prepared; release still
                // runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
        }
    }
}
