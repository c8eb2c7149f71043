/*
 * Previews a notification or ringtone sound from a list preference, holding the MediaPlayer in the
 * player field. Playback starts from onClick, setSound or togglePlayback. A value change,
 * detaching, a second click and the end of the track all stop it through releasePlayer, which
 * tears the player down and nulls the field. isRingtone picks the source: true reads the message
 * ringtone URI, false the ringtone URI. When a track finishes, a listener given to setListener has
 * its dialog list redrawn.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import java.lang.ref.WeakReference;

import app.settings2.SettingsHolder;
import app.sound.dialog.SoundPreferenceDialogFragment;

public abstract class BaseSoundPreference extends ListPreference implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	/**
	 * Null when nothing is loaded; releasePlayer sets it back to null.
	 */
	public MediaPlayer player;
	/**
	 * Held weakly, so onCompletion simply skips the redraw once the listener has been collected.
	 */
	public WeakReference<Listener> listenerRef;

	public BaseSoundPreference(@NonNull Context context) {
		super(context);
		// Every constructor installs the change listener, so picking a new value stops any preview
		// first.
		registerChangeListener();
	}

	public BaseSoundPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		registerChangeListener();
	}

	public BaseSoundPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerChangeListener();
	}

	public abstract boolean isRingtone();

	@Override
	public void onAttached() {
		super.onAttached();
	}

	@Override
	public void onDetached() {
		super.onDetached();
		releasePlayer();
	}

	public final void registerChangeListener() {
		setOnPreferenceChangeListener((preference, newValue) -> {
			releasePlayer();
			// Returning true lets the new value still be saved; the listener only stops the
			// preview.
			return true;
		});
	}

	public boolean isSoundPlaying() {
		return player != null && player.isPlaying();
	}

	public boolean stopIfPlaying() {
		// A player that is loaded but not playing is left alone, and false is returned.
		if (isSoundPlaying()) {
			releasePlayer();
			return true;
		} else {
			return false;
		}
	}

	public final void releasePlayer() {
		if (player != null) {
			// Each step is guarded on its own, so a player in an error or unprepared state still
			// reaches release and the field is still cleared.
			try {
				if (player.isPlaying()) {
					player.stop();
				}
			} catch (Exception ignored) {
			}
			try {
				player.reset();
			} catch (Exception ignored) {
			}
			try {
				player.release();
			} catch (Exception ignored) {
			}
			player = null;
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		// Disabled rows are drawn at half opacity.
		if (isEnabled()) {
			holder.itemView.setAlpha(1.0f);
		} else {
			holder.itemView.setAlpha(0.5f);
		}
	}

	public final void playSound(Uri path) {
		// A null URI plays nothing and leaves player as it was.
		if (path != null) {
			try {
				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(BaseSoundPreference.this);
				player.setDataSource(getContext(), path);
				// prepare blocks the calling thread until the data source is ready, and
				// onCompletion of this object runs when the track ends.
				player.prepare();
				player.start();
			} catch (Exception ex) {
				// Any failure, from a bad URI to an unplayable file, is shown as a long toast with
				// the exception message.
				Toast.makeText(getContext(), "Failed to play sound: " + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void setListener(Listener listener) {
		// Replaces any earlier listener.
		listenerRef = new WeakReference<>(listener);
	}

	/**
	 * Has no methods because onCompletion casts the listener to SoundPreferenceDialogFragment;
	 * passing any other type makes that cast throw.
	 */
	public interface Listener {
	}

	public void setSound(Uri path) {
		// Stops a current preview before starting the given one.
		if (isSoundPlaying()) {
			releasePlayer();
		}
		playSound(path);
	}

	public void togglePlayback(Uri path) {
		// A call while playing stops playback instead of restarting it.
		if (isSoundPlaying()) {
			stopIfPlaying();
		} else {
			playSound(path);
		}
	}

	public Uri getSoundUri(int type) {
		// type is passed unchanged to SettingsHolder; true from isRingtone selects the message
		// ringtone resolver.
		if (isRingtone()) {
			return SettingsHolder.getInstance(getContext()).resolveMessageRingtoneUri(getContext(), type);
		} else {
			return SettingsHolder.getInstance(getContext()).resolveRingtoneUri(getContext(), type);
		}
	}

	@Override
	public void onClick(View v) {
		if (isSoundPlaying()) {
			stopIfPlaying();
		} else {
			Uri soundUri;
			// Plays the currently stored sound from the global settings, not a type chosen in the
			// dialog.
			if (this.isRingtone()) {
				soundUri = SettingsHolder.getGlobalInstance().getMessageRingtoneUri(getContext(), false);
			} else {
				soundUri = SettingsHolder.getGlobalInstance().getRingtoneUri(getContext(), false);
			}
			setSound(soundUri);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is freed first, so isSoundPlaying already reports false when the list
		// redraws.
		releasePlayer();

		if (listenerRef == null) {
			return;
		}

		Listener listener = listenerRef.get();
		if (listener == null) {
			return;
		}

		// redraw the dialog's list so that it shows the stopped state
		SoundPreferenceDialogFragment dialogFragment = (SoundPreferenceDialogFragment) listener;
		AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
		// If any piece is missing, such as a dialog that is not showing, the call ends quietly.
		if (dialog == null || dialog.getListView() == null || dialog.getListView().getAdapter() == null) {
			return;
		}
		BaseAdapter adapter = (BaseAdapter) dialog.getListView().getAdapter();
		adapter.notifyDataSetChanged();
	}
}
