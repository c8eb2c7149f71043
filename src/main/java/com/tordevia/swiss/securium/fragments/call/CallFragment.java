/*
 * Drives the in-call screen. It inflates the call layout and binds its views with ButterKnife.
 * Button and menu actions go to the CallPresenter, the shared CallManager singleton and the
 * WebRtcClient controller, and the presenter updates the screen through the CallView methods such
 * as setCallType, setStatus and showVideo. presenter is dereferenced in onViewCreated and
 * onDestroyView, so it must be assigned before the view is created. Video renderers are
 * initialised in onCreateView and released in onDestroyView, while renderer callbacks and the
 * close-system-dialogs receiver are attached in onStart and detached in onStop.
 */
package com.tordevia.swiss.securium.fragments.call;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.view.ToggleImageButton;

import app.alerts.AvatarLoader;
import app.alerts.ChoiceDialogs;
import app.alerts.NotificationHelper;
import app.alerts.ResultListener;
import app.base.BaseFragment;
import app.call.mvp.CallPresenter;
import app.call.mvp.CallView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import chat.message.model.Contact;
import io.reactivex.schedulers.Schedulers;
import chat.message.model.Conversation;
import app.broadcast.BroadcastHelper;
import app.webrtc.WebRtcClient;
import app.presence.CallManager;
import app.settings2.SettingsHolder;
import app.jingle.session.Jid;
import app.call.jingle.CallResult;

import kotlin.Unit;

import org.webrtc.SurfaceViewRenderer;

import io.reactivex.disposables.Disposable;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;

import app.call.CallController;
import app.call.CameraSwitchTask;
import app.call.PeerCall;
import app.call.SessionState;
import app.call.VideoQuality;

/**
 * Permission outcomes reach this class through ResultListener.onResult, and toolbar menu clicks
 * reach it through onMenuItemClick.
 */
public class CallFragment extends BaseFragment implements ResultListener, CallView, Toolbar.OnMenuItemClickListener {

    /* Accept button */
    @BindView(R.id.accept_call_btn)
    public View accept_call_btn;

    /* Username label */
    @BindView(R.id.username_tv)
    public TextView username_tv;

    /* Call state labels */
    @BindView(R.id.call_state_tv)
    public TextView call_state_tv;
    /**
     * Dot icon next to the state label, chosen by dotType in setStatus.
     */
    @BindView(R.id.call_state_iv)
    public ImageView call_state_iv;

    /* User avatar */
    @BindView(R.id.avatarImageView)
    public ImageView mUserAvatarView;

    /**
     * Background frame; its click listener set in onCreateView shows or hides the call controls.
     */
    @BindView(R.id.videoRootFrame)
    public View root;

    /**
     * Both renderers are handed to the controller in onCreateView, attached as callbacks in
     * onStart and released in onDestroyView.
     */
    @BindView(R.id.fullscreenRemoteVideo)
    public SurfaceViewRenderer mRemoteVideoView;
    @BindView(R.id.pipVideoView)
    public SurfaceViewRenderer mLocalVideoView;
    /**
     * Shown while the camera is switching (CHANGING) and hidden once setCameraState reports FRONT
     * or BACK.
     */
    @BindView(R.id.progressBar)
    public ProgressBar mLocalVideoProgressBar;

    @BindView(R.id.localVideoContainer)
    public View mLocalVideoContainer;
    @BindView(R.id.remoteVideoContainer)
    public View mRemoteVideoContainer;

    /**
     * Visible only when call stats are enabled in the global settings; the scroll view inside it
     * starts hidden and is toggled by tapping the stats text or the show-stats menu item.
     */
    @BindView(R.id.call_stats_view)
    public View statsContainer;
    @BindView(R.id.call_stats_scroll_view)
    public View statsScrollView;
    @BindView(R.id.call_stats_text_view)
    public TextView statsTextView;

    /* "Call on hold" banner */
    @BindView(R.id.onhold_btn)
    public View onhold_btn;

    /* Toggle buttons */
    @BindView(R.id.mute_btn)
    public ToggleImageButton mute_btn;
    @BindView(R.id.video_btn)
    public ToggleImageButton video_btn;
    @BindView(R.id.speaker_btn)
    public ToggleImageButton speaker_btn;

    /**
     * Row of in-call controls that the background click can hide or show.
     */
    @BindView(R.id.in_call_controls)
    public View mControlsContainer;

    /**
     * Shown only in video mode by showVideo, and the background click handler reads its visibility
     * to tell video mode from voice mode.
     */
    @BindView(R.id.appbar)
    public View appbar;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * Never assigned in this class; it must be set from outside before onViewCreated runs.
     */
    public CallPresenter presenter;
    /**
     * Guards the receiver so that onStart never registers it twice and onStop never unregisters it
     * when it is not registered.
     */
    public boolean receiverRegistered;

    public BroadcastReceiver systemDialogsReceiver = new SystemDialogsReceiver();

    /**
     * Registered in onStart for ACTION_CLOSE_SYSTEM_DIALOGS only, so onReceive sees just that
     * action while the fragment is started.
     */
    public class SystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                CallState callState = presenter.getCallState();
                if (callState != CallView.CallState.RINGING) {
                    callState = CallView.CallState.DIALING;
                }
            }
        }
    }

    /**
     * Throws RuntimeException when the host is not an AppCompatActivity. That includes a detached
     * fragment, because instanceof is false for null, so callers never get null back.
     */
    public final AppCompatActivity requireAppCompatActivity() {
        FragmentActivity fragmentActivity = getActivity();

        if (!(fragmentActivity instanceof AppCompatActivity)) {
            throw new RuntimeException("Activity is null");
        }

        return (AppCompatActivity) fragmentActivity;
    }

    public void releasePresenter() {
        if (presenter != null) presenter.updateView();
    }


    /**
     * Callbacks
     */


    public void onAcceptCallClicked() {
        // Answers only when the presenter holds a pending remote session. Clearing remoteSession
        // afterwards means a second tap cannot answer twice, and the VoIP notification is
        // cancelled in either case.
        CallPresenter presenter = this.presenter;
        SessionState pendingSession = presenter.remoteSession;
        if (pendingSession != null) {
            presenter.callManager.onAnswer(pendingSession);
            presenter.remoteSession = null;
            presenter.view.setCallType(CallView.CallState.ESTABLISHED);
        }
        NotificationHelper.cancelVoipNotification();
    }

    public void onChatClicked() {
        CallPresenter presenter = this.presenter;
        if (presenter.hasChatContact()) {
            Contact contact = CallManager.INSTANCE.getContact();
            // Loads or creates the conversation for the call contact on the io scheduler and
            // delivers the result or the error to the presenter on the main thread. The disposable
            // is kept in presenter.disposables.
            Disposable disposable = AppDatabase.Companion.getCallDao().getOrCreateConversation(contact)
                    .flatMap(CallPresenter::findChat)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(conversation -> presenter.onChatLoaded((ChatConversation) conversation),
                            error -> presenter.onChatLoadError(error));
            presenter.disposables.add(disposable);
        } else {
            // Without a chat contact, this branch first tries the contact again through loadChat.
            // If there is no contact, it opens the chat for the call request's cid, but only when
            // both the request and the account id are non-null; otherwise nothing happens.
            CallManager callManager = presenter.callManager;
            String accountUuid = callManager.accountId;
            Conversation session = callManager.callRequest;
            Contact contact = CallManager.INSTANCE.getContact();
            if (contact != null) {
                Disposable disposable = AppDatabase.Companion.getCallDao().getOrCreateConversation(contact)
                        .flatMap(CallPresenter::loadChat)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(conversation -> presenter.onChatCreated((ChatConversation) conversation),
                                error -> presenter.onChatCreateError(error));
                presenter.disposables.add(disposable);
            } else if (session != null && accountUuid != null) {
                presenter.view.showChat(accountUuid, session.cid);
            }
        }
    }

    public void onHangupClicked() {
        CallPresenter presenter = this.presenter;
        // Hangs up with a null CallResult, then marks the call FINISHED, which makes setCallType
        // finish the host activity.
        presenter.callManager.hangup((CallResult) null);
        presenter.view.setCallType(CallView.CallState.FINISHED);
        NotificationHelper.cancelVoipNotification();
    }

    /**
     * The wanted mute state is the inverse of the button's current checked state. It is applied
     * only when presenter.isCallActive() returns false. While media is pending, the value is
     * stored in pendingMute; otherwise it goes straight to the WebRTC client.
     */
    public void onMuteClicked(View view) {
        ToggleImageButton btn = (ToggleImageButton) view;
        CallPresenter presenter = this.presenter;
        boolean muted = !btn.isChecked();
        if (!presenter.isCallActive()) {
            CallManager callManager = presenter.callManager;
            if (callManager.mediaPending) {
                callManager.pendingMute = muted;
            } else {
                WebRtcClient.getInstance().setMuted(muted);
            }
            presenter.view.setMuted(muted);
        }
    }

    public void onStatsViewClicked() {
        // Any state other than GONE, including INVISIBLE, becomes GONE, and GONE becomes VISIBLE.
        statsScrollView.setVisibility(statsScrollView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the remote hold flag and broadcasts the session's server id with onhold false. The
     * call resumes only if the local hold is also off, so both holds must be cleared before audio
     * resumes.
     */
    public void onUnHoldClicked() {
        CallManager callManager = presenter.callManager;
        callManager.remoteHold = false;
        BroadcastHelper.instance.sendBroadcast(m.a0.l_2.a("com.tordevia.swiss.securium.I_ON_HOLD", "sid", callManager.callSession.getServerId(), "onhold", false));
        if (!callManager.localHold) {
            callManager.resumeCall();
        }
    }

    public void onVideoClicked() {
        AppCompatActivity activity = requireAppCompatActivity();

        if (activity == null) {
            throw new RuntimeException("Failed to check for permission: both activity and permission have to be non-null");
        }

        // A granted permission goes straight to onResult. Otherwise the request uses code 7001,
        // the only code that onRequestPermissionsResult handles, so the two values must stay
        // equal.
        if (ContextCompat.checkSelfPermission(activity, CAMERA) == PERMISSION_GRANTED) {
            onResult(true, CAMERA);
            return;
        }

        ActivityCompat.requestPermissions(activity, new String[]{CAMERA}, 7001);
    }

    @Override
    public void onResult(boolean success, String permission) {
        // Results for other permissions are ignored.
        if (CAMERA.equals(permission)) {
            if (success) {
                // Remote clients above version 1.15 support video
                if (CallManager.INSTANCE.peerInfo.version > 1.15) {
                    CallPresenter presenter = this.presenter;
                    // Toggles local video from its current state. The two setVideoFlags calls pass
                    // the same value in opposite argument positions, and the view's video button
                    // and switch-camera item follow the new state.
                    if (!presenter.callManager.isLocalVideoOn()) {
                        WebRtcClient.getInstance().setVideoFlags(16, 0);
                        presenter.view.setLocalVideoOn(true);
                    } else {
                        WebRtcClient.getInstance().setVideoFlags(0, 16);
                        presenter.view.setLocalVideoOn(false);
                    }
                } else {
                    Toast.makeText(requireAppCompatActivity(), "The remote user does not support video calls yet", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(requireAppCompatActivity(), R.string.no_camera_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The requested speaker state is the inverse of the button's checked state. While
     * presenter.isCallActive() is true, the audio router is only restored. Otherwise the speaker
     * is set, callManager.speakerOn records what the router actually reports, and the button shows
     * the requested state.
     */
    public void onSpeakerClicked(View view) {
        ToggleImageButton button = (ToggleImageButton) view;
        CallPresenter presenter = this.presenter;
        boolean speakerOn = !button.isChecked();
        if (presenter.isCallActive()) {
            presenter.callManager.audioRouter.restore();
        } else {
            CallManager callManager = presenter.callManager;
            callManager.audioRouter.setSpeaker(true, speakerOn);
            callManager.speakerOn = callManager.audioRouter.isSpeakerOn();
            presenter.view.setSpeakerOn(speakerOn);
        }
    }


    /**
     * UI helpers
     */


    @Override
    public void setCallType(CallState state) {
        // The video button is hidden only while dialing. For RINGING, the video button is visible,
        // the end-call row is invisible and the accept button is shown. A state not listed in the
        // switch changes only the video button.
        if (state == CallState.DIALING) {
            video_btn.setVisibility(View.GONE);
        } else {
            video_btn.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case DIALING:
                setAnswerControlsVisible(true);
                accept_call_btn.setVisibility(View.GONE);
                break;
            case RINGING:
                setAnswerControlsVisible(false);
                accept_call_btn.setVisibility(View.VISIBLE);
                break;
            case ESTABLISHED:
                setAnswerControlsVisible(true);
                accept_call_btn.setVisibility(View.GONE);
                // On ESTABLISHED, the speaker button is synced from CallManager, whose state may
                // have been set before this screen existed.
                speaker_btn.setOn(CallManager.INSTANCE.isSpeakerOn());
                break;
            case FINISHED:
                requireAppCompatActivity().finish();
                break;
        }
    }

    @Override
    public void setUsername(String name) {
        username_tv.setText(name);
        toolbar.setTitle(name);
    }

    @Override
    public void setOnHold(boolean active) {
        if (active) onhold_btn.setVisibility(View.VISIBLE);
        else onhold_btn.setVisibility(View.GONE);
    }

    @Override
    public void setLocalVideoOn(boolean visible) {
        // The switch-camera item appears only while local video is on. The null check covers a
        // menu that lacks the item.
        video_btn.setOn(visible);

        Menu menu = toolbar.getMenu();

        MenuItem item = menu.findItem(R.id.action_switch_camera);

        if (item != null) {
            item.setVisible(visible);

            toolbar.invalidate();
        }
    }

    @Override
    public void setSpeakerOn(boolean visible) {
        speaker_btn.setOn(visible);
    }

    @Override
    public void setMuted(boolean muted) {
        mute_btn.setOn(muted);
    }

    @Override
    public void showFatalError(String message) {
        // The dialog's click listener finishes the host activity, so a fatal error always ends the
        // call screen once acknowledged.
        m.a0.l_2.b(requireAppCompatActivity(), null, message, null, (dialog, which) -> requireAppCompatActivity().finish());
    }

    @Override
    public void indicateMediaStarted() {
    }

    @Override
    public void showVideo(boolean showVideo) {
        // Video mode shows both video containers and the app bar and hides the avatar. The state
        // and name labels become INVISIBLE, so they keep their layout space.
        mLocalVideoContainer.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        mRemoteVideoContainer.setVisibility(showVideo ? View.VISIBLE : View.GONE);
        mUserAvatarView.setVisibility(showVideo ? View.GONE : View.VISIBLE);
        appbar.setVisibility(showVideo ? View.VISIBLE : View.GONE);

        call_state_tv.setVisibility(showVideo ? View.INVISIBLE : View.VISIBLE);
        call_state_iv.setVisibility(showVideo ? View.INVISIBLE : View.VISIBLE);
        username_tv.setVisibility(showVideo ? View.INVISIBLE : View.VISIBLE);

        Activity activity = getActivity();
        if(showVideo) {
            // The screen is kept awake only during video. Leaving video clears the flag and forces
            // the controls visible, because the background click may have hidden them.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (!showVideo) {
            mControlsContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void setAnswerControlsVisible(boolean visible) {
        // Uses requireView, which throws if the fragment has no view. INVISIBLE rather than GONE
        // keeps the row's space, so the layout does not jump between RINGING and the other states.
        View answerControls = requireView().findViewById(R.id.endCallButtonsRowView);
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        answerControls.setVisibility(visibility);
    }


    /**
     * Lifecycle callbacks
     */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_call, container, false);

        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, v);

        // Disable the speaker button on tablets
        if (getResources().getBoolean(R.bool.isTablet)) {
            speaker_btn.setEnabled(false);
            speaker_btn.setAlpha(0.5f);
        }

        // Toggle the call controls when the background view is clicked
        root.setOnClickListener(v1 -> {
            if (appbar.getVisibility() == View.VISIBLE) {
                if (mControlsContainer.getVisibility() == View.VISIBLE)
                    mControlsContainer.setVisibility(View.GONE);
                else mControlsContainer.setVisibility(View.VISIBLE);
            } else {
                if (mControlsContainer.getVisibility() == View.VISIBLE) {
                    return;
                } else {
                    mControlsContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        if (SettingsHolder.getGlobalInstance().isCallStatsEnabled()) {
            statsContainer.setVisibility(View.VISIBLE);
            statsScrollView.setVisibility(View.GONE);
        } else {
            statsContainer.setVisibility(View.GONE);
        }

        final CallController controller = WebRtcClient.getInstance();

        // Paired with releaseRenderers in onDestroyView.
        controller.initRenderers(mLocalVideoView, mRemoteVideoView);

        CallManager callManager = CallManager.INSTANCE;
        Jid activeParty = callManager.remoteParty;
        String jid;
        // The avatar is loaded by the remote party's address only while the party is known and
        // media is not yet ready; otherwise the placeholder picture is shown.
        if (activeParty != null && !callManager.mediaReady) {
            jid = activeParty.address;
        } else {
            jid = null;
        }
        if (jid != null) {
            AvatarLoader.INSTANCE.loadAvatarByName(jid, mUserAvatarView, false, false);
        } else {
            mUserAvatarView.setImageResource(R.drawable.ic_contact_picture);
        }

        // Set up the toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back_dark_theme);
        toolbar.setNavigationOnClickListener((v1) -> requireAppCompatActivity().onBackPressed());
        // The menu must be inflated before the findItem calls below, which assume both stats items
        // exist in it.
        toolbar.inflateMenu(R.menu.conversation);
        toolbar.setOnMenuItemClickListener(this);

        Menu menu = toolbar.getMenu();

        if (SettingsHolder.getGlobalInstance().isCallStatsEnabled()) {
            menu.findItem(R.id.action_show_stats).setVisible(true);
            menu.findItem(R.id.action_copy_stats).setVisible(true);
        } else {
            menu.findItem(R.id.action_show_stats).setVisible(false);
            menu.findItem(R.id.action_copy_stats).setVisible(false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires presenter to be set; it subscribes the presenter to the ongoing call once the
        // views are bound.
        presenter.subscribeToCall();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!receiverRegistered) {
            requireAppCompatActivity().registerReceiver(systemDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            receiverRegistered = true;
        }

        String sessionLabel = CallFragment.class.getSimpleName();
        CallController controller = WebRtcClient.getInstance();
        // Writing the class name as the session label claims the renderer callbacks, which onStop
        // compares against before detaching them.
        controller.sessionLabel = sessionLabel;
        controller.peerCall.mediaTracks.rendererManager.setCallbacks(mLocalVideoView, mRemoteVideoView);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (receiverRegistered) {
            requireAppCompatActivity().unregisterReceiver(systemDialogsReceiver);
            receiverRegistered = false;
        }

        String sessionLabel = CallFragment.class.getSimpleName();
        CallController controller = WebRtcClient.getInstance();
        // Callbacks are detached only if this class still owns the label, so another screen that
        // claimed the renderers after onStart keeps them.
        if (TextUtils.equals(sessionLabel, controller.sessionLabel)) {
            controller.peerCall.mediaTracks.rendererManager.setCallbacks(null, null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the presenter before the renderers are handed back to the controller.
        presenter.release();

        final CallController controller = WebRtcClient.getInstance();
        controller.releaseRenderers(mLocalVideoView, mRemoteVideoView);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7001:
                // An empty result, as when the request is cancelled, becomes failure with a null
                // permission. onResult ignores that case because CAMERA.equals(null) is false.
                onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions.length > 0 ? permissions[0] : null);
                break;
        }
    }


    /**
     * CallView interface methods
     */


    @Override
    public void setStatus(int dotType, String text, int color) {
        // color is a resource id resolved through getResources.
        call_state_tv.setTextColor(getResources().getColor(color));
        call_state_tv.setText(text);
        toolbar.setSubtitle(text);

        // The dot is updated only while the label is visible, so in video mode, where the label is
        // INVISIBLE, the previous dot stays. Types 1 to 4 pick an icon, and any other value clears
        // it.
        if (call_state_tv.getVisibility() == View.VISIBLE) {
            switch (dotType) {
                case 1:
                    call_state_iv.setImageResource(R.drawable.dot_animated);
                    break;
                case 2:
                    call_state_iv.setImageResource(R.drawable.dot_green);
                    break;
                case 3:
                    call_state_iv.setImageResource(R.drawable.dot_grey);
                    break;
                case 4:
                    call_state_iv.setImageResource(R.drawable.dot_red);
                    break;
                default:
                    call_state_iv.setImageDrawable(null);
                    break;
            }
        }
    }

    @Override
    public void showChat(String accountUuid, String conversationUuid) {
        m.a0.l_2.a(requireAppCompatActivity(), "com.tordevia.swiss.securium.SHOW_CHAT",
                new String[]{"account_uuid", accountUuid,
                             "conversation_uuid", conversationUuid});
    }

    @Override
    public void setCameraState(CameraFacing facing) {
        switch (facing) {
            case BACK:
                // falls through
            case FRONT:
                // BACK falls through to FRONT. Only the front camera is mirrored, and either
                // facing ends the switching progress.
                mLocalVideoView.setMirror(facing == CameraFacing.FRONT);
                mLocalVideoProgressBar.setVisibility(View.GONE);
                break;
            case CHANGING:
                mLocalVideoProgressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showStatistics(CharSequence stats) {
        statsTextView.setText(stats);
    }

    /**
     * Popup menu
     */


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every branch falls through to return true, so every menu click is consumed, including
        // unknown ids.
        switch (item.getItemId()) {
            case R.id.action_copy_stats:
                AppCompatActivity activity = requireAppCompatActivity();
                m.a0.l_2.a(activity, "text", statsTextView.getText().toString());
                Toast.makeText(activity, R.string.msg_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_switch_camera:
                if (presenter.isCallActive()) {
                    break;
                }
                // Shows the switching state first, then queues CameraSwitchTask on the call's own
                // executor, so the switch runs off the UI thread.
                presenter.view.setCameraState(CallView.CameraFacing.CHANGING);
                CallController controller = WebRtcClient.getInstance();
                PeerCall call = controller.peerCall;
                call.executor.execute(new CameraSwitchTask(call));
                break;
            case R.id.action_set_video_quality:
                VideoQuality quality = presenter.getSessionDescription();
                // Preselection maps 240p to index 0 and 720p to index 2. Null or any other quality
                // gives 1; for example, a current 720P preselects index 2.
                int selected = 1;
                if (quality != null) {
                    switch (quality) {
                        case QUALITY_240P:
                            selected = 0;
                            break;

                        case QUALITY_720P:
                            selected = 2;
                            break;

                        default:
                            selected = 1;
                            break;
                    }
                }
                ChoiceDialogs.Companion.showChoiceDialog((AppCompatActivity) getActivity(), R.string.choose_options_video_quality, R.array.video_quality_options, selected, which -> {
                    // Maps the chosen index back the same way: 0 gives 240p, 1 gives 480p and 2
                    // gives 720p. Other indices leave the quality unchanged.
                    switch (which) {
                        case 0:
                            presenter.applySessionDescription(VideoQuality.QUALITY_240P);
                            break;
                        case 1:
                            presenter.applySessionDescription(VideoQuality.QUALITY_480P);
                            break;
                        case 2:
                            presenter.applySessionDescription(VideoQuality.QUALITY_720P);
                            break;
                        default:
                            break;
                    }
                    return Unit.INSTANCE;
                });
                break;
            case R.id.action_show_stats:
                statsScrollView.setVisibility(statsScrollView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }

        return true;
    }
}
