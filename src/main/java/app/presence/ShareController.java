/*
 * Hands files between the chat screen and an external enterprise app through explicit intents.
 * buildShareTargets fills backend, userFrom and userWith from a conversation's account and
 * participants. buildMainActivityIntent copies backend and userFrom into each outgoing intent
 * along with a mode, and the start methods add userWith or a filename. Results come back as
 * intents matching actionFilter; readIncomingIntent stores the reported file and updates the
 * sender, recipients and backend. The methods after getInstance are the names the chat screen
 * calls, each delegating to one method above.
 */
package app.presence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;

import app.jingle.session.Jid;
import app.service.upload.UploadService;
import app.service.upload.UploadedFile;
import chat.message.model.ChatConversation;
import chat.message.model.ChatMessage;
import chat.message.model.Conversation;

import java.util.ArrayList;

public class ShareController {
  /**
   * Eagerly built at class load; getInstance returns this object.
   */
  public static ShareController instance = new ShareController();

  public Uri shareUri;
  public IncomingFile incomingFile;
  public String userFrom;
  public ArrayList<String> userWith;
  public String backend;

  public static class ShareTarget {
    public ChatConversation conversation;
    public ChatMessage file;

    public ShareTarget(ChatConversation conversation, ChatMessage file) {
      this.conversation = conversation;
      this.file = file;
      // jid and path stay null when the conversation or the message is null.
      this.jid = conversation != null ? conversation.getJid() : null;
      this.path = file != null ? file.mediaPath : null;
    }

    /** Where the file goes (the conversation's JID) and its local path, for sending it once connected. */
    public Jid jid;
    public String path;
  }

  public ArrayList<ShareTarget> shareTargets;

  public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  // Returns true (after showing a toast) when the enterprise app is not installed.
  public final boolean checkEnterpriseInstalled(Context context) {
    PackageManager pm = context.getPackageManager();
    boolean installed = false;

    try {
      pm.getPackageInfo("ch.tordevia.cloudsecurium.enterprise", PackageManager.GET_ACTIVITIES);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException e) {
    }

    if(installed){
      return false;
    }

    Toast.makeText(context, R.string.enterprise_not_installed, Toast.LENGTH_SHORT).show();
    return true;
  }

  public final Intent buildMainActivityIntent(String mode){
    Intent i = new Intent();
    // Targets a component in another package, so startActivity throws ActivityNotFoundException
    // when that app is missing.
    i.setClassName("ch.tordevia.cloudsecurium.enterprise", "ch.tordevia.cloudsecurium.ui.activity.MainActivity");
    i.putExtra("app_from", "SwissSecurium");
    i.putExtra("mode", mode);

    // backend and userFrom are null until buildShareTargets or readIncomingIntent sets them.
    i.putExtra("backend", backend);
    i.putExtra("userFrom", userFrom);

    return i;
  }

  public void reportError(Throwable throwable) {
    showErrorToast(throwable);
  }

  public final void showErrorToast(Throwable throwable) {
    Toast.makeText(SecuriumApplication.instance, throwable.getLocalizedMessage(), Toast.LENGTH_LONG)
        .show();
  }

  public IntentFilter actionFilter = new IntentFilter();

  public static void resetShareState() {
    return;
  }

  public static void resetUploadState() {
    return;
  }

  public static void resetPickState() {
    return;
  }

  public void readIncomingIntent(Intent shareIntent) {
    // filepath and filename start as null on each call, so missing extras give an IncomingFile
    // with null fields. userFrom, userWith and backend, by contrast, keep their earlier values
    // when their extras are absent.
    String filepath = null;
    String filename = null;
    if (shareIntent.hasExtra("filepath")) {
      filepath = shareIntent.getStringExtra("filepath");
    }
    if (shareIntent.hasExtra("filename")) {
      filename = shareIntent.getStringExtra("filename");
    }

    incomingFile = new IncomingFile(filepath, filename);
    // the file the cloud app tells of: on SHARE_COMPLETE or UPLOAD_COMPLETE it is the file message the chat sends
    UploadService.lastUpload = new UploadedFile(filename, filepath);

    if(shareIntent.hasExtra("userFrom")) {
      userFrom = shareIntent.getStringExtra("userFrom");
    }

    if(shareIntent.hasExtra("userWith")) {
      userWith = shareIntent.getStringArrayListExtra("userWith");
    }
    if(shareIntent.hasExtra("backend")) {
      backend = shareIntent.getStringExtra("backend");
    }

    if(shareIntent.hasExtra("message")) {
      String message = shareIntent.getStringExtra("message");

    }
  }

  public class IncomingFile {
    public String filePath;
    public String fileName;

    public IncomingFile(String filePath, String fileName) {
      this.filePath = filePath;
      this.fileName = fileName;
    }

    public String getPath() {
      return filePath;
    }
  }

  public void startPickAndShare(Activity context) {
    Intent intent = buildMainActivityIntent("pick_and_share");
    // userWith may be null if no share targets have been built yet.
    intent.putExtra("userWith", userWith);

    context.startActivity(intent);
  }

  public void reportShareError(Throwable error) {
    showErrorToast(error);
  }


  public void startShareAndOpen(ChatMessage message, Activity activity) {
    Intent intent = buildMainActivityIntent("share_and_open");

    // The message text is sent as the file name.
    intent.putExtra("filename", message.getText());
    activity.startActivity(intent);

  }

  public void reportUploadError(Throwable error) {

    showErrorToast(error);
  }

  public void startShareAndReturn(Activity activity) {
    Intent intent = buildMainActivityIntent("share_and_return");
    intent.putExtra("userWith", userWith);

    activity.startActivity(intent);

  }

  /**
   * Loads the conversation's account on io, then rewrites backend, userFrom and userWith in place;
   * the account itself is not emitted.
   */
  public final io.reactivex.Completable buildShareTargets(Conversation conversation) {
    return AppDatabase.Companion.getAccountDao()
        .observeAccountByIdSingle(conversation.accountId)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .doOnSuccess(account -> {
          ArrayList<Jid> targets = new ArrayList<>();
          // type 1: group conversation, type 0: one-to-one conversation
          if (conversation.type == 1) {
            for (String participant : conversation.getParticipants()) {
              Jid jid = Jid.parse(participant);
              targets.add(jid);
            }
          }
          else if (conversation.type == 0) {
            // Any other type value adds no targets, which leaves userWith empty.
            targets.add(conversation.getJid());
          }

          Jid createdFrom = Jid.fromParts(account.getUsername(), account.getServer(), null);

          // backend is the account's product id plus the fixed domain suffix, and userFrom is the
          // account's username.
          this.backend = account.getProductID() + ".securium.ch";
          this.userFrom = createdFrom.getUsername();

          userWith = new ArrayList<>();

          // Removes the user's own name from the recipients. For participants alice and bob with
          // own username alice, userWith is [bob]. The comparison is case-sensitive.
          for (Jid userJid : targets) {
            String username = userJid.getUsername();

            if (!username.equals(userFrom)) {
              userWith.add(username);
            }
          }
        })
        .ignoreElement();
  }

  /**
   * Created lazily; every call returns the same list.
   */
  public ArrayList<ShareTarget> getShareTargets() {
    if (shareTargets == null) {
      shareTargets = new ArrayList<ShareTarget>();
    }
    return shareTargets;
  }

  {
    actionFilter.addAction("ch.tordevia.cloudsecurium.SHARE_COMPLETE");
    actionFilter.addAction("ch.tordevia.cloudsecurium.SHARE_FAILED");

    actionFilter.addAction("ch.tordevia.cloudsecurium.UPLOAD_START");
    actionFilter.addAction("ch.tordevia.cloudsecurium.UPLOAD_COMPLETE");
    actionFilter.addAction("ch.tordevia.cloudsecurium.UPLOAD_FAILED");
  }

  // The names the chat screen (ChatFragment) calls.

  public static ShareController getInstance() {
    return instance;
  }

  /** True when the sharing app is missing (the user is told); sharing can start only when false. */
  public boolean isSharingActive(Context context) {
    return checkEnterpriseInstalled(context);
  }

  public io.reactivex.Completable openSession(Conversation conversation) {
    return buildShareTargets(conversation);
  }

  public void shareMessage(ChatMessage message, Activity activity) {
    startShareAndOpen(message, activity);
  }

  public void pickFile(Activity activity) {
    startPickAndShare(activity);
  }

  public void pickMedia(Activity activity) {
    startShareAndReturn(activity);
  }

  public static void onMessageShared() {
    resetShareState();
  }

  public static void onFilePicked() {
    resetPickState();
  }

  public static void onMediaPicked() {
    resetUploadState();
  }

  public void onShareMessageError(Throwable error) {
    reportShareError(error);
  }

  public void onPickFileError(Throwable error) {
    reportError(error);
  }

  public void onPickMediaError(Throwable error) {
    reportUploadError(error);
  }

  public IntentFilter getIntentFilter() {
    return actionFilter;
  }

  public void handleIntent(Intent intent) {
    readIncomingIntent(intent);
  }

  public IncomingFile getFile() {
    return incomingFile;
  }
}
