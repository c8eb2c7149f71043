/*
 * Runs one chat screen. It loads a conversation, its messages and its contact from the app
 * database, and reflects connection, call, typing and encryption state in the view. It sends,
 * edits, quotes, deletes and receipts messages through the current chat client. onStart registers
 * the database and service subscriptions, and onStop removes the SMP listener and ends the typing
 * state. File sharing is a chain: shareFile checks the file server, requestToken stores a token in
 * the static authToken, uploadPendingFile reads the static UploadService.pendingUri, uploadFile
 * copies and posts the file, and onFileUploaded sends the result as a message. Encryption
 * callbacks are replayed on the main thread before they touch the view.
 */
package app.chat.ui;

import com.tordevia.swiss.securium.R;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.paging.DataSource;
import androidx.paging.PagedList;
import androidx.paging.RxPagedListBuilder;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import app.chat.BasePresenter;
import app.core.di.Injector;
import app.net.api.ApiClient;
import app.net.model.TokenResponse;
import app.net.model.StatusResponse;
import app.net.model.FileInfo;
import app.otr.ConversationUsers;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import chat.message.model.UrlTransformFilter;
import chat.message.model.ChatMessage;
import app.model.chat.Quote;
import app.crypto.state.SmpListener;
import app.crypto.state.AvatarFetcher;
import app.crypto.state.StatusEvent;
import app.crypto.state.SessionState;
import app.crypto.state.SmpResult;
import app.crypto.state.SmpMessage;
import app.crypto.state.SmpAction;
import app.presence.AccountManager2;
import app.presence.CallManager;
import app.service.XmppService;
import app.presence.PresenceCache;
import app.service.upload.QueuedMessage;
import app.service.upload.UploadService;
import app.service.upload.UploadedFile;
import app.settings2.SettingsHolder;
import d.a.a.a.s0.LocaleHelper;
import app.xmpp.chat.ChatClient;
import app.xmpp.chat.ChatClients;
import app.jingle.session.Jid;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;

import m.a0.l_2;

import net.java.otr4j.OtrException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Besides presenting the conversation, it receives session and SMP callbacks as an SmpListener,
 * but only between onStart and onStop.
 */
public class ConversationPresenter extends BasePresenter<ConversationView> implements SmpListener {
    /**
     * Static, so every presenter shares one token. Null means none is known yet, and shareFile
     * then asks for one through requestToken. uploadFile sends it as a Bearer header.
     */
    public static String authToken;
    /**
     * Built when the class loads, on that thread's Looper. cancelTypingTimeout removes the pending
     * typing runnable from it, and typingHandler below is the same instance.
     */
    public static Handler handler = new Handler();
    /**
     * Passed as the only argument to the TokenResponse sent in requestToken.
     */
    public static final Integer UID_EXTERNAL_STORAGE = 1;
    /**
     * Contacts of a group chat's participants. onConversationLoaded sets it to null and fills it
     * asynchronously, so it stays null for one-to-one chats and until the query returns.
     * onTypingChanged uses it to turn a typer's address into a name.
     */
    public List<Contact> members;
    public Conversation conversation;
    /**
     * The message being edited or quoted. It is set together with inputMode and cleared by
     * resetInputMode.
     */
    public ChatMessage selectedMessage;
    /**
     * Derived in onConversationLoaded from the account's connection state. While it is true,
     * showTitle shows a connecting text instead of the cached subtitle.
     */
    public boolean connecting;
    /**
     * Compared with its earlier value in onConversationLoaded, so view.onConnectionChanged fires
     * only when the online state flips.
     */
    public boolean online;
    /**
     * Cached by updateTitle so that showTitle can redraw without recomputing when only the
     * connecting flag changes.
     */
    public String title;
    public String subtitle;
    /**
     * Mirrors CallManager's call-active flag. updateCallState writes it and forwards it to
     * view.setCallActive only when it changes.
     */
    public boolean activate_sending_files;
    /**
     * True after setTyping(true). stopTyping sends a stop only while this is set.
     */
    public boolean typing;
    /**
     * Runnable posted on handler by the screen to end typing later. cancelTypingTimeout removes it
     * but keeps the reference.
     */
    public Runnable typingTimeout;
    /**
     * NORMAL until editMessage or quoteMessage switches it. sendMessage checks it for QUOTE, and
     * resetInputMode puts it back.
     */
    public InputMode inputMode = InputMode.NORMAL;
    /**
     * Guards updateSmpState so that a peer's question opens one dialog per request rather than one
     * per callback.
     */
    public boolean smpRequestShown;
    // Pending file transfers
    public CompositeDisposable uploadDisposables;
    /**
     * Boxed flags that are unboxed in conditions. The constructor sets all three to false, so they
     * start non-null.
     */
    public Boolean downloading;
    public Boolean uploading;
    /**
     * Set by uploadFile when a file is over the size limit, and reset there once the too-large
     * toast is shown.
     */
    public Boolean fileTooLarge;
    /**
     * Registered under the "chat_members" key for chats that have no member query. Both methods do
     * nothing, so disposing it is harmless.
     */
    public Disposable emptyDisposable;
    public String accountUuid;
    public String jid;
    /**
     * A value above 0 opens the chat scrolled to that message. loadMessages sets it to 0 after the
     * first positioned load. It must not be null, because loadConversation unboxes it.
     */
    public Long messageId;
    /**
     * The conversation id whose draft has been read. While it is null, onConversationLoaded still
     * reads the draft; once set, later emissions leave the input alone.
     */
    public String draftReference;
    /**
     * The draft last read from attributes or written by saveDraft.
     */
    public String draftText;

    /**
     * Only sets up state and opens no subscriptions. Loading starts in onStart.
     */
    public ConversationPresenter(String accountUuid, String jid, Long messageId) {
        Boolean no = false;
        smpRequestShown = false;
        uploadDisposables = new CompositeDisposable();
        downloading = no;
        uploading = no;
        fileTooLarge = no;
        // A do-nothing Disposable, reused as a key placeholder in onConversationLoaded.
        emptyDisposable = new Disposable() {
            @Override
            public boolean isDisposed() {
                return false;
            }

            @Override
            public void dispose() {
            }
        };
        this.accountUuid = accountUuid;
        this.jid = jid;
        this.messageId = messageId;
        this.draftReference = null;
        this.draftText = null;
    }

    // Turns links in the message body into clickable spans
    public static ChatMessage linkify(ChatMessage message) {
        String body = message.getText();
        // A null body leaves the message untouched. The same instance is returned in both cases,
        // which lets loadMessages use this as a map function over the paged source.
        if (body != null) {
            SpannableString text = new SpannableString(body);
            Linkify.addLinks(text, ChatMessage.URL_PATTERN, null, null, UrlTransformFilter.Companion.getInstance());
            message.setLinkifiedText(text);
        }
        return message;
    }

    /**
     * The size label uses decimal units and integer division. For example, 800 gives "800 B", 2500
     * gives "2 KB" and 1,500,000 gives "1 MB", because 1500 kilobytes is over 1000. The file
     * details are written through setMessageText, then the EditText is read back and sent. A null
     * response therefore sends whatever the field already holds, and an empty field sends nothing.
     * After that the input is cleared and the progress bar is hidden.
     */
    public final void onFileUploaded(FileInfo response, EditText text) {
        int size;
        if (response != null) {
            size = response.size;
        } else {
            size = 0;
        }
        String sizePrefix;
        // 1000 bytes still counts as bytes. Only a size above 1000 moves to kilobytes, and only
        // above 1000 kilobytes to megabytes.
        if (1000 >= size) {
            sizePrefix = size + " B";
        } else {
            int kilobytes = size / 1000;
            sizePrefix = 1000 >= kilobytes ? kilobytes + " KB" : size / 1000000 + " MB";
        }
        if (response != null) {
            String fileInfo = response.fileName + "\n" + sizePrefix + "\nfileId: " + response.fileId;
            view.setMessageText(fileInfo);
        }
        sendMessage(text.getText().toString().trim(), null);
        view.resetInput();
        view.setMessageText("");
        view.showToast(R.string.file_uploaded);
        view.setUploadProgressVisibility(View.GONE);
    }

    /**
     * Takes the file from the static UploadService.pendingUri. The name is split at its last dot:
     * "report.final.pdf" gives "report.final" and "pdf".
     */
    public void uploadPendingFile(EditText text, FragmentActivity activity, Context context) {
        Uri fileUri = UploadService.pendingUri;
        String fileName = getFileName(fileUri, activity);
        // getFileName can return null. hasNoExtension is false for null, so a null name passes
        // this check.
        if (hasNoExtension(fileName)) {
            view.showSnackbar(activity.getString(R.string.file_unsupported));
            return;
        }
        // An upload goes ahead only when the current account id is "temp". For any other account
        // the pending file is dropped here.
        if (!AccountManager2.getInstance().getCurrentAccount().getId().equals("temp") && fileUri != null) {
            view.showSnackbar(activity.getString(R.string.upload_not_allowed));
            UploadService.pendingUri = null;
            return;
        }
        if (fileUri != null) {
            // A null name reaching the substring calls throws inside this try. It ends up as the
            // file_error toast rather than a crash.
            try {
                uploadFile(text, activity, context, fileUri,
                        fileName.substring(0, fileName.lastIndexOf(".")),
                        fileName.substring(fileName.lastIndexOf(".") + 1));
            } catch (Exception e) {
                e.printStackTrace();
                view.showToast(R.string.file_error);
            } finally {
                // The pending Uri is cleared whether the upload started or failed, so attach does
                // not pick the same file up again.
                UploadService.pendingUri = null;
            }
        }
    }

    public void onMessageError(Throwable exception) {
        view.showError(exception.getLocalizedMessage());
    }

    /**
     * Unlike the other error handlers, this one also ends the loading state.
     */
    public void onRequestFailed(Throwable exception) {
        view.setLoading(false);
        view.showError(exception.getLocalizedMessage());
    }

    /**
     * The view shows the unencrypted state before the session manager is told to stop.
     */
    public void stopEncryption() {
        view.setSessionStatus(SessionState.UNENCRYPTED);
        AvatarFetcher.instance.stopSession(conversation);
    }

    /**
     * Subscribes to the conversation under the "conversation" key. With a target message, it first
     * looks up that message's list position, then loads the page around it. If the lookup fails,
     * the error is shown and the list loads from position 0.
     */
    public final void loadConversation() {
        view.showLoading();
        addDisposable("conversation", AppDatabase.Companion.getCallDao().observeConversation(jid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConversationLoaded, exception -> view.showError(exception.getLocalizedMessage())));
        if (messageId > 0L) {
            final Disposable disposable = AppDatabase.Companion.getMessageDao().getPosition(jid, messageId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            position -> loadMessages(position),
                            exception -> {
                                view.showError(exception.getLocalizedMessage());
                                loadMessages(0);
                            });
            // Added without a key, unlike the other subscriptions here.
            disposables.add(disposable);
        } else {
            loadMessages(0);
        }
    }

    public void resetInputMode() {
        inputMode = InputMode.NORMAL;
        selectedMessage = null;
        view.setEditMode(false, null);
    }

    /**
     * A typing-stop is sent only when typing was announced, so repeated calls send nothing more.
     * The timeout is removed in every case.
     */
    public final void stopTyping() {
        if (typing) {
            setTyping(false);
        }
        cancelTypingTimeout();
    }

    /**
     * Chooses an action from the session state. An encrypted, verified session is stopped. An
     * encrypted but unverified one shows its status. Without encryption, a missing contact shows
     * an error, and a session already in progress shows that status. Otherwise the peer's online
     * resources decide: none gives a message, one starts the session on it, and several let the
     * user choose, after which startOtrSession starts it.
     */
    public void startEncryption() {
        AvatarFetcher otrManager = AvatarFetcher.instance;
        StatusEvent authState = otrManager.getSessionState(otrManager.keyOf(conversation));

        if (authState != null && authState.isEncrypted()) {
            SessionState status = authState.getStatus();
            if (status == SessionState.ESTABLISHED_VERIFIED) {
                stopEncryption();
            } else {
                view.showSessionStatus(conversation, status);
            }
        } else {
            Conversation current = conversation;
            Contact contact = this.contact;
            if (contact == null) {
                view.showError("Contact is null");
                return;
            }
            if (authState != null && authState.getStatus() == SessionState.IN_PROGRESS) {
                view.showSessionStatus(current, SessionState.IN_PROGRESS);
                return;
            }
            // For example, resources {"phone", "laptop"} give size 2, so the view offers both. A
            // single "phone" starts the session at once.
            Set<String> resources = PresenceCache.INSTANCE.getOnlineResources(contact);
            int size = resources.size();
            if (size != 0) {
                if (size != 1) {
                    view.chooseResource(new ArrayList<>(resources));
                } else {
                    AvatarFetcher.instance.startSession(conversation, resources.iterator().next());
                }
            } else {
                view.showMessage(R.string.encryption_not_possible);
            }
        }
    }

    /**
     * Forwards only real changes. onStart calls this once directly and again on every stateChanges
     * emission.
     */
    public final void updateCallState() {
        final boolean active = CallManager.instance.isCallActive();
        if (activate_sending_files != active) {
            activate_sending_files = active;
            view.setCallActive(activate_sending_files);
        }
    }

    /**
     * Passes the conversation's own account and address, so the same filter that screens listener
     * callbacks in updateSessionState lets this one through.
     */
    public void refreshSessionState() {
        Conversation current = conversation;
        if (current != null) {
            AvatarFetcher otrManager = AvatarFetcher.instance;
            StatusEvent state = otrManager.getSessionState(otrManager.keyOf(current));
            updateSessionState(current.accountId, current.getJid().address, state);
        }
    }

    /**
     * Reads the current SMP state for the conversation and runs it through updateSmpState, with
     * the same account and address filter.
     */
    public void refreshSmpState() {
        Conversation current = conversation;
        if (current != null) {
            AvatarFetcher otrManager = AvatarFetcher.instance;
            SmpMessage state = otrManager.getSmpState(otrManager.keyOf(current));
            updateSmpState(current.accountId, current.getJid().address, state);
        }
    }

    /**
     * A group shows its participant count as a plural string; with 3 participants,
     * getQuantityString formats the count 3. A one-to-one chat shows online or offline from the
     * contact, and it counts as offline until the contact has loaded.
     */
    public final void updateTitle() {
        title = titleOf(conversation);
        if (isGroupChat()) {
            int count = conversation.getParticipants().size();
            subtitle = LocaleHelper.resources.getQuantityString(R.plurals.chat_members_count, count, count);
        } else {
            Contact contact = this.contact;
            if (contact != null) {
                subtitle = contact.isOnline()
                        ? LocaleHelper.resources.getString(R.string.online)
                        : LocaleHelper.resources.getString(R.string.offline);
            } else {
                subtitle = LocaleHelper.resources.getString(R.string.offline);
            }
        }
        showTitle();
    }

    /**
     * The connecting text replaces the subtitle on screen only. The cached subtitle is kept, so it
     * returns when connecting ends.
     */
    public final void showTitle() {
        view.setTitle(title);
        if (connecting) {
            String prepareStatus = LocaleHelper.resources.getString(R.string.connecting);
            view.setSubtitle(prepareStatus);
        } else {
            view.setSubtitle(subtitle);
        }
    }

    /**
     * Refuses when a call is already in progress, and shows call-unavailable when l_2.l() is
     * false. Otherwise it prepares an outgoing call under a new id and registers a display name
     * for it. When the contact has online resources that pass the l_2.h or l_2.i test, each gets a
     * ready check and the call is placed 5000 ms later. If none qualify, the call is placed at
     * once.
     */
    public void startCall() {
        if (!CallManager.instance.isCallInProgress()) {
            if (!l_2.l()) {
                view.showCallUnavailable();
            } else {
                final CallManager call = CallManager.instance;
                Conversation current = conversation;
                // prepare (startCall) below starts the call state afresh
                final Jid peer = current.getJid();
                call.remoteParty = peer;
                String callId = l_2.a(50);
                Contact callTarget = contact;
                call.setContact(callTarget);
                Set<String> callMembers = null;
                String displayName;
                // && binds tighter than ||, so the privacy setting alone is enough to hide the
                // caller. A contact's anonymous-call flag does the same only when the contact is
                // loaded.
                if (callTarget != null && callTarget.isAnonymousCall || SettingsHolder.getGlobalInstance().isPrivacyEnabled()) {
                    displayName = LocaleHelper.resources.getString(R.string.caller_hidden);
                    call.putDisplayName(callId, new CallManager.FixedDisplayName(displayName));
                } else {
                    displayName = titleOf(current);
                    call.putDisplayName(callId, new CallManager.FixedDisplayName(displayName));
                }
                call.remoteParty = current.getJid();
                call.prepare(current, displayName, 1, callId);
                // direction 1 above makes it an outgoing call
                if (callTarget != null) {
                    List<String> reachable = new ArrayList<>();
                    for (String resource : PresenceCache.INSTANCE.getOnlineResources(callTarget)) {
                        if (l_2.h(resource) || l_2.i(resource)) {
                            reachable.add(resource);
                        }
                    }
                    // The LinkedHashSet drops duplicate resources and keeps their online order.
                    callMembers = new LinkedHashSet<>(reachable);
                }
                if (callMembers != null && !callMembers.isEmpty()) {
                    for (String member : callMembers) {
                        // callTarget is non-null here, because callMembers is built only inside
                        // the callTarget != null branch.
                        call.sendReadyCheck(Jid.withResource(callTarget.jid, member));
                    }
                    CallManager.handler.postDelayed(() -> call.call(peer), 5000L);
                } else {
                    call.call(peer);
                }
                l_2.m();
            }
        } else {
            view.showMessage(R.string.error_call_in_progress);
        }
    }

    public final boolean checkLocked() {
        // "locked" is read with optBoolean, so a missing key or missing attributes count as
        // unlocked. A locked chat shows its notice and makes sendMessage return early.
        if (conversation != null && conversation.attributes != null && conversation.attributes.optBoolean("locked")) {
            view.showConversationLocked();
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroupChat() {
        // Type 1 marks a group. A conversation that has not loaded yet counts as one-to-one.
        return conversation != null && conversation.type == 1;
    }

    /**
     * Groups open a member picker and invite the chosen members through the current client.
     * Success needs no reply on screen, and only errors are shown. With no client, the
     * not-connected error appears. One-to-one chats open the contact's info.
     */
    public void openInfo() {
        if (isGroupChat()) {
            view.showMemberPicker(conversation, selection -> {
                final ChatClient client = ChatClients.current();
                if (client != null) {
                    Disposable disposable = client.inviteMembers(conversation, selection)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                    },
                                    exception -> view.showError(exception.getLocalizedMessage()));
                    disposables.add(disposable);
                } else {
                    view.showError(LocaleHelper.resources.getString(R.string.error_not_connected));
                }
            });
        } else {
            view.openContactInfo(conversation);
        }
    }

    /**
     * The quote copies the message's id, sender, name, time, direction and text, so the view does
     * not keep reading the message itself. sendMessage later uses selectedMessage's uuid as the
     * reply target.
     */
    public void quoteMessage(ChatMessage message) {
        inputMode = InputMode.QUOTE;
        selectedMessage = message;
        Quote quote = new Quote(
                message.getUuid(), message.getCounterpart(), message.getDisplayName(), message.getTimestamp(),
                message.getDirection(), message.getText()
        );
        view.setQuoteMode(true, quote);
    }

    @Override
    public void onStart() {
        // Loads the conversation before the listeners are added, so the first callbacks can find
        // it set.
        loadConversation();

        AvatarFetcher.instance.addSmpListener(this);
        addDisposable("update_name_cache", XmppService.getInstance().nameCache.updates
                .observeOn(AndroidSchedulers.mainThread()).subscribe(key -> updateTitle()));
        addDisposable("call_state", CallManager.instance.stateChanges
                .observeOn(AndroidSchedulers.mainThread()).subscribe(state -> updateCallState()));
        // This network subscription goes into the plain disposables without a key.
        disposables.add(Injector.get().component.connectivity.monitor.availability
                .observeOn(AndroidSchedulers.mainThread()).subscribe(flag -> view.setNetworkAvailable(flag)));
        // No observeOn is applied, so onTypingChanged runs on the thread on which typingChanges
        // emits.
        addDisposable("typing_status", XmppService.getInstance().typingChanges.subscribe(this::onTypingChanged));
        // Sets the call state once now, whether or not stateChanges emits soon.
        updateCallState();
    }

    public final void cancelTypingTimeout() {
        Runnable timeout = typingTimeout;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
    }

    public void onLoadError(Throwable exception) {
        view.showError(exception.getLocalizedMessage());
    }

    /**
     * Each toast needs both its flag and at least one pending observer. clear() disposes every
     * upload and download observer but keeps the container usable for later transfers. The
     * progress bar is always hidden.
     */
    public void cancelUploads() {
        boolean wasUploading = uploading;
        Boolean no = false;
        if (wasUploading && uploadDisposables.size() > 0) {
            view.showToast(R.string.upload_cancelled);
            uploading = no;
        }
        if (downloading && uploadDisposables.size() > 0) {
            view.showToast(R.string.download_cancelled);
            downloading = no;
        }
        uploadDisposables.clear();
        view.setUploadProgressVisibility(View.GONE);
    }

    /**
     * Needs a loaded conversation, because its account id and cid are read straight away.
     */
    public void resumeSession() {
        Conversation current = conversation;
        AvatarFetcher.instance.resumeSession(current.accountId, current.cid);
    }

    /**
     * The Boolean argument is not read. The state comes from the typing-status map for this
     * account, keyed by the conversation's contact address. A chat of type 0 shows the
     * conversation title. Other chats show the first typer, by member name when it is found, or
     * else the raw id, along with the number of typers. For example, typers "a" and "b" in a group
     * give the name of "a" with a count of 2.
     */
    public void onTypingChanged(Boolean changed) {
        if (conversation == null || accountUuid == null) return;
        XmppService xmppService = XmppService.getInstance();
        String userAccount = accountUuid;
        String chat = conversation.contactJid;

        ConversationUsers typingStatus = xmppService.getTypingStatus(userAccount);
        Contact typingContact = null;
        final Set<String> typers = typingStatus.usersByConversation.get(chat);

        if (typers != null && !typers.isEmpty()) {
            Conversation current = conversation;
            if (current.type == 0) {
                view.showTyping(true, titleOf(current), 1);
            } else {
                String typingContactId = typers.iterator().next();
                if (members != null && typingContactId != null) {
                    for (Contact contact : members) {
                        if (typingContactId.equals(contact.jid.address)) {
                            typingContact = contact;
                            break;
                        }
                    }
                }
                String typingName = typingContact != null ? typingContact.getName() : typingContactId;
                view.showTyping(true, typingName, typers.size());
            }
        } else {
            view.showTyping(false, null, 0);
        }
    }

    /**
     * The static helpers below let the anonymous upload observer in uploadFile call back into a
     * given presenter.
     */
    public static void setTyping(ConversationPresenter presenter, boolean value) {
        presenter.setTyping(value);
    }

    public static void onFileUploaded(ConversationPresenter presenter, FileInfo response, EditText text) {
        presenter.onFileUploaded(response, text);
    }

    /**
     * Returns the stored value, so a caller can use the assignment as an expression.
     */
    public static Boolean setDownloading(ConversationPresenter presenter, Boolean value) {
        presenter.downloading = value;
        return value;
    }

    public static Boolean setUploading(ConversationPresenter presenter, Boolean value) {
        presenter.uploading = value;
        return value;
    }

    /**
     * Download and upload failures look the same: the file_error toast, and the progress bar
     * hidden.
     */
    public static void onDownloadFailed(ConversationPresenter presenter, Throwable error) {
        presenter.view.showToast(R.string.file_error);
        presenter.view.setUploadProgressVisibility(View.GONE);
    }

    /**
     * Forwards to the instance method that writes a successful response body to the app's external
     * files directory.
     */
    public static void saveDownloadedFile(ConversationPresenter presenter, Response<ResponseBody> response, Context context) {
        presenter.saveDownloadedFile(response, context);
    }

    public static void onUploadFailed(ConversationPresenter presenter, Throwable error) {
        presenter.view.showToast(R.string.file_error);
        presenter.view.setUploadProgressVisibility(View.GONE);
    }

    public void onSendError(Throwable exception) {
        view.showError(exception.getLocalizedMessage());
    }

    /**
     * observeConversation keeps emitting, so this runs again on every change. Each run
     * re-registers the keyed subscriptions for contact, account and members. A one-to-one chat
     * also watches its contact and refreshes the title whenever the contact changes.
     */
    public void onConversationLoaded(Conversation loaded) {
        conversation = loaded;
        if (loaded.type != 1) {
            addDisposable("contact", AppDatabase.Companion.getSessionDao().observeContact(loaded.accountId, loaded.getJid().getBareJid())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(found -> {
                        contact = found;
                        updateTitle();
                    }, exception -> view.showError(exception.getLocalizedMessage())));
        }
        updateTitle();
        view.bindConversation(loaded);
        String conversationAccount = loaded.accountId;
        // distinctUntilChanged stops repeated identical states from reaching the handler.
        addDisposable("account", AppDatabase.Companion.getAccountDao().observeAccountById(conversationAccount)
                .map(account -> account.getConnectionState())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        connectStatus -> {
                            // The old flags are kept so that XOR finds flips. Going from
                            // CONNECTING to ONLINE flips both: showTitle restores the subtitle and
                            // onConnectionChanged fires.
                            boolean wasConnecting = connecting;
                            boolean wasOnline = online;

                            connecting = connectStatus == XmppConnection.ConnectionState.CONNECTING;
                            online = connectStatus == XmppConnection.ConnectionState.ONLINE;

                            if (connecting ^ wasConnecting) {
                                showTitle();
                            }
                            if (online ^ wasOnline) {
                                view.onConnectionChanged();
                            }
                        }, exception -> view.showError(exception.getLocalizedMessage())));

        // Cleared first, so onTypingChanged never matches against a list that belongs to an
        // earlier emission.
        members = null;
        if (conversation.type == 1) {
            // A one-time query, unlike the streams above. Later participant changes reach members
            // only when the conversation emits again.
            addDisposable("chat_members", AppDatabase.Companion.getSessionDao().getContactsByJids(accountUuid, conversation.getParticipants())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        members = list;
                    }));
        } else {
            addDisposable("chat_members", emptyDisposable);
        }
        view.setGroupMode(loaded.type == 1);

        // Runs only on the first emission. For example, attributes {"draft":"hi"} put "hi" into
        // the input. A blank draft is kept in draftText but not shown.
        if (draftReference == null) {
            final String text = loaded.attributes != null ? loaded.attributes.optString("draft", null) : null;
            draftReference = loaded.cid;
            draftText = text;
            if (text != null && !StringsKt.isBlank(text)) {
                view.setDraftText(text);
            }
        }
    }

    public void onConversationCreated(Conversation created) {
        view.setLoading(false);
        view.showMessage(R.string.conversation_created);
        view.openConversation(created);
    }

    @Override
    public void onStop() {
        super.onStop();
        AvatarFetcher.instance.removeSmpListener(this);
        stopTyping();
    }

    /**
     * Builds a paged list of this chat's messages, each one linkified as it loads, with 25-item
     * pages and a first load of 50. A position above 0 becomes the initial key, the view scrolls
     * to it, and messageId drops to 0 so that later reloads start normally.
     * BackpressureStrategy.LATEST keeps only the newest list when the view falls behind.
     */
    public final void loadMessages(int position) {
        DataSource.Factory<Integer, ChatMessage> factory =
                AppDatabase.Companion.getMessageDao().getPagedMessages(accountUuid, jid).map(ConversationPresenter::linkify);

        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(25)
                .setInitialLoadSizeHint(50)
                .build();

        Integer targetTextPosition;
        if (position > 0) {
            targetTextPosition = position;
            view.scrollToPosition(position);
            messageId = 0L;
        } else {
            targetTextPosition = null;
        }

        // No observeOn is applied here. RxPagedListBuilder's default notify scheduler is the main
        // thread.
        addDisposable("messages", new RxPagedListBuilder<>(factory, config)
                .setInitialLoadKey(targetTextPosition)
                .buildFlowable(BackpressureStrategy.LATEST)
                .subscribe(messages -> view.submitMessages(messages)));
    }

    public void deleteMessage(ChatMessage message) {
        final ChatClient client = ChatClients.current();
        // With no client, nothing happens, including no local change.
        if (client != null) {
            // The editor refuses a message that the peer has not received: the user is told, as
            // PendingMessageSender reports it.
            try {
                client.deleteMessage(conversation, message);
            } catch (RuntimeException notDeletable) {
                view.showError(notDeletable.getLocalizedMessage());
                return;
            }
            // The delete is kept on this side too, as the peer's app keeps it (MessageEditor.redactMessages).
            final String accountId = conversation.accountId;
            disposables.add(io.reactivex.Completable.fromAction(() -> AppDatabase.Companion.getMessageDao()
                            .changeEditedBodyToNull(accountId, java.util.Collections.singletonList(message.uuid)))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, exception -> view.showError(exception.getLocalizedMessage())));
        }
    }

    /**
     * Turns an upload-service action into a chat message. The completion actions use
     * UploadService.lastUpload. Start and failure actions produce a short notice that contains the
     * file name.
     */
    public void onUploadEvent(String action, String fileName) {
        ChatMessage message;
        if (action.equals("ch.tordevia.cloudsecurium.SHARE_COMPLETE")) {
            message = createFileMessage(UploadService.lastUpload);
        } else if (action.equals("ch.tordevia.cloudsecurium.SHARE_FAILED")) {
            message = createMessage("Sharing of file '" + fileName + "' failed");
        } else if (action.equals("ch.tordevia.cloudsecurium.UPLOAD_START")) {
            message = createMessage("File '" + fileName + "' is going to share");
        } else if (action.equals("ch.tordevia.cloudsecurium.UPLOAD_FAILED")) {
            message = createMessage("Sharing of file '" + fileName + "' failed");
        } else if (action.equals("ch.tordevia.cloudsecurium.UPLOAD_COMPLETE")) {
            message = createFileMessage(UploadService.lastUpload);
        } else {
            message = null;
        }

        final Conversation thisConv = conversation;
        ChatClient client = ChatClients.current();
        if (client == null) {
            return;
        }

        boolean unavailable = client.isUnavailable();
        // A one-to-one chat sends even when the client reports itself unavailable. Only group
        // chats queue.
        if (isGroupChat() && unavailable) {
            // Keep the message until the group chat can take it
            UploadService.queue().add(new QueuedMessage(thisConv, message));
        } else {
            client.sendMessage(thisConv, message);
        }
    }

    /**
     * firstOrError takes one snapshot of the message's conversation. If the stream ends without
     * one, the error reaches the view.
     */
    public void openMessage(ChatMessage message) {
        disposables.add(
                AppDatabase.Companion.getCallDao().observeConversation(message.getConversationId()).firstOrError()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(found -> view.showMessageContext(found, message),
                                exception -> view.showError(exception.getLocalizedMessage()))
        );
    }

    /**
     * Empty text and locked chats send nothing. Other text is stored first. After the save
     * completes, the message goes out through whichever client is current at that moment, and with
     * no client it stays stored only. fileJson, when given, becomes the media path.
     */
    public void sendMessage(String message, String fileJson) {
        if (TextUtils.isEmpty(message)) return;
        if (checkLocked()) return;

        // A securium://otp link is sent as a one-time code message
        String code = null;
        // Ordinary text parses to a Uri with no matching scheme, and any parse exception is
        // ignored, so both fall through to a normal text message. A matching link whose query
        // contains a space is also sent as text.
        try {
            final Uri url = Uri.parse(message);
            if ("securium".equals(url.getScheme()) && "otp".equals(url.getAuthority())) {
                final String query = url.getQuery();
                if (query != null && !query.contains(" ")) {
                    code = url.getQueryParameter("code");
                }
            }
        } catch (Exception ignore) {
        }

        ChatMessage newMessage;
        if (code != null) {
            // The code from the link's "code" parameter replaces the typed text. A link without
            // that parameter gives a null code and is sent as plain text.
            newMessage = l_2.a(conversation, code);
        } else {
            newMessage = createMessage(message);
        }
        if (fileJson != null) {
            newMessage.setMediaPath(fileJson);
        }
        // A message typed while quoting answers the quoted one.
        if (inputMode == InputMode.QUOTE && selectedMessage != null) {
            newMessage.setReplyToId(selectedMessage.getUuid());
        }
        final Conversation thisConv = conversation;
        final ChatMessage thisMessage = newMessage;
        disposables.add(
                AppDatabase.Companion.getMessageDao().saveMessage(newMessage)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> {
                                    final ChatClient client = ChatClients.current();
                                    if (client != null) {
                                        client.sendMessage(thisConv, thisMessage);
                                    }
                                },
                                postMessageError -> view.showError(postMessageError.getLocalizedMessage())
                        )
        );
    }

    /**
     * The view gets the message's current text to edit. submitEdit finishes the edit and
     * resetInputMode leaves the mode.
     */
    public void editMessage(ChatMessage message) {
        inputMode = InputMode.EDIT;
        selectedMessage = message;
        view.setEditMode(true, selectedMessage.getText());
    }

    /**
     * Events for other conversations are dropped by comparing the account id and bare address. A
     * status that carries an error shows the status first and the error after it.
     */
    public void updateSessionState(String accountUuid, String jid, StatusEvent state) {
        if (conversation != null && state != null && conversation.accountId.equals(accountUuid)
                && conversation.getJid().address.equals(jid)) {
            view.setSessionStatus(state.getStatus());
            Exception error = state.getError();
            if (error != null) {
                view.showError(error.getLocalizedMessage());
            }
        }
    }

    /**
     * Called with the resource the user picked after chooseResource.
     */
    public void startOtrSession(String resource) {
        AvatarFetcher.instance.startSession(conversation, resource);
    }

    /**
     * A failing SMP answer shows its OtrException message instead of propagating.
     */
    public void respondToSmp(String question, String answer) {
        try {
            if (false) {
                throw (OtrException) null;
            }
            AvatarFetcher.instance.answerSmp(conversation, question, answer);
        } catch (OtrException e) {
            view.showError(e.getLocalizedMessage());
        }
    }

    /**
     * A question from the peer opens the dialog once. Any other action resets the guard, so the
     * next question shows again. The dialog reads the contact's name, so it relies on the contact
     * having loaded.
     */
    public void updateSmpState(String accountUuid, String jid, SmpMessage state) {
        if (conversation != null && state != null && conversation.accountId.equals(accountUuid)
                && conversation.getJid().address.equals(jid)) {
            if (state.getAction() == SmpAction.THEY_ASKED) {
                // Show the peer's question only once per request
                if (!smpRequestShown) {
                    Conversation current = conversation;
                    view.showSmpRequest(current, contact.getName(), state.getText());
                    smpRequestShown = true;
                }
            } else {
                smpRequestShown = false;
            }
        }
    }

    /**
     * The local update and the input reset happen even without a client, so the list shows the
     * edit and edit mode ends in both cases. The update runs on the io scheduler, keyed by
     * conversation id and uuid, with the new text and edit time.
     */
    public void submitEdit(ChatMessage message) {
        final ChatClient client = ChatClients.current();
        if (client != null) {
            client.correctMessage(conversation, message);
        }
        // The edited text is kept on this side too, so the list shows it.
        final ChatMessage edited = message;
        disposables.add(io.reactivex.Completable.fromAction(() -> AppDatabase.Companion.getMessageDao()
                        .updateMessageEdits(edited.conversationId, edited.uuid, edited.getText(), edited.editTime))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, exception -> view.showError(exception.getLocalizedMessage())));
        resetInputMode();
    }

    /**
     * Works on clones, so the messages the caller holds are not changed. Every clone is saved with
     * pending cleared and its status upgraded. Only after that save succeeds are read receipts
     * sent, and only for clones that report isUnanswered.
     */
    public void markAsRead(List<ChatMessage> messages) {
        final List<ChatMessage> forReceipting = new ArrayList<>();

        for (ChatMessage message : messages) {
            ChatMessage copy = message.cloneMessage();
            copy.setPending(false);
            copy.upgradeStatus();
            forReceipting.add(copy);
        }
        disposables.add(
                AppDatabase.Companion.getMessageDao().saveMessages(forReceipting)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> {
                                    for (ChatMessage respond : forReceipting) {
                                        if (respond.isUnanswered()) {
                                            final ChatClient client = ChatClients.current();
                                            if (client != null) {
                                                client.sendReadReceipt(conversation, respond);
                                            }
                                        }
                                    }
                                },
                                exception -> view.showError(exception.getLocalizedMessage())));
    }

    /**
     * For example, "notes" gives true, "a.pdf" gives false and ".hidden" gives false. Null gives
     * false, so callers must check for null themselves.
     */
    public final Boolean hasNoExtension(String fileName) {
        return fileName != null && !fileName.contains(".");
    }

    /**
     * Values of 0 or below do nothing. Otherwise the message's position is looked up off the main
     * thread, and the view scrolls on it.
     */
    public void scrollToMessage(String jid, Long messageId) {
        if (messageId > 0L) {
            disposables.add(
                    AppDatabase.Companion.getMessageDao().getPosition(jid, messageId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    position -> view.scrollToPosition(position),
                                    error -> view.showError(error.getLocalizedMessage())
                            ));
        }
    }

    @Override
    public void onStatusEvent(String accountUuid, String jid, StatusEvent state) {
        // Told from the OTR hub's worker and the XMPP reader thread: the view work runs on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(() -> updateSessionState(accountUuid, jid, state));
    }

    @Override
    public void onSmpMessage(String accountUuid, String jid, SmpMessage state) {
        // AvatarFetcher tells of SMP on the XMPP reader thread, inside otr4j's SMP step: the
        // dialog and the toasts go to the main thread, so the step ends and its answer goes out.
        AndroidSchedulers.mainThread().scheduleDirect(() -> showSmpMessage(accountUuid, jid, state));
    }

    /**
     * The SMP guard is updated first. For this conversation, the result is then matched by
     * ordinal: 0 verified, 1 an error showing the state's number, 2 aborted and 3 mismatch. Any
     * other ordinal shows nothing. Reordering SmpResult's constants would change these meanings.
     */
    public void showSmpMessage(String accountUuid, String jid, SmpMessage state) {
        updateSmpState(accountUuid, jid, state);

        if (conversation != null && state != null && conversation.accountId.equals(accountUuid)
                && conversation.getJid().address.equals(jid)) {
            SmpResult error = state.getResult();
            if (error != null) {
                switch (error.ordinal()) {
                    case 0:
                        view.showMessage(R.string.fingerprint_verified);
                        break;
                    case 1:
                        view.showAlert(R.string.fingerprint_verification_error, new Object[]{"Error " + state.getNumber()});
                        break;
                    case 2:
                        view.showAlert(R.string.fingerprint_verification_error, R.string.smp_error_aborted);
                        break;
                    case 3:
                        view.showAlert(R.string.fingerprint_verification_error, R.string.smp_error_mismatch);
                        break;
                }
            }
        }
    }

    /**
     * Each message gets a fresh random UUID. Its status is 2 when the session manager reports the
     * conversation as encrypted, and 0 otherwise.
     */
    public final ChatMessage createMessage(final String message) {
        final int status;
        if (AvatarFetcher.instance.isEncrypted(conversation)) {
            status = 2;
        } else {
            status = 0;
        }

        return new ChatMessage(java.util.UUID.randomUUID().toString(), conversation, message, 0, status);
    }

    /**
     * Returns null for a null upload. Otherwise it builds a message like createMessage's, with the
     * file name as both text and media path, the upload URL as media URL, and media type 6.
     */
    public final ChatMessage createFileMessage(UploadedFile item) {
        if (item == null) {
            return null;
        }
        final int status;
        if (AvatarFetcher.instance.isEncrypted(conversation)) {
            status = 2;
        } else {
            status = 0;
        }

        ChatMessage messageItem = new ChatMessage(java.util.UUID.randomUUID().toString(), conversation, item.name, 0, status);
        messageItem.setMediaType(6);
        messageItem.setMediaUrl(item.url);
        messageItem.setMediaPath(item.name);
        return messageItem;
    }

    /**
     * The flag is set even when there is no conversation or client, so stopTyping will still try
     * to send a stop later.
     */
    public final void setTyping(boolean sending) {
        typing = sending;
        final ChatClient client = ChatClients.current();
        Conversation current = conversation;
        if (current != null && client != null) {
            client.sendTypingState(current, sending);
        }
    }

    /**
     * Checks the file server before anything is sent. If no token is held, the token step goes
     * first. If the check fails, the server-unavailable snackbar is shown and the pending Uri is
     * kept.
     */
    public void shareFile(EditText text, FragmentActivity activity, Context context) {
        ApiClient.getInstance().createApi().checkStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<StatusResponse>() {
                    @Override
                    public void onSuccess(StatusResponse authDiscovery) {
                        // A known token skips the token request
                        if (authToken == null) {
                            requestToken(text, authDiscovery.status, activity, context);
                        } else {
                            uploadPendingFile(text, activity, context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showSnackbar(activity.getString(R.string.server_unavailable));
                        passThrough(null);
                    }
                });
    }

    /**
     * Only the status "success" leads to a token request, and a token that arrives triggers the
     * pending upload. Any other status shows server-unavailable and clears the stored token.
     */
    public void requestToken(EditText text, String status, FragmentActivity activity, Context context) {
        if (status.equals("success")) {
            ApiClient.getInstance().createApi().authenticate(new TokenResponse(UID_EXTERNAL_STORAGE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenDescription) {
                            authToken = tokenDescription.token;
                            uploadPendingFile(text, activity, context);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } else {
            view.showSnackbar(activity.getString(R.string.server_unavailable));
            authToken = null;
        }
    }

    public final String getFileName(final Uri uri, FragmentActivity activity) {
        String result = null;

        if (uri != null && uri.getScheme() != null) {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        // The cursor is closed in finally, even when reading the column throws.
                        cursor.close();
                    }
                }
            }
            // Otherwise the last path segment is the file name
            if (result == null) {
                String path;
                Integer cut;
                path = uri.getPath();

                cut = path != null ? path.lastIndexOf("/") : null;

                result = cut != null && cut != -1 ? path.substring(cut + 1) : path;
            }
        }

        return result;
    }

    /**
     * Only successful responses are written. The name comes from Content-Disposition after its
     * first "=", with quotes removed; `attachment; filename="r.pdf"` gives "r.pdf". File.getName
     * keeps only the last path part, so a name containing directories cannot leave the target
     * folder. The snackbar and progress reset follow every successful response.
     */
    public final void saveDownloadedFile(Response<ResponseBody> body, Context context) {
        File file;
        if (body.isSuccessful()) {
            String contentDisposition = body.headers().get("Content-Disposition");
            String contentType = body.headers().get("Content-Type");

            String fileName = "";
            boolean fileNameAndContentDis = (contentType != null) & (contentDisposition != null);
            if (fileNameAndContentDis) {
                // This runs only when both Content-Disposition and Content-Type are present.
                fileName = new File(contentDisposition.substring(contentDisposition.indexOf("=") + 1).replace("\"", "")).getName();
                contentType.substring(contentType.indexOf("/") + 1).replace("plain", "txt");
            }

            ResponseBody responseBody = body.body();
            if (responseBody != null) {
                FileOutputStream outputStream = null;
                InputStream inputStream = responseBody.byteStream();
                file = new File(context
                        .getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), fileName);

                // Never overwrite an earlier download of the same name
                int count = 1;
                // If "r.pdf" exists, "1_r.pdf" is tried, then "2_r.pdf", until a free name is
                // found.
                while (file.exists()) {
                    file = new File(
                            context.getExternalFilesDir(
                                    Environment.getDataDirectory().getAbsolutePath()),
                            count + "_" + fileName);
                    count++;
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    l_2.a(inputStream, outputStream);
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            view.showSnackbar(context.getString(R.string.file_saved) + ": storage/Android/data/com.tordevia.swiss.securium/files/data");
            view.setUploadProgressVisibility(View.GONE);
        }
    }

    /**
     * Copies the picked content into the cache directory as name.suffix, then posts it as the
     * multipart field "file2transfer" with the stored token. The observer joins uploadDisposables,
     * so cancelUploads can stop it. Success sends the file details as a message. Both outcomes
     * clear the uploading flag.
     */
    public void uploadFile(EditText text, FragmentActivity activity, Context context, Uri fileUri, String fileName, String fileSuffixParsed) {
        if (authToken == null) {
            view.showMessage(R.string.no_file_server_token);
        }

        MultipartBody.Part part = null;
        File file;
        if (fileName != null && fileSuffixParsed != null) {
            InputStream inputStream;
            try {
                inputStream = activity.getContentResolver().openInputStream(fileUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                inputStream = null;
            }

            Cursor cursor = activity.getContentResolver().query(fileUri, null, null, null, null);

            long file_size;
            if (cursor != null) {
                cursor.moveToFirst();
                // The size comes from the provider's "_size" column. With no cursor, the size
                // counts as 0 and the file passes the limit.
                file_size = cursor.getLong(cursor.getColumnIndex("_size"));
                cursor.close();
            } else file_size = 0L;

            // Files above 100 MB are not uploaded
            Boolean tooLarge;
            // Integer division in megabytes: 100,999,999 bytes gives 100 and is allowed, while
            // 101,000,000 gives 101 and is refused.
            if ((file_size / 1000000L) > 100L) {
                fileTooLarge = true;
                tooLarge = true;
            } else tooLarge = false;

            if (!tooLarge) {
                // The content is copied to a temporary file in the cache directory
                file = new File(context.getCacheDir(),
                        new File(fileName + "." + fileSuffixParsed).getName());
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                OutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    outputStream = null;
                }

                try {
                    l_2.a(inputStream, outputStream);
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else file = null;
        } else {
            file = null;
        }

        if (file != null) {
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("*/*"), file);

            part = MultipartBody.Part.createFormData(
                    "file2transfer", file.getName(), requestFile);
        }

        Boolean stop = false;
        // The too-large case shows its toast, resets the shared flag for the next attempt, and
        // ends before any request is made.
        if (part == null && fileTooLarge) {
            view.showToast(R.string.file_too_large);
            fileTooLarge = stop;
            stop = true;
        }

        if (stop) return;

        Single<FileInfo> requestUploadFile =
                ApiClient.getInstance().createApi().uploadFile("Bearer " + authToken, part);

        view.setUploadProgressVisibility(View.VISIBLE);
        uploading = true;

        CompositeDisposable pending = uploadDisposables;

        Single<FileInfo> scheduled = requestUploadFile.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver<FileInfo> observer = new DisposableSingleObserver<FileInfo>() {
            @Override
            public void onSuccess(FileInfo response) {
                onFileUploaded(ConversationPresenter.this, response, text);
                setUploading(ConversationPresenter.this, false);
            }

            @Override
            public void onError(Throwable e) {
                onUploadFailed(ConversationPresenter.this, e);
                uploading = false;
            }
        };
        // Subscribing first and adding afterwards still works: an observer that is already
        // finished is simply disposed by a later clear.
        scheduled.subscribe(observer);
        pending.add(observer);
    }

    /**
     * Returns its argument unchanged. shareFile calls it with null and ignores the result.
     */
    public static String passThrough(String value) {
        return value;
    }

    /**
     * EDIT and QUOTE are both entered with a selectedMessage, and resetInputMode returns to
     * NORMAL.
     */
    public enum InputMode {
        NORMAL,
        EDIT,
        QUOTE
    }


    // Members the chat screen (ChatFragment) calls.

    public static Handler typingHandler = handler;

    /** The contact of a one-to-one chat, loaded with the conversation. Null for group chats. */
    public Contact contact;

    /**
     * Only sets the field. The title, contact and subscriptions are not refreshed until the next
     * database emission.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /** The conversation id whose draft this presenter holds. */
    public String getCachedAccountName() {
        return draftReference;
    }

    /** The draft text last loaded or saved, compared before writing a new one. */
    public String getCachedStatusText() {
        return draftText;
    }

    public static void onTitleSaved() {
    }

    public static void onTitleSaveError(Throwable error) {
        error.printStackTrace();
    }

    /** A file picked while the screen was away is uploaded when it comes back (the file server's token fetched first). */
    public void attach(EditText input, FragmentActivity activity, Context context) {
        // Does nothing when no file is pending or when there is no input field to read the result
        // into.
        if (UploadService.pendingUri != null && input != null) {
            shareFile(input, activity, context);
        }
    }

    /**
     * Pulls the current session and SMP states once, through the same filters as the callbacks.
     */
    public void updateEncryptionState() {
        refreshSessionState();
        refreshSmpState();
    }

    public void startObserving() {
        // Same as onStart, including loading the conversation and registering the subscriptions.
        onStart();
    }

    /**
     * Cancels downloads as well as uploads, because both share one container.
     */
    public void cancelTasks() {
        cancelUploads();
    }

    public boolean isClosed() {
        // True once the view has been detached.
        return view == null;
    }

    /** A group is trusted as a whole; a one-to-one contact once the roster subscription exists. */
    public boolean isTrusted() {
        if (isGroupChat()) {
            return true;
        }
        // A subscription value of 0 counts as untrusted, and so does a contact that has not
        // loaded.
        return contact != null && contact.getSubscription() != 0;
    }

    /**
     * deleteMessage returns rather than throws when the peer refuses, so one refused message does
     * not stop the rest.
     */
    public void deleteMessages(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            deleteMessage(message);
        }
    }

    public void replyToMessage(ChatMessage message) {
        quoteMessage(message);
    }

    public void forwardMessage(ChatMessage message) {
        if (conversation != null) {
            view.shareMessage(conversation, message);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean value) {
        downloading = value;
    }

    /** Downloads share the transfer disposables, so cancelUploads stops them too. */
    public CompositeDisposable getDownloadDisposables() {
        return uploadDisposables;
    }

    public Runnable getTypingRunnable() {
        return typingTimeout;
    }

    public void setTypingRunnable(Runnable runnable) {
        typingTimeout = runnable;
    }

    public boolean isTyping() {
        return typing;
    }

    public boolean isUnsupportedFile(String fileName) {
        return fileName == null || hasNoExtension(fileName);
    }

    /**
     * With a storage token the file is uploaded at once. Without one, the file is kept as the
     * pending upload and shareFile asks for a token first.
     */
    public void sendFile(EditText text, FragmentActivity activity, Context context, Uri uri, String name, String extension) {
        if (authToken != null) {
            uploadFile(text, activity, context, uri, name, extension);
        } else {
            // The Uri waits in the static pending slot. uploadPendingFile picks it up after the
            // token arrives.
            UploadService.pendingUri = uri;
            shareFile(text, activity, context);
        }
    }

    /**
     * A null action is ignored. Otherwise the path is passed on as the file name in notices.
     */
    public void onSharingEvent(String action, String path) {
        if (action != null) {
            onUploadEvent(action, path);
        }
    }

    public void openDetails() {
        openInfo();
    }

    public void toggleEncryption() {
        startEncryption();
    }

    public static void onMembersInvited() {
    }

    public void onInviteError(Throwable error) {
        view.showError(error.getLocalizedMessage());
    }

    /**
     * Ends the progress snackbar before opening the new group's conversation.
     */
    public void onGroupCreated(Conversation created) {
        view.showProgressSnackbar(false);
        view.openConversation(created);
    }

    public void onCreateGroupError(Throwable error) {
        view.showProgressSnackbar(false);
        view.showError(error.getLocalizedMessage());
    }

    /** The name the user gave the conversation, else its own name. */
    public static String titleOf(Conversation conversation) {
        return conversation.customName != null ? conversation.customName : conversation.name;
    }

    /** Stores the draft in the conversation's attributes, where onConversationLoaded reads it. */
    public io.reactivex.Completable saveDraft(String conversationId, String text) {
        app.db.conversation.ConversationDao dao = AppDatabase.Companion.getCallDao();
        // One read of the stored conversation, then the update: a dispose while it runs ends it quietly.
        return dao.observeConversation(conversationId).firstOrError().flatMapCompletable(stored -> io.reactivex.Completable.fromAction(() -> {
            org.json.JSONObject attributes = stored.attributes != null ? stored.attributes : new org.json.JSONObject();
            attributes.put("draft", text);
            stored.attributes = attributes;
            dao.updateConversation(stored);
            draftText = text;
        }));
    }

    /** The screen is gone for good: its subscriptions end and the view is let go. */
    public void close() {
        detachView();
    }
}
