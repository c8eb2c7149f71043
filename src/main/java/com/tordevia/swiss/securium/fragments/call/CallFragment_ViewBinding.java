/*
 * Connects CallFragment to its inflated layout. The constructor looks up each required view by id,
 * stores it in the fragment's public field, and attaches debounced click listeners that forward
 * taps to the fragment's click methods. The hangup and chat buttons get listeners only, with no
 * field. Construction must happen after inflation, because a missing id or a wrong view type makes
 * ButterKnife throw instead of leaving a null field.
 */
package com.tordevia.swiss.securium.fragments.call;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.view.ToggleImageButton;

import org.webrtc.SurfaceViewRenderer;

public class CallFragment_ViewBinding implements Unbinder {
    /**
     * The description strings passed to Utils name the field or method concerned, and ButterKnife
     * uses them only in the exception message when a lookup or cast fails.
     */
    public CallFragment_ViewBinding(final CallFragment target, View source) {
        // Bound first, so root is available even though its click handler is set later by the
        // fragment itself.
        target.root = Utils.findRequiredView(source, R.id.videoRootFrame, "field 'root'");
        View view;
        view = Utils.findRequiredView(source, R.id.accept_call_btn, "field 'accept_call_btn' and method 'onAcceptCallClicked'");
        target.accept_call_btn = view;
        // DebouncingOnClickListener drops further clicks until the next frame, so a double tap
        // cannot accept a call twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAcceptCallClicked();
            }
        });
        target.username_tv = Utils.findRequiredViewAsType(source, R.id.username_tv, "field 'username_tv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.mute_btn, "field 'mute_btn' and method 'onMuteClicked'");
        // castView checks the type at bind time, so a layout change to a plain button fails here
        // and not later in onMuteClicked.
        target.mute_btn = Utils.castView(view, R.id.mute_btn, "field 'mute_btn'", ToggleImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is forwarded because onMuteClicked reads its checked state to
                // work out the new mute value.
                target.onMuteClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.video_btn, "field 'video_btn' and method 'onVideoClicked'");
        target.video_btn = Utils.castView(view, R.id.video_btn, "field 'video_btn'", ToggleImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoClicked();
            }
        });
        target.call_state_tv = Utils.findRequiredViewAsType(source, R.id.call_state_tv, "field 'call_state_tv'", TextView.class);
        target.call_state_iv = Utils.findRequiredViewAsType(source, R.id.call_state_iv, "field 'call_state_iv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.onhold_btn, "field 'onhold_btn' and method 'onUnHoldClicked'");
        target.onhold_btn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnHoldClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.speaker_btn, "field 'speaker_btn' and method 'onSpeakerClicked'");
        target.speaker_btn = Utils.castView(view, R.id.speaker_btn, "field 'speaker_btn'", ToggleImageButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Like mute, the speaker handler receives the view to read its checked state.
                target.onSpeakerClicked(v);
            }
        });
        target.mUserAvatarView = Utils.findRequiredViewAsType(source, R.id.avatarImageView, "field 'mUserAvatarView'", ImageView.class);
        target.statsContainer = Utils.findRequiredView(source, R.id.call_stats_view, "field 'statsContainer'");
        target.statsScrollView = Utils.findRequiredView(source, R.id.call_stats_scroll_view, "field 'statsScrollView'");
        // The stats text doubles as the tap target that toggles its own scroll container.
        view = Utils.findRequiredView(source, R.id.call_stats_text_view, "field 'statsTextView' and method 'onStatsViewClicked'");
        target.statsTextView = Utils.castView(view, R.id.call_stats_text_view, "field 'statsTextView'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStatsViewClicked();
            }
        });
        target.mLocalVideoContainer = Utils.findRequiredView(source, R.id.localVideoContainer, "field 'mLocalVideoContainer'");
        target.mRemoteVideoContainer = Utils.findRequiredView(source, R.id.remoteVideoContainer, "field 'mRemoteVideoContainer'");
        target.mLocalVideoView = Utils.findRequiredViewAsType(source, R.id.pipVideoView, "field 'mLocalVideoView'", SurfaceViewRenderer.class);
        target.mRemoteVideoView = Utils.findRequiredViewAsType(source, R.id.fullscreenRemoteVideo, "field 'mRemoteVideoView'", SurfaceViewRenderer.class);
        target.mLocalVideoProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mLocalVideoProgressBar'", ProgressBar.class);
        target.mControlsContainer = Utils.findRequiredView(source, R.id.in_call_controls, "field 'mControlsContainer'");
        target.appbar = Utils.findRequiredView(source, R.id.appbar, "field 'appbar'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // No field is stored for the hangup button; only the click binding matters.
        view = Utils.findRequiredView(source, R.id.hangup_btn, "method 'onHangupClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHangupClicked();
            }
        });
        // The chat button is likewise bound for its click only.
        view = Utils.findRequiredView(source, R.id.chat_btn, "method 'onChatClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChatClicked();
            }
        });
    }

    /**
     * Holds no references, so there is nothing to clear on unbind.
     */
    @Override
    public void unbind() {}
}
