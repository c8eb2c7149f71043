/*
 * Drives a call screen (CallView) from shared call state, most of it held in the
 * CallManager.instance singleton. subscribeToCall wires WebRTC, XMPP status, call-manager events
 * and a speaker broadcast into view updates. It also starts a one-second tick timer, adds a
 * 60-second timeout for an unanswered incoming call, and paints the screen once through
 * updateView. release undoes this: it disposes the subscriptions list, cancels both timers and
 * unregisters the receiver. updateStatus picks the status line from the hold flag, the account's
 * online flag, the ICE state and the call duration.
 */
package app.call.mvp;

import com.tordevia.swiss.securium.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.broadcast.BroadcastHelper;
import app.presence.CallManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;
import app.settings2.SettingsHolder;
import app.base.BasePresenter;
import d.a.a.a.s0.LocaleHelper;
import app.call.jingle.CallResult;
import app.webrtc.WebRtcClient;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import m.a0.l_2;

import app.call.SessionState;
import app.call.VideoQuality;

import org.webrtc.PeerConnection;
import org.webrtc.StatsReport;

import io.reactivex.Observable;
import io.reactivex.SingleSource;

public class CallPresenter extends BasePresenter<CallView> {

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * first loads this class; timer and stats callbacks post through it to reach the view.
	 */
	public static Handler mainHandler = new Handler();

	public final CallManager callManager = CallManager.instance;
	/**
	 * Holds only what subscribeWith adds; release disposes and clears it, while disposables added
	 * through addDisposable are not kept here.
	 */
	public final List<io.reactivex.disposables.Disposable> subscriptions = new LinkedList<io.reactivex.disposables.Disposable>();

	public Timer tickTimer;
	public Timer timeoutTimer;

	/**
	 * Set from the account's connection state; the call timer is shown only while this is true.
	 */
	public boolean accountOnline;

	/**
	 * Written by the first subscription in subscribeToCall with the latest session from
	 * WebRtcClient.
	 */
	public SessionState remoteSession;

	public BroadcastReceiver speakerReceiver = new SpeakerStateReceiver();

	/**
	 * Used to sort stats reports by type before they are printed.
	 */
	public final StatsReportComparator reportComparator = new CallPresenter.StatsReportComparator();

	@Override
	public void a() {
		release();
	}

	@Override
	public void onAccountLoaded(Account acc, Throwable throwable) {
		// On success, sets the online flag at once and then follows the account from the DAO under
		// the key "account", on the main thread; load and stream errors both end in
		// showFatalError.
		if (throwable == null) {
			updateOnlineState(acc);
			AccountDao dao = AppDatabase.Companion.getAccountDao();
			String accountUid = acc.getId();
			addDisposable("account", dao.observeAccountById(accountUid).observeOn(AndroidSchedulers.mainThread()).subscribe(acc2 -> {
				updateOnlineState(acc2);
			}, e -> {
				view.showFatalError(e.getLocalizedMessage());
			}));
		} else {
			view.showFatalError(throwable.getLocalizedMessage());
		}
	}

	/** Whether the call's counterpart is a known contact, whose chat the call screen can open. */
	public boolean hasChatContact() {
		return callManager.getContact() != null;
	}

	/** The video quality chosen on the call screen, for this call and as the setting. */
	public void applySessionDescription(VideoQuality quality) {
		// setSdpSemantics writes the value to both the CallManager and the global settings.
		setSdpSemantics(quality);
	}

	public void onChatLoadError(Throwable throwable) {
		view.showFatalError(throwable.toString());
	}

	public void onChatCreateError(Throwable throwable) {
		view.showFatalError(throwable.toString());
	}

	public void onChatLoaded(ChatConversation conv) {
		view.showChat(conv.accountId, conv.cid);
	}

	public void onChatCreated(ChatConversation conv) {
		view.showChat(conv.accountId, conv.cid);
	}

	/**
	 * Runs the same query as loadChat: the conversation is looked up only by its cid.
	 */
	public static SingleSource<ChatConversation> findChat(Conversation databaseChat) {
		return AppDatabase.Companion.getCallDao().loadChatConversation(
			databaseChat.cid
		);
	}

	public static SingleSource<ChatConversation> loadChat(Conversation databaseChat) {
		return AppDatabase.Companion.getCallDao().loadChatConversation(
			databaseChat.cid
		);
	}

	/**
	 * Errors and completion are swallowed, so a failing stream stops silently; the disposable is
	 * kept for release.
	 */
	public final <T> void subscribeWith(Observable<T> observable, io.reactivex.functions.Consumer<T> consumer) {
		io.reactivex.disposables.Disposable subscription = observable
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(consumer, e -> {

			}, () -> {

			});

		subscriptions.add(subscription);
	}

	public final void updateOnlineState(Account account) {
		// Only ONLINE counts, so any other connection state turns the call timer off.
		accountOnline = account.getConnectionState() == XmppConnection.ConnectionState.ONLINE;
	}

	public static void refreshCallView(CallPresenter presenter) {
		presenter.updateStatus();
	}

	public VideoQuality getSessionDescription() {
		return CallManager.instance.videoQuality;
	}

	/**
	 * Stores a video quality, despite the name: once on CallManager for the current call and once
	 * in the global settings.
	 */
	public void setSdpSemantics(VideoQuality sdpSemantics) {
		CallManager callManager = CallManager.instance;
		callManager.setVideoQuality(sdpSemantics);

		SettingsHolder appManager = SettingsHolder.getGlobalInstance();
		appManager.setVideoQuality(sdpSemantics);
	}

	public void subscribeToCall() {
		subscribeWith(WebRtcClient.getInstance().sessions, session -> CallPresenter.this.remoteSession = session);

		// Builds the text only while call stats are enabled, then posts it to the main handler.
		subscribeWith(WebRtcClient.getInstance().peerCall.statsMonitor.statsSubject, reports -> {
			SettingsHolder appManager = SettingsHolder.getGlobalInstance();
			if (appManager.isCallStatsEnabled()) {
				SpannableStringBuilder builder = new SpannableStringBuilder();

				if (reports != null) {
					// Sorts in place; null reports and reports without a type come first, and null
					// entries are skipped below.
					Arrays.sort(reports, reportComparator);

					for (StatsReport r : reports) {
						if (r == null) {
							continue;
						}
						// Each span covers only the text just appended: if the builder holds 3
						// chars and the type is "ssrc", the length becomes 7 and red is applied to
						// 3..7.
						ForegroundColorSpan typeSpan = new ForegroundColorSpan(Color.rgb(255, 0, 0));
						builder.append(r.type);
						builder.setSpan(typeSpan, builder.length() - r.type.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						builder.append(" ").append(r.id);
						builder.append("\n");

						if (r.values != null) {
							for (int n = 0; n < r.values.length; n++) {
								// Value names are green, and each value sits indented on its own
								// line under the report header.
								ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.rgb(0, 255, 0));
								builder.append("  ").append(r.values[n].name);
								builder.setSpan(nameSpan, builder.length() - r.values[n].name.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								builder.append("   ").append(r.values[n].value).append("\n");
							}
						}
					}
				}

				mainHandler.post(() -> view.showStatistics(builder));
			}
		});

		subscribeWith(WebRtcClient.getInstance().peerCall.mediaTracks.rendererManager.hasVideoSubject, active -> view.showVideo(active.booleanValue()));

		// true means front camera; the choice is shown and also stored on CallManager.frontCamera.
		subscribeWith(WebRtcClient.getInstance().peerCall.mediaTracks.rendererManager.readySubject, front -> {
			view.setCameraState(front.booleanValue() ? CallView.CameraFacing.FRONT : CallView.CameraFacing.BACK);

			CallManager.instance.frontCamera = front;
		});

		// Local video is switched off in every listed negotiation state; other states leave it as
		// it is.
		subscribeWith(WebRtcClient.getInstance().peerCall.stateSubject, state -> {
			switch (state) {
				case IDLE:
				case CREATING_OFFER:
				case SENDING_OFFER:
				case ACCEPTING_ANSWER:
				case CREATING_ANSWER:
				case SENDING_ANSWER:
					view.setLocalVideoOn(false);
					break;
			}
		});

		// Each ICE state change refreshes the status line.
		subscribeWith(WebRtcClient.getInstance().peerCall.iceConnectionStates, state -> updateStatus());

		subscribeWith(XmppConnectionService.getStatusSubject(), state -> {
			if (state != null) {
				switch (state.status) {
					// On login failures the XMPP message is stored as a fixed display name for the
					// call session's server id; CALL_HANGUP later shows it as a fatal error.
					case ERROR_MAX_LOGIN_ATTEMPTS_REACHED:
					case ERROR_UNAUTHORIZED:
						ChatMessage msg = callManager.callSession;
						if (msg != null) {
							callManager.putDisplayName(msg.getServerId(), new CallManager.FixedDisplayName(state.message));
						}
						break;
				}
			}
		});

		// Registered through addDisposable under "call_state", so it is not in the subscriptions
		// list.
		addDisposable("call_state", CallManager.instance.callStates.observeOn(AndroidSchedulers.mainThread()).subscribe(ev -> {
			switch (ev) {
				case PEER_READY:
					view.setStatus(2, LocaleHelper.resources.getString(R.string.ringing), android.R.color.white);
					break;
				case CALL_ACCEPTED:
					view.setCallType(CallView.CallState.ESTABLISHED);
					break;
				case CALL_HANGUP:
					ChatMessage msg = callManager.callSession;
					CallManager.DisplayName event = null;
					if (msg != null) {
						event = callManager.getDisplayName(msg);
					}
					// A stored display name means the call ended on an error, so it is shown and
					// removed instead of marking the call FINISHED.
					if (event != null) {
						callManager.removeDisplayName(msg);
						view.showFatalError(event.getDisplayName(SecuriumApplication.instance));
					} else {
						view.setCallType(CallView.CallState.FINISHED);
					}
					break;
				case CALL_PAUSED:
					view.setOnHold(true);
					break;
				case CALL_RESUMED:
					view.setOnHold(false);
					break;
				case FIRST_MEDIA_PACKET_RECEIVED:
					updateStatus();
					view.indicateMediaStarted();
					break;
			}
		}));

		// release unregisters this receiver.
		BroadcastHelper.instance.registerReceivers(new String[]{"ch.tordevia.securium.swiss.SPEAKER_STATE_CHANGED"}, speakerReceiver);

		// Earlier timers are cancelled so that calling subscribeToCall again does not leave two
		// running.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		// an incoming call left ringing (status 5) is ended after a minute
		if (callManager.callSession != null &&
			callManager.callSession.getMediaType() == 0 &&
			callManager.callSession.getStatus() == 5) {
			timeoutTimer = new Timer();
			timeoutTimer.schedule(new TimeoutTask(), 60000L);
		}

		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}

		tickTimer = new Timer();
		// The first tick comes after 100 ms and then one every 1000 ms; each tick posts
		// updateStatus to the main handler.
		tickTimer.scheduleAtFixedRate(new TickTask(), 100L, 1000L);

		updateView();
	}

	public void release() {
		for (io.reactivex.disposables.Disposable subscription : subscriptions) {
			subscription.dispose();
		}

		subscriptions.clear();

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}

		BroadcastHelper.instance.unregisterReceiver(speakerReceiver);
	}

	public final boolean isIncoming() {
		// A session with mediaType 0 counts as incoming, the same test the timeout uses.
		return callManager.callSession != null && callManager.callSession.getMediaType() == 0;
	}

	public final boolean isCallActive() {
		// Returns the hold flag, so true means the call is on hold.
		return callManager.isOnHold();
	}

	public final CallView.CallState getCallState() {
		ChatMessage lastMessage = callManager.callSession;

		if (lastMessage == null) {
			return CallView.CallState.FINISHED;
		}

		// Status 5 maps to RINGING for mediaType 0 and DIALING otherwise; status 0 is ESTABLISHED,
		// and every other status or a missing call is FINISHED.
		switch (lastMessage.getStatus()) {
			case 5:
				if (lastMessage.getMediaType() == 0) {
					return CallView.CallState.RINGING;
				} else {
					return CallView.CallState.DIALING;
				}
			case 0:
				return CallView.CallState.ESTABLISHED;
		}

		return CallView.CallState.FINISHED;
	}

	public final void updateStatus() {
		// Being on hold takes precedence over every other status.
		if (isCallActive()) {
			view.setStatus(0, LocaleHelper.resources.getString(R.string.on_hold), android.R.color.white);
			return;
		}

		// The duration is shown only when the account is online, the call has connected before,
		// and ICE is CONNECTED or COMPLETED.
		if (accountOnline && callManager.wasConnected) {
			final PeerConnection.IceConnectionState iceState = callManager.lastIceState;
			boolean connectionActive =
				iceState == PeerConnection.IceConnectionState.CONNECTED
					|| iceState == PeerConnection.IceConnectionState.COMPLETED;

			if (connectionActive) {
				// With no session the duration is 0.
				long seconds = callManager.callSession == null ? 0 : (callManager.callSession.refreshDuration());

				// For 3725 s: h=1, min=62%60=2, sec=5, giving "1:02:05"; for 125 s, h=0, giving
				// "02:05".
				final int h = (int) seconds / 3600;
				final int min = (int) (seconds / 60) % 60;
				final int sec = (int) (seconds) % 60;

				if (h > 0) {
					view.setStatus(
						4,
						String.format(Locale.ENGLISH, "%d:%02d:%02d", h, min, sec),
						android.R.color.white
					);
				} else {
					view.setStatus(
						4,
						String.format(Locale.ENGLISH, "%02d:%02d", min, sec),
						android.R.color.white
					);
				}

				return;
			}
		}

		// If l_2.l() is false the no-internet text is shown; otherwise the text is reconnecting
		// (state 0) after an earlier connection, ringing (2) once the peer is ready, or connecting
		// (1).
		if (!l_2.l()) {
			view.setStatus(0, LocaleHelper.resources.getString(R.string.no_internet_connection), R.color.colorNoInternetConnection);
		} else {
			int waitMessageId;
			int state = 0;

			if (callManager.wasConnected) {
				waitMessageId = R.string.reconnecting;
			} else {
				if (callManager.peerReady) {
					waitMessageId = R.string.ringing;
					state = 2;
				} else {
					waitMessageId = R.string.connecting;
					state = 1;
				}
			}

			view.setStatus(state, LocaleHelper.resources.getString(waitMessageId), android.R.color.white);
		}
	}

	public final void updateView() {
		ChatMessage lastMessage = callManager.callSession;

		// With no session the screen is marked finished and nothing else is painted.
		if (lastMessage == null) {
			view.setCallType(CallView.CallState.FINISHED);
			return;
		}

		CallView.CallState callState = getCallState();
		view.setCallType(callState);

		// With the vibration setting on and an outgoing call, the peer shows as caller_hidden;
		// otherwise the conversationId is shown.
		String peer = (SettingsHolder.getGlobalInstance().isVibrationEnabled()
			&& !isIncoming()) ? LocaleHelper.resources.getString(R.string.caller_hidden) : callManager.conversationId;
		view.setUsername(peer);
		updateStatus();

		// Each toggle is read back from CallManager so the screen matches the call's current
		// state.
		view.setOnHold(isCallActive());
		view.setMuted(callManager.isMuted());
		view.setSpeakerOn(callManager.isSpeakerOn());
		view.setLocalVideoOn(callManager.isLocalVideoOn());
	}

	public class TickTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, so the refresh is posted to the main handler.
			mainHandler.post(() -> refreshCallView(CallPresenter.this));
		}
	}

	public class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			// The ringing condition is checked again when the timer fires, so a call answered or
			// ended within the minute is left alone; otherwise it ends with TIMEOUT.
			mainHandler.post(() -> {
				if (callManager.callSession != null &&
					callManager.callSession.getMediaType() == 0 &&
					callManager.callSession.getStatus() == 5) {
					CallManager.onCallEnded(CallResult.TIMEOUT);
					view.setCallType(CallView.CallState.FINISHED);
				}
			});
		}
	}

	public class SpeakerStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the speaker-state action is handled; the new state is read from CallManager,
			// not from the intent.
			if ("ch.tordevia.securium.swiss.SPEAKER_STATE_CHANGED".equals(intent.getAction())) {
				view.setSpeakerOn(callManager.isSpeakerOn());
			}
		}
	}

	/**
	 * Typed reports compare by type string; a null report or null type sorts before a typed one.
	 * For example, lhs null and rhs "ssrc" returns -1; two untyped reports return 0.
	 */
	public class StatsReportComparator implements Comparator<StatsReport>  {
		@Override
		public int compare(StatsReport lhs, StatsReport rhs) {
			if (lhs == null || lhs.type == null || rhs == null || rhs.type == null) {
				if (lhs != null && lhs.type != null) {
					return 1;
				} else if (rhs != null && rhs.type != null) {
					return -1;
				}

				return 0;
			}

			return lhs.type.compareTo(rhs.type);
		}
	}
}
