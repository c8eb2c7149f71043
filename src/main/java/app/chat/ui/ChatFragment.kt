/*
 * Shows one conversation: the paged message list, the input box with send and attach buttons, an
 * edit/reply header panel, a typing indicator, a call overlay with two video renderers, and
 * toolbar encryption and call controls. The fragment implements ChatView, so a
 * ConversationPresenter built in onCreate drives it through the view methods, while user input
 * (menus, context menu, dialogs, text changes) goes back into that presenter. Lifecycle callbacks
 * come in pairs: onCreate/onDestroy own the presenter attachment and the sharing receiver, and
 * onStart/onStop own the hangup receiver, the preference listener, observation and the renderer
 * claim. Sharing goes through the ShareController singleton, call state through CallManager, and
 * the video surfaces through VideoCall.rendererController(), which this fragment claims with the
 * owner tag "chatFragment".
 */
package app.chat.ui

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.paging.PagedList
import androidx.transition.Slide
import app.broadcast.BroadcastHelper as Broadcasts
import app.messenger.core.common.call.VideoCall
import app.presence.AccountManager2 as AccountsManager
import app.presence.ShareController as CSSharingManager
import app.presence.CallManager
import app.presence.ActiveIdTracker as ChatNotificationManager
import app.messenger.core.common.messages.list.MessagesController
import app.messenger.core.common.messages.list.MessagesListController
import chat.message.model.Conversation as BaseConversation
import chat.message.model.Conversation
import chat.message.model.ChatMessage as Message
import app.model.chat.Quote as QuotedMessage
import app.net.api.ApiClient
import app.crypto.state.SessionState as EncryptionState
import app.messenger.core.common.otr.session.OtrFingerprints
import d.a.a.a.s0.LocaleHelper as ResourceProvider
import app.messenger.core.common.selection.ContactsCallback
import app.messenger.core.common.selection.ContactsSelectionListener
import app.settings2.SettingsHolder
import app.messenger.core.common.ui.BaseFragment
import app.messenger.core.common.ui.chat.presence.PresenceAdapter
import app.messenger.core.common.ui.contacts.SelectContactFragment
import app.messenger.core.common.ui.dialogs.DialogUtils
import app.messenger.core.common.ui.dialogs.OptionsDialog
import app.messenger.core.common.ui.members.ViewContactsFragment
import app.messenger.core.common.ui.otr.smp.SmpDialogFragment
import app.messenger.core.common.ui.profile.UserProfileFragment
import app.alerts.ImageStorage.ImageFiles
import app.alerts.SnackbarUtils as SnackbarHelper
import app.alerts.SnackbarHolder as SnackbarHost
import app.messenger.core.common.xmpp.muc.GroupChats
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.tordevia.swiss.securium.BaseActivity
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.application.SecuriumApplication
import com.tordevia.swiss.securium.database.AppDatabase
import com.tordevia.swiss.securium.fragments.invite.send.InviteSendFragment
import com.tordevia.swiss.securium.view.otr.EncryptionButton
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Locale
import org.webrtc.SurfaceViewRenderer
import support.utils.JavaUtils
import support.utils.NoOpClickListener
import unnamed.AttachmentOptionListener
import unnamed.InputClickListener

/**
 * Besides ChatView, it receives the result of SelectContactFragment through
 * ContactsSelectionListener and stores the snackbar that SnackbarHelper shows through
 * getSnackbar/setSnackbar. As a preference listener it is registered only between onStart and
 * onStop.
 */
class ChatFragment : BaseFragment(), ChatView, ContactsSelectionListener, SnackbarHost,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily in onCreateToolbarMenu when the inflated menu has action_locked, and reset to
     * null when it does not. setEncryptionState forwards to it, so any state pushed while it is
     * null is dropped until the menu is rebuilt and the presenter is asked again.
     */
    var encryptionButton: EncryptionButton? = null

    /**
     * The "go to call" bar. setCallBarVisible slides it up by its own height and hides it, and
     * clicks go to CallButtonClickListener.
     */
    var actionButton: Button? = null

    /**
     * The local video layout. Each onStart shows it only while CallManager reports an active call.
     */
    var callContainer: View? = null

    /**
     * Both renderers follow one lifecycle: init in onCreateView, attach in onStart, detach in
     * onStop only while this fragment still holds the owner tag, and release in onDestroyView.
     */
    var localRenderer: SurfaceViewRenderer? = null

    var remoteRenderer: SurfaceViewRenderer? = null

    /**
     * Shown and hidden only by setCallOverlayVisible.
     */
    var callOverlay: View? = null

    /**
     * progressBar and loadingIcon always change visibility together in setProgressVisibility, and
     * a tap on the bar cancels the presenter's running tasks.
     */
    var progressBar: ProgressBar? = null
    var loadingIcon: ImageView? = null

    /**
     * Set by forConversation before the fragment is created. createPresenter hands it to the first
     * presenter and then clears it, so a later presenter (after onChatSelected) loads the
     * conversation by id only.
     */
    var pendingConversation: Conversation? = null

    /**
     * Read from the arguments on every access, so the rewrite in onChatSelected switches it at
     * once. It throws if the argument is missing.
     */
    val conversationId: String get() = requireArguments().getString("conversationId")!!

    /**
     * Passed to the presenter as its third argument, with null becoming 0. forConversation passes
     * the last message timestamp here and onChatSelected a message time.
     */
    var contactId: Long? = null
    /**
     * Written only by setCallOverlayVisible. onResume reads it to decide whether screens stacked
     * over the chat should be closed.
     */
    var isCallVisible = false

    /**
     * Assigned in onCreate and replaced in onChatSelected. The toolbar getters check isInitialized
     * because they can be asked before onCreate runs.
     */
    lateinit var presenter: ConversationPresenter

    /**
     * Dialogs are held weakly so the fragment does not keep them alive. onDestroy dismisses every
     * one still reachable, and the delete dialog clears its own reference when answered or
     * cancelled.
     */
    var presenceDialog: WeakReference<MaterialDialog>? = null

    var currentSnackbar: Snackbar? = null

    var verifyDialogRef: WeakReference<MaterialDialog>? = null
    var presenceDialogRef: WeakReference<MaterialDialog>? = null
    var fingerprintDialogRef: WeakReference<MaterialDialog>? = null
    var deleteDialogRef: WeakReference<MaterialDialog>? = null
    var dialogRef: WeakReference<MaterialDialog>? = null
    var optionsDialogRef: WeakReference<MaterialDialog>? = null

    /**
     * Created on first use by findCachedView and cleared in onDestroyView, so lookups after the
     * view is recreated do not return views from the old layout.
     */
    var viewCache: HashMap<Int, View?>? = null

    var messagesController: MessagesController? = null
    @JvmField var messageInput: EditText? = null
    var sendLayout: View? = null

    var inputOptions: View? = null
    var inputPanel: View? = null

    var titleText: TextView? = null
    var arrowIcon: ImageView? = null
    var headerContainer: View? = null
    var typingText: TextView? = null

    var typingIndicator: View? = null

    /**
     * 30dp in pixels, computed from the application context at construction time. It is the
     * translationY that pushes the typing indicator out of sight.
     */
    val hiddenOffsetPx: Float = JavaUtils.dpToPx(SecuriumApplication.instance, 30.0f)

    /**
     * Read in onCreate, defaulting to true when the argument is missing. When true, onCreateView
     * turns the action bar's up arrow off.
     */
    var isTwoPanel: Boolean = false
    var hangupReceiver: HangupReceiver? = null
    var sharingReceiver: SharingReceiver? = null

    /**
     * A cast on every access. It throws when the fragment is not attached to a BaseActivity, so
     * the callers must run while attached.
     */
    val securiumActivity: BaseActivity get() = activity as BaseActivity

    /**
     * These three getters look fragments up by tag in the activity's support manager. onResume
     * closes the ones found, and setCallOverlayVisible hides the renderers while any of them
     * exists.
     */
    val inviteFragment: InviteSendFragment? get() = requireActivity().supportFragmentManager.findFragmentByTag(
            "invite_login_fragment") as InviteSendFragment?

    val userProfileFragment: UserProfileFragment? get() = requireActivity().supportFragmentManager.findFragmentByTag(
            "user_profile_fragment") as UserProfileFragment?

    val viewContactsFragment: ViewContactsFragment? get() = requireActivity().supportFragmentManager.findFragmentByTag(
            "view_contacts_fragment") as ViewContactsFragment?

    fun isLocked(): Boolean {
        // "Locked" here means a group chat. Group chats get the group menu, lose the encryption
        // and call items, and ignore encryption clicks.
        return presenter.isGroupChat()
    }

    /**
     * Builds a presenter for the current arguments: accountId, conversationId and contactId (or
     * 0). Any pending conversation object goes to the presenter before the fragment attaches.
     */
    fun createPresenter(): ConversationPresenter {
        val presenter = ConversationPresenter(requireArguments().getString("accountId")!!, conversationId,
                contactId ?: 0L)
        pendingConversation?.let {
            presenter.setConversation(it)
            pendingConversation = null
        }
        return presenter
    }

    /**
     * Runs from onPause. The local named accountId actually holds conversationId, and a draft is
     * saved only when the presenter's cachedAccountName equals it and the input differs from
     * cachedStatusText. For example, with cached text "hi" and input "hi" nothing is saved. The
     * save runs on the io scheduler and joins the presenter's disposables.
     */
    fun saveEditedTitle() {
        val edit = messageInput ?: return
        val p = presenter
        val accountId = conversationId
        val title = edit.text.toString()
        if (TextUtils.equals(p.cachedAccountName, accountId) &&
                !TextUtils.equals(title, p.cachedStatusText)) {
            val disp = p.saveDraft(accountId, title)
                    .subscribeOn(Schedulers.io())
                    .subscribe(ConversationPresenter::onTitleSaved, ConversationPresenter::onTitleSaveError)
            p.disposables.add(disp)
        }
    }

    /**
     * Called from onStart and whenever a background preference changes. When backgrounds are
     * enabled, an id other than -1 selects a bundled resource; otherwise chat_background.png is
     * decoded from ImageFiles. A file that cannot be decoded leaves the view as it was.
     */
    fun loadChatBackground() {
        val context = JavaUtils.nonNull<Context>(context)
        if (SettingsHolder.sharedInstance().isChatBackgroundEnabled()) {
            val root = view
            val background = root?.findViewById<ImageView>(R.id.chat_background)
            val store = SettingsHolder.sharedInstance()
            val backgroundId = store.getBackgroundImageId()
            if (backgroundId != -1) {
                background?.setImageResource(backgroundId)
            } else {
                val bitmap = android.graphics.BitmapFactory.decodeFile(ImageFiles.getImageFile(context, "chat_background.png").path)
                if (bitmap != null && background != null) {
                    background.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Lazily creates the cache. Null results are stored too, but because a null entry fails the
     * check below, a miss is retried on the next call. Returns null when there is no view.
     */
    fun findCachedView(id: Int): View? {
        val cache = this.viewCache ?: HashMap()
        this.viewCache = cache
        var cached = cache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            cache[id] = cached
        }
        return cached
    }

    /**
     * Does nothing while a sharing session is already active. Otherwise it opens a session for the
     * conversation, shares the message once the session completes, delivers the result on the main
     * thread, and keeps the subscription in the manager's disposables. activity!! throws if the
     * fragment is detached.
     */
    override fun shareMessage(conversation: Conversation, message: Message) {
        val manager = CSSharingManager.getInstance()
        val activity = activity!!
        if (!manager.isSharingActive(activity)) {
            val disposable = manager.openSession(conversation)
                    .andThen(Completable.fromRunnable { manager.shareMessage(message, activity) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CSSharingManager::onMessageShared, manager::onShareMessageError)
            manager.disposables.add(disposable)
        }
    }

    /**
     * Same session-then-action chain as shareMessage, but it opens the manager's file picker
     * instead of sharing a message.
     */
    override fun pickFileToShare(conversation: Conversation) {
        val manager = CSSharingManager.getInstance()
        val activity = activity
        if (!manager.isSharingActive(activity)) {
            val disposable = manager.openSession(conversation)
                    .andThen(Completable.fromRunnable { manager.pickFile(activity) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CSSharingManager::onFilePicked, manager::onPickFileError)
            manager.disposables.add(disposable)
        }
    }

    /**
     * Same chain again, with the manager's media picker.
     */
    override fun pickMediaToShare(conversation: Conversation) {
        val manager = CSSharingManager.getInstance()
        val activity = activity
        if (!manager.isSharingActive(activity)) {
            val disposable = manager.openSession(conversation)
                    .andThen(Completable.fromRunnable { manager.pickMedia(activity) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(CSSharingManager::onMediaPicked, manager::onPickMediaError)
            manager.disposables.add(disposable)
        }
    }

    override fun showLongToast(resId: Int) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show()
    }

    /**
     * A dialog with only an OK button, whose listener does nothing. Closing the chat is left to
     * the presenter's separate closeChat call.
     */
    override fun showRemovedFromChat() {
        securiumActivity.also { activity ->
            DialogUtils.showDialog(activity.supportFragmentManager, null, null,
                    activity.getString(R.string.removed_from_chat),
                    activity.getString(android.R.string.ok), NoOpClickListener.INSTANCE,
                    false
            )
        }
    }

    override fun closeChat() {
        JavaUtils.closeChat(securiumActivity as AppCompatActivity)
    }

    override fun showShortToast(text: String) {
        if (isAdded) {
            Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The snackbar is anchored to the message list. Because this fragment is passed as the
     * SnackbarHost, the shown snackbar is stored through setSnackbar, which is how the dismiss
     * branch finds it.
     */
    override fun showProgressSnackbar(show: Boolean) {
        if (show) {
            SnackbarHelper.showSnackbar(this, (messagesController as MessagesListController?)?.listView, R.string.creating_group_chat)
        } else {
            SnackbarHelper.dismissSnackbar(this)
        }
    }

    /**
     * Rebinds all rows only when the flag actually changes, so repeated calls with the same value
     * cost nothing.
     */
    override fun setDetailsVisible(show: Boolean) {
        (messagesController as MessagesListController?)?.adapter?.let {
            if (it.showDetails != show) {
                it.showDetails = show
                it.notifyDataSetChanged()
            }
        }
    }

    /**
     * Undoes onCreate. The presenter is detached so it stops calling the view, and the sharing
     * receiver registered in onCreate is unregistered (registerReceiver's counterpart throws if it
     * was never registered). Then every tracked dialog is dismissed, the list controller is torn
     * down and any snackbar is removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        securiumActivity.unregisterReceiver(sharingReceiver)

        JavaUtils.dismissDialog(presenceDialog)
        JavaUtils.dismissDialog(verifyDialogRef)
        JavaUtils.dismissDialog(presenceDialogRef)
        JavaUtils.dismissDialog(fingerprintDialogRef)
        JavaUtils.dismissDialog(dialogRef)
        JavaUtils.dismissDialog(deleteDialogRef)
        JavaUtils.dismissDialog(optionsDialogRef)

        (messagesController!! as MessagesListController).onDestroy(activity!!)
        SnackbarHelper.dismissSnackbar(this)
    }

    /**
     * The video surfaces belong to the view, so they are released here and not in onDestroy.
     * Clearing the cache drops references to the destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        VideoCall.rendererController().release(localRenderer, remoteRenderer)
        viewCache?.clear()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // getString needs the fragment attached, so changes that arrive while detached are
        // ignored.
        if (!isAdded) {
            return
        } else if (key == getString(R.string.key_chat_background) || key == getString(R.string.key_chat_background_type)) {
            loadChatBackground()
        } else if (key == getString(R.string.key_message_display)) {
            // rebind all messages so they pick up the changed preference
            (messagesController as MessagesListController?)?.adapter?.apply {
                // Rebinding every item with its current data makes each row re-read the display
                // preference without reloading the list.
                val count = itemCount
                notifyItemRangeChanged(0, count)
            }
        }
    }

    /**
     * Looks the SMP dialog up by the tag used in showSmpDialog. Nothing happens when it is not
     * showing or the fragment is detached.
     */
    override fun dismissSmpDialog() {
        if (isAdded) {
            val act = activity as AppCompatActivity
            (act.supportFragmentManager
                    .findFragmentByTag("smp_fragment") as? SmpDialogFragment)
                    ?.dismiss()
        }
    }

    override fun getSnackbar(): Snackbar? {
        return currentSnackbar
    }

    override fun onPause() {
        super.onPause()

        // Runs every time the fragment pauses, so the draft is kept before the screen leaves the
        // foreground.
        saveEditedTitle()
    }

    override fun onResume() {
        super.onResume()
        // The presenter gets the input view and activity again on each resume.
        presenter.attach(messageInput, requireActivity(), context)

        // close the screens opened over the chat while the call overlay is shown
        Handler().post {
            // Inside the posted block, which runs on a later main-loop turn than onResume itself.
            // Each screen found by tag is closed only if it is visible while the call overlay is
            // shown; otherwise it stays.
            val profileFragment = this.userProfileFragment
            val contactsFragment = this.viewContactsFragment
            val sendInviteFragment = this.inviteFragment
            if (profileFragment != null && isCallVisible && profileFragment.isVisible) {
                profileFragment.closeScreen()
            }
            if (contactsFragment != null && isCallVisible && contactsFragment.isVisible) {
                contactsFragment.closeScreen()
            }
            if (sendInviteFragment != null && isCallVisible && sendInviteFragment.isVisible) {
                sendInviteFragment.closeScreen()
            }
        }
    }

    /**
     * Pairs with onStop: receivers, the preference listener, observation, the renderer claim and
     * startedRef are all set here and undone there. The background is reloaded because preference
     * changes made while stopped were not heard.
     */
    override fun onStart() {
        super.onStart()

        hangupReceiver = HangupReceiver()
        // Listens for the call-hangup broadcast so the toolbar can be refreshed when a call ends.
        Broadcasts.instance.registerReceivers(arrayOf("com.tordevia.swiss.securium.CALL_HANGUP"), hangupReceiver)

        requireToolbar().setNavigationOnClickListener(NavigationClickListener(this))

        loadChatBackground()

        SettingsHolder.sharedInstance().preferences.registerOnSharedPreferenceChangeListener(this)

        presenter.updateEncryptionState()
        // The encryption state is refreshed before observation starts, so the toolbar button gets
        // a current state.
        presenter.startObserving()

        // During an escalated call the status bar takes the call colour. onStop resets it to the
        // primary colour.
        if (CallManager.getInstance().isEscalated()) {
            this.activity?.window?.statusBarColor =
                    ContextCompat.getColor(activity!!, R.color.colorToolbarCall)
        }

        val controller = VideoCall.rendererController()
        // Claiming the shared renderer controller with this tag lets onStop detach it only if no
        // other screen has claimed it in the meantime.
        controller.ownerTag = "chatFragment"
        controller.attach(localRenderer, remoteRenderer)

        if (CallManager.getInstance().isCallActive()) {
            callContainer?.visibility = View.VISIBLE
        } else {
            callContainer?.visibility = View.GONE
        }

        // Records this as the most recently started chat fragment. onStop clears it.
        startedRef = WeakReference(this)
    }

    override fun onStop() {
        super.onStop()
        Broadcasts.instance.unregisterReceiver(hangupReceiver)

        // Resets the status bar colour that onStart or setCallBarVisible may have changed.
        // activity!! assumes the fragment is still attached at stop.
        this.activity?.window?.statusBarColor =
                ContextCompat.getColor(activity!!, R.color.colorPrimary)

        val controller = VideoCall.rendererController()
        // Detaches only when the controller is still owned by "chatFragment", so another owner's
        // renderers are not pulled away.
        if (TextUtils.equals("chatFragment", controller.ownerTag)) {
            controller.detach()
        }

        SettingsHolder.sharedInstance().preferences.unregisterOnSharedPreferenceChangeListener(this)

        // Running tasks are cancelled and the presenter stops, which pairs with startObserving in
        // onStart.
        presenter.cancelTasks()
        presenter.onStop()
        startedRef = null
    }

    /**
     * Ignored while detached. The current account with id "temp" gets a four-option list and
     * listener mode 1, and every other account gets three options and mode 0. The listener maps
     * the chosen index using that mode.
     */
    fun showAttachmentOptions() {
        if (isAdded) {
            if (AccountsManager.getInstance().getCurrentAccount().id != "temp") {
                val options = arrayOf(
                        getString(R.string.share_existing_file),
                        getString(R.string.upload_and_share),
                        getString(R.string.cancel_plain_text))
                OptionsDialog.show(securiumActivity.supportFragmentManager, null, options,
                        AttachmentOptionListener(0, this))
            } else {
                val options = arrayOf(
                        getString(R.string.share_existing_file),
                        getString(R.string.upload_and_share),
                        getString(R.string.action_choose_the_file),
                        getString(R.string.cancel_plain_text))
                OptionsDialog.show(securiumActivity.supportFragmentManager, null, options,
                        AttachmentOptionListener(1, this))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onCreateView and onStart run, because both use it. It is
        // attached before anything can call it back.
        presenter = createPresenter()
        presenter.attachView(this)

        setHasOptionsMenu(true)

        // A missing argument defaults to two-panel mode.
        isTwoPanel = arguments?.getBoolean("isTwoPanel") ?: true

        sharingReceiver = SharingReceiver()
        // Registered on the activity with the manager's filter, and unregistered in onDestroy.
        securiumActivity.registerReceiver(sharingReceiver, CSSharingManager.getInstance().intentFilter)
    }

    /**
     * Inflates the layout, binds the views and wires the listeners. headerContainer!! requires the
     * layout to contain editCancel. The message list controller is created here, so methods that
     * use messagesController!! assume the view has been built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)

        // In two-panel mode the chat shares the screen, so the up arrow is hidden. A single chat
        // shows it.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (isTwoPanel) {
            actionBar?.setDisplayHomeAsUpEnabled(false)
        } else {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }

        messageInput = view.findViewById(R.id.input_text)
        sendLayout = view.findViewById(R.id.chat_screen_send_btn)
        inputOptions = view.findViewById(R.id.chat_screen_send_file_btn)

        inputPanel = view.findViewById(R.id.editContainer)
        titleText = view.findViewById(R.id.editInitialMessage)
        arrowIcon = view.findViewById(R.id.editIcon)
        headerContainer = view.findViewById(R.id.editCancel)
        headerContainer!!.setOnClickListener(HeaderClickListener(this))
        actionButton = view.findViewById(R.id.btn_go_to_call)
        callContainer = view.findViewById(R.id.local_video_layout)
        view.findViewById<View>(R.id.remote_video_layout)
        localRenderer = view.findViewById(R.id.local_video_view)
        remoteRenderer = view.findViewById(R.id.remote_video_view)
        callOverlay = view.findViewById(R.id.video_container)
        typingText = view.findViewById(R.id.user_typing_text)
        typingIndicator = view.findViewById(R.id.list_container)

        val activity1 = activity
        // The controller takes over the R.id.list view inside this layout and uses this fragment
        // as its host.
        messagesController = MessagesListController()
        (messagesController!! as MessagesListController).onCreate(activity1, this, view, R.id.list)

        // One listener class serves both buttons. Mode 0 is the send button and mode 1 is the
        // attach button.
        sendLayout?.setOnClickListener(InputClickListener(0, this))
        inputOptions?.setOnClickListener(InputClickListener(1, this))
        actionButton?.setOnClickListener(CallButtonClickListener.INSTANCE)

        // The send button starts hidden. The watcher added next reads this as its initial state
        // and shows the button once text is typed.
        sendLayout?.visibility = View.GONE

        messageInput?.addTextChangedListener(MessageTextWatcher())

        progressBar = view.findViewById(R.id.loading_status_bar)
        loadingIcon = view.findViewById(R.id.cancel_loading_btn)

        progressBar?.setOnClickListener { presenter.cancelTasks() }

        // Renderers are initialised once per view. Putting both surfaces on top makes them draw
        // above the rest of the window.
        VideoCall.rendererController().init(localRenderer, remoteRenderer)
        localRenderer?.setZOrderOnTop(true)

        // Mirroring is turned off only when CallManager reports false. Null or true keeps the
        // renderer's default.
        if (CallManager.getInstance().frontCamera == false) {
            localRenderer?.setMirror(false)
        }

        remoteRenderer?.setZOrderOnTop(true)

        (messagesController as MessagesListController?)?.listView?.setOnCreateContextMenuListener(this)
        return view
    }

    override fun openConversationInfo(conversation: Conversation) {
        JavaUtils.openConversation(securiumActivity, conversation)
    }

    /**
     * The dialog lists the presence strings through PresenceAdapter, which reports the choice to
     * PresenceSelectedListener. The dismiss listener and the weak reference let onDestroy close it
     * if it is still open.
     */
    override fun showPresences(presences: List<String>) {
        val activity = securiumActivity
        val adapter = PresenceAdapter(activity, presences, PresenceSelectedListener(this))
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.select_presence)
        dialog.listItems(items = presences, waitForPositiveButton = true)
        dialog.customListAdapter(adapter)
        dialog.negativeButton(R.string.cancel_plain_text, click = PresenceCancelCallback.INSTANCE)
        dialog.setOnDismissListener(PresenceDismissListener(this))
        dialog.show()
        presenceDialog = WeakReference(dialog)
        dialog.show()
    }

    /**
     * Throws if called before onCreateView has created the controller.
     */
    override fun scrollToMessage(position: Int) {
        (messagesController!! as MessagesListController).scrollToPosition(position)
    }

    override fun onTitleChanged() {
        refreshToolbar()
    }

    /**
     * When any of the profile, contacts or invite screens is present (found by tag, visible or
     * not), both renderers are hidden so the on-top video surfaces do not draw over that screen.
     * The overlay and the flag are updated either way.
     */
    override fun setCallOverlayVisible(isCallVisible: Boolean) {
        if (isCallVisible) {
            this.isCallVisible = isCallVisible
            if (userProfileFragment != null ||
                    viewContactsFragment != null ||
                    inviteFragment != null) {
                localRenderer?.visibility = View.GONE
                remoteRenderer?.visibility = View.GONE
            }
            callOverlay?.visibility = View.VISIBLE
        } else {
            callOverlay?.visibility = View.GONE
            this.isCallVisible = false
        }
    }

    /**
     * Reuses an existing profile fragment with the same tag and does nothing if it is already
     * added. It is added over layout_container with a slide-in and put on the back stack, so Back
     * removes it.
     */
    override fun showUserProfile(conversation: Conversation) {
        val manager = fragmentManager!!
        var fragment = manager.findFragmentByTag("user_profile_fragment")
        if (fragment == null) {
            fragment = UserProfileFragment.newInstance(conversation)
        }
        if (fragment.isAdded) {
            return
        }

        fragment.enterTransition = Slide()

        manager.beginTransaction().apply {
            add(R.id.layout_container, fragment, "user_profile_fragment")
            addToBackStack(null)
            commit()
        }
    }

    override fun focusInput() {
        messageInput?.requestFocus()
    }

    override fun setSnackbar(snackbar: Snackbar?) {
        currentSnackbar = snackbar
    }

    override fun onConversationLoaded(conversation: Conversation) {
        refreshToolbar()
        // group chats (type 1) show each sender's name and avatar on the rows
        ((messagesController as MessagesListController?)?.adapter as? app.chat.viewholder.MessageAdapter)?.isGroup = conversation.type == 1
        // After the conversation loads, tapping the toolbar opens the presenter's details screen.
        requireToolbar().setOnClickListener { presenter.openDetails() }
    }

    /**
     * Submits the new paged list, then scrolls to any position the controller was waiting for. The
     * controller's callback is registered weakly, so the list does not keep it alive.
     * Notifications for this conversation's cid are then cleared, since its messages are now on
     * screen.
     */
    override fun showMessages(messages: PagedList<Message>) {
        val controller = messagesController as MessagesListController?
        if (controller != null) {
            controller.adapter?.submitList(messages)
            val position = controller.pendingPosition
            if (position != null) {
                controller.scrollToPosition(position.toInt())
            }
            messages.addWeakCallback(null, controller.pagedListCallback)
        }
        val conversation: BaseConversation? = presenter.conversation
        val dialogId = conversation?.cid
        if (dialogId != null) {
            ChatNotificationManager.getInstance().removeId(dialogId)
        }
    }

    /**
     * Formats the resource with the given arguments, then shows it as a long toast on the hosting
     * activity.
     */
    override fun showFormattedError(res: Int, vararg args: Any) {
        val activity = securiumActivity
        val errMes = activity.getString(res, *args)
        Toast.makeText(activity, errMes, Toast.LENGTH_LONG).show()
    }

    /**
     * The second resource is resolved to a string and used as the single format argument of the
     * first.
     */
    override fun showErrorWithArg(resId: Int, argResId: Int) {
        val activity = securiumActivity
        val errMes = activity.getString(resId, activity.getString(argResId))
        Toast.makeText(this.activity, errMes, Toast.LENGTH_LONG).show()
    }

    /**
     * Editing shows the header panel with an unrotated edit icon and the "edit message" title. The
     * old text goes into both the header preview and the input, and the cursor is placed at its
     * end. A null text leaves both empty and does not request focus.
     */
    override fun setEditTitleMode(isEditing: Boolean, text: String?) {
        if (isEditing) {
            inputPanel!!.visibility = View.VISIBLE

            arrowIcon?.setImageResource(R.drawable.ic_edit_message)
            arrowIcon?.rotation = 0f
            (findCachedView(R.id.editTitle) as TextView?)?.setText(R.string.edit_message)

            titleText!!.text = text
            messageInput!!.setText(text)
            if (text != null) {
                messageInput!!.setSelection(text.length)
                messageInput!!.requestFocus()
            }
        } else {
            inputPanel!!.visibility = View.GONE
        }
    }

    /**
     * Reply mode uses the same panel as edit mode, with the icon turned 180 degrees and the quoted
     * text as the preview. The input is cleared because a reply starts empty.
     */
    override fun setReplyMode(isReplying: Boolean, message: QuotedMessage?) {
        inputPanel!!.visibility = View.GONE

        if (isReplying) {
            inputPanel!!.visibility = View.VISIBLE
            arrowIcon?.setImageResource(R.drawable.ic_reply_message)
            arrowIcon?.rotation = 180f
            (findCachedView(R.id.editTitle) as TextView?)?.setText(R.string.reply_message)

            titleText!!.text = message?.text
            messageInput!!.setText("")
        } else {
            inputPanel!!.visibility = View.GONE
        }
    }

    override fun setEncryptionState(state: EncryptionState) {
        encryptionButton?.setState(state)
    }

    /**
     * Showing resets translation so the bar sits in place. Hiding slides it up by its own height,
     * for example by -48 px for a 48 px bar, and ButtonHideListener sets it to GONE when the slide
     * ends. A bar that is already GONE is not animated again.
     */
    override fun setCallBarVisible(isVisible: Boolean) {
        val bar = actionButton
        if (bar != null) {
            if (isVisible) {
                bar.visibility = View.VISIBLE
                bar.translationY = 0f
            } else if (bar.visibility != View.GONE) {
                bar.animate()
                        .translationY(-bar.height.toFloat())
                        .setListener(ButtonHideListener(bar))
            }
        }

        // Toolbar and status bar share one colour: the call colour while the bar shows, the
        // primary colour otherwise. This is skipped while detached.
        val context = context
        if (context != null) {
            val color = if (isVisible) {
                ContextCompat.getColor(context, R.color.colorToolbarCall)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimary)
            }
            requireToolbar().setBackgroundColor(color)
            activity?.window?.statusBarColor = color
        }
    }

    /**
     * Nothing happens when the typing text view is missing. With count 3 and name "A",
     * users_typing gets "A" and 2, meaning A plus two others; with count 1 or 0, user_typing gets
     * only the name, and a null name becomes "User". The indicator slides in to 0, or out to
     * hiddenOffsetPx, over 100 ms.
     */
    override fun setTypingState(isTyping: Boolean, userName: String?, count: Int) {
        val textView = typingText
        if (textView != null) {
            if (isTyping) {
                if (count > 1) {
                    textView.text = ResourceProvider.resources.getString(R.string.users_typing, userName ?: "User", count - 1)
                } else {
                    textView.text = ResourceProvider.resources.getString(R.string.user_typing, userName ?: "User")
                }
                typingIndicator?.animate()?.translationY(0.0f)?.setDuration(100L)?.start()
            } else {
                typingIndicator?.animate()?.translationY(hiddenOffsetPx)?.setDuration(100L)?.start()
            }
        }
    }

    /**
     * Entering needs both the flag and a map. The adapter switches to selection mode, takes the
     * map as its selected messages and keeps the ActionMode started with the controller as
     * callback. Any other call leaves selection mode and finishes that ActionMode.
     */
    override fun setSelectionMode(active: Boolean, membersToStates: Map<String, Message>?) {
        if (active && membersToStates != null) {
            val controller = messagesController as MessagesListController?
            if (controller != null) {
                controller.adapter?.setSelectionMode(true)
                controller.adapter?.selectedMessages = membersToStates
                val adapter = controller.adapter
                if (adapter != null) {
                    val ctx = controller.fragment?.activity as? AppCompatActivity
                    adapter.setActionMode(ctx?.startSupportActionMode(controller))
                }
            }
        } else {
            val controller = messagesController as MessagesListController?
            if (controller != null) {
                controller.adapter?.setSelectionMode(false)
                controller.adapter?.actionMode?.finish()
            }
        }
    }

    /**
     * Group chats ignore encryption clicks, matching the hidden item in onPrepareOptionsMenu.
     */
    fun onEncryptionClicked() {
        if (!isLocked()) {
            presenter.toggleEncryption()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only request code 30000 with result -1 (Activity.RESULT_OK). Other results are
        // ignored.
        if (requestCode == 30000 && resultCode == -1) {
            if (data == null) {
                showShortToast(getString(R.string.file_error))
                return
            }
            val presenter = presenter
            val input = messageInput
            val activity = requireActivity()
            val context = context
            val uri = data.data
            // The file name is split at its last dot. For example, "report.final.pdf" is sent as
            // name "report.final" with extension "pdf", and "README" as "README" with an empty
            // extension. Unsupported names are rejected with a toast before anything is sent.
            val fileName = presenter.getFileName(uri, activity)
            if (presenter.isUnsupportedFile(fileName)) {
                presenter.view.showShortToast(activity.getString(R.string.file_unsupported))
            } else {
                val dot = fileName.lastIndexOf(".")
                if (dot < 0) {
                    presenter.sendFile(input, activity, context, uri, fileName, "")
                } else {
                    presenter.sendFile(input, activity, context, uri, fileName.substring(0, dot),
                            fileName.substring(dot + 1))
                }
            }
        }
    }

    /**
     * The menu is cleared first so repeated calls do not stack items. The group or one-to-one menu
     * is then inflated.
     */
    override fun onCreateToolbarMenu(toolbar: Toolbar) {
        val menu = toolbar.menu
        menu.clear()
        if (isLocked()) {
            toolbar.inflateMenu(R.menu.menu_group_chat)
        } else {
            toolbar.inflateMenu(R.menu.menu_chat)
        }
        val encryptionItem = menu.findItem(R.id.action_locked)
        if (encryptionItem != null) {
            // One EncryptionButton is kept across menu rebuilds and bound to each new item. Its
            // current state is reapplied, and the presenter is asked to push the latest state.
            if (encryptionButton == null) {
                encryptionButton = EncryptionButton(activity, encryptionItem)
            }
            val button = encryptionButton!!
            button.bind(encryptionItem)
            button.setState(button.state)
            presenter.updateEncryptionState()
            encryptionItem.actionView!!.setOnClickListener { onEncryptionClicked() }
        } else {
            encryptionButton = null
        }

        // Large-tablet layouts show no navigation icon. Other layouts show the back arrow.
        if (resources.getBoolean(R.bool.isBigTab)) {
            toolbar.navigationIcon = null
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_nav_back)
        }
    }

    /**
     * Registered through Broadcasts between onStart and onStop. On a hangup broadcast it refreshes
     * the toolbar, but only while the fragment is attached.
     */
    inner class HangupReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (isAdded) {
                refreshToolbar()
            }
        }
    }

    /**
     * The manager handles the intent first, so its file reflects this event. The presenter then
     * receives the action and that file's path.
     */
    inner class SharingReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                CSSharingManager.getInstance().handleIntent(intent)

                val action = intent.action
                val file = CSSharingManager.getInstance().file
                val path = file.path
                presenter.onSharingEvent(action, path)
            }
        }
    }

    inner class MessageTextWatcher : TextWatcher {

        /**
         * Tracks whether the send button is shown, to avoid restarting animations. The watcher is
         * created after onCreateView hides the button, so the value starts as false.
         */
        var isSendVisible: Boolean

        init {
            val send = sendLayout
            isSendVisible = send != null && send.visibility == View.VISIBLE
        }

        override fun afterTextChanged(editable: Editable?) {
            val send = sendLayout
            // Whitespace-only text counts as empty. The button fades only on a change between
            // empty and non-empty, over 50 ms, and fading out sets GONE when the fade ends.
            val isEmpty = editable == null || editable.isBlank()
            if (send != null) {
                if (isEmpty && isSendVisible) {
                    isSendVisible = false
                    send.animate().alpha(0.0f).setDuration(50L).withEndAction { send.visibility = View.GONE }.start()
                } else if (!isEmpty && !isSendVisible) {
                    isSendVisible = true
                    send.visibility = View.VISIBLE
                    send.alpha = 0.0f
                    send.animate().alpha(1.0f).setDuration(50L).start()
                }
            }
        }

        /**
         * Fires for every change, including programmatic setText from setInputText, setDraftText
         * and the edit/reply modes. The first change marks the user as typing, and later changes
         * cancel the pending timeout. Each change posts the timeout 2000 ms ahead, so typing stops
         * 2 s after the last change: changes at 0 ms and 1500 ms end typing at 3500 ms.
         */
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            val p = presenter
            if (p.typingRunnable == null) {
                p.typingRunnable = TypingTimeoutRunnable(p)
            }
            if (!p.isTyping) {
                p.setTyping(true)
            } else {
                p.cancelTypingTimeout()
            }
            ConversationPresenter.typingHandler.postDelayed(p.typingRunnable, 2000L)
        }

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    /**
     * Finishes the hide in setCallBarVisible by setting the bar to GONE when the slide ends. The
     * other callbacks do nothing.
     */
    class ButtonHideListener(val button: Button) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            button.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }
    }

    /**
     * Any open selection dialog is dismissed first, so only one exists under the tag. A non-type-1
     * conversation passes its own jid address, and type 1 passes its participants. The choice
     * returns to onContactsSelected.
     */
    override fun showSelectContacts(conversation: Conversation) {
        val activity = activity as AppCompatActivity
        (activity.supportFragmentManager.findFragmentByTag("select_contact_fragment") as? SelectContactFragment)
                ?.dismiss()
        val contacts = if (conversation.type != 1) {
            listOf(conversation.jid.address)
        } else {
            conversation.getParticipants()
        }
        val fragment = SelectContactFragment.newInstance(conversation.accountId, contacts, true)
        fragment.listener = this
        fragment.show(activity.supportFragmentManager, "select_contact_fragment")
    }

    /**
     * action_search opens contact selection for the loaded conversation and does nothing before it
     * loads. Both verification and encryption open the presenter's details screen. Unknown items
     * return false so other handlers can take them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> {
                val conversation = presenter.conversation
                if (conversation != null) {
                    presenter.view.showSelectContacts(conversation)
                }
                return true
            }
            R.id.action_call -> {
                presenter.startCall()
                return true
            }
            R.id.action_verification -> {
                presenter.openDetails()
                return true
            }
            R.id.action_encryption -> {
                presenter.openDetails()
                return true
            }
            else -> return false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Both menu resources must define action_locked and action_call, since these first lookups
        // are not null-checked.
        if (isLocked()) {
            menu.findItem(R.id.action_locked).isVisible = false
            menu.findItem(R.id.action_call).isVisible = false
        } else {
            // For one-to-one chats the encryption item shows only when encryptionInfo reports
            // support. It is hidden while the conversation is not loaded.
            menu.findItem(R.id.action_locked).isVisible =
                    presenter.conversation?.encryptionInfo?.isSupported() ?: false
            menu.findItem(R.id.action_call).isVisible = true
        }

        val calling = CallManager.getInstance().isInCall()
        val trusted = presenter.isTrusted
        // The call item is disabled during any call. Its icon is fully opaque (255) only when
        // there is no call and the contact is trusted, and 128 otherwise.
        menu.findItem(R.id.action_call)?.also {
            it.isEnabled = !calling
            it.icon!!.alpha = if (!calling && trusted) 255 else 128
        }

        menu.findItem(R.id.action_locked)?.also {
            // An untrusted contact gets a half-transparent, disabled encryption control.
            it.actionView!!.alpha = if (!trusted) 0.5f else 1.0f
            it.actionView!!.isEnabled = trusted
        }
    }

    /**
     * Ignored while detached. The value is one of the View visibility constants and is applied to
     * both views.
     */
    override fun setProgressVisibility(visibility: Int) {
        if (isAdded) {
            progressBar?.visibility = visibility
            loadingIcon?.visibility = visibility
        }
    }

    override fun setInputText(text: String?) {
        messageInput?.setText(text)
    }

    override fun showError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * A single message uses the fixed question. Several use the plural resource, with the count as
     * both quantity and argument. Each way of closing clears deleteDialogRef, so onDestroy does
     * not dismiss a dialog that is already gone.
     */
    fun showDeleteDialog(messages: List<Message>) {
        if (!isAdded) {
            return
        }
        val builder = MaterialDialog(securiumActivity)
        builder.positiveButton(android.R.string.ok) {
            presenter.deleteMessages(messages)
            deleteDialogRef = null
        }
        builder.negativeButton(android.R.string.cancel) {
            deleteDialogRef = null
        }
        if (messages.size == 1) {
            builder.message(R.string.delete_message_question)
        } else {
            val count = messages.size
            val text = ResourceProvider.resources.getQuantityString(R.plurals.delete_messages_question, count, count)
            builder.message(text = text)
        }
        builder.setOnCancelListener { deleteDialogRef = null }
        builder.show()
        deleteDialogRef = WeakReference(builder)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Context menu selections are offered to every fragment, so a fragment that is not visible
        // to the user returns false and lets the others handle the item.
        if (!userVisibleHint) {
            return false
        }

        val adapter = (messagesController!! as MessagesListController).adapter
        // Copies the adapter's selected messages. An empty selection falls through to return
        // false.
        val messages: List<Message> = if (adapter != null) {
            ArrayList(adapter.selectedMessages.values)
        } else {
            emptyList()
        }
        if (messages.size == 1) {
            val message = messages[0]

            return when (item.itemId) {
                R.id.action_reply -> {
                    presenter.replyToMessage(message); true
                }
                R.id.action_downloadto -> {
                    val content = message.text.toString()
                    // The text must contain "fileId: " and a "B" (which also covers "kB").
                    // Everything after the marker is the id, so "doc 12 kB fileId: x9" gives "x9".
                    if (content.contains("fileId: ") && (content.contains("kB") || content.contains("B"))) {
                        val fileId = content.substringAfter("fileId: ")
                        val p = presenter
                        val context = context
                        // Warns when no file-server token is held. The request carries the static
                        // token in a Bearer header.
                        if (ConversationPresenter.authToken == null) {
                            p.view.showLongToast(R.string.no_file_server_token)
                        }
                        p.view.setProgressVisibility(View.VISIBLE)
                        val request = ApiClient.getInstance().createApi()
                                .downloadFile("Bearer " + ConversationPresenter.authToken, fileId)
                        // The presenter is marked as downloading and the observer joins
                        // downloadDisposables, so cancelTasks can reach it. The network call runs
                        // on io and reports on the main thread.
                        p.isDownloading = true
                        val disposables = p.downloadDisposables
                        val observer = DownloadObserver(p, context)
                        request.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer)
                        disposables.add(observer)
                    } else {
                        showShortToast(getString(R.string.select_single_message))
                    }
                    true
                }
                R.id.action_toclipboard -> {
                    // Media type 7 is copied as a raw URI clip, and other messages as plain text.
                    // The toast appears only when the copy reports success.
                    if (message.mediaType == 7) {
                        if (copyToClipboard(message.text, true)) {
                            Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        if (copyToClipboard(message.text, false)) {
                            Toast.makeText(activity, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
                        }
                    }
                    true
                }
                R.id.action_resend -> {
                    showDeleteDialog(messages); true
                }
                R.id.chat_edit -> {
                    presenter.forwardMessage(message); true
                }
                else -> {
                    false
                }
            }
        }
        var handled = false
        // With several messages selected only action_resend (the delete dialog) applies, and every
        // other item shows a toast asking for one message.
        if (messages.size > 1) {
            if (item.itemId == R.id.action_resend) {
                showDeleteDialog(messages)
                handled = true
            } else {
                showShortToast(getString(R.string.select_single_message))
            }
        }
        return handled
    }

    override fun showShortMessage(res: Int) {
        if (isAdded) {
            Toast.makeText(requireContext(), res, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onInputCleared() {}

    fun updateTyping(text: String?) {}

    /**
     * Reuses an existing contacts fragment and does nothing if it is already added. The
     * transaction is built but not committed here; it goes with the conversation to the fragment's
     * contactsLoader.
     */
    override fun showViewContacts(conversation: Conversation, callback: ContactsCallback) {
        val fm = fragmentManager!!
        var fragment = fm.findFragmentByTag("view_contacts_fragment") as? ViewContactsFragment
        if (fragment == null) {
            fragment = ViewContactsFragment.newInstance(conversation)
        }
        if (fragment.isAdded) {
            return
        }

        fragment.callback = callback
        fragment.enterTransition = Slide()

        val transaction = fm.beginTransaction()
        transaction.add(R.id.layout_container, fragment, "view_contacts_fragment")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.addToBackStack(null)
        fragment.contactsLoader.load(conversation, transaction)
    }

    /**
     * Returns false while detached. The isOtp path throws RuntimeException when the activity or
     * text is null, and otherwise places a raw URI clip built from the parsed text. The other path
     * delegates to JavaUtils and returns its result.
     */
    fun copyToClipboard(text: String?, isOtp: Boolean): Boolean {
        if (!isAdded) {
            return false
        }
        var result = false

        val label = resources.getString(R.string.copied_to_clipboard)

        if (isOtp) {
            val context: Context? = activity
            if (context == null || text == null) {
                throw RuntimeException("ClipboardHelper.copyOTP(): context, label and text must be non-null")
            }
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newRawUri(label, JavaUtils.parseUri(text)))
                result = true
            }
        } else {
            result = JavaUtils.copyToClipboard(activity, label, text)
        }

        return result
    }

    /**
     * A null draft leaves the current input as it is. setInputText, by contrast, passes null
     * through to setText.
     */
    override fun setDraftText(text: String?) {
        text?.let {
            messageInput?.setText(it)
        }
    }

    /**
     * Ignored when the presenter is closed or the selection was not confirmed. A group chat
     * invites the contacts into the existing room; otherwise a new group is created from the
     * account and contacts, with the progress snackbar shown first. Both results arrive on the
     * main thread.
     */
    override fun onContactsSelected(confirmed: Boolean, accountId: String, contacts: List<String>) {
        val p = presenter
        if (!p.isClosed() && confirmed) {
            val groupChats = GroupChats.getManager()
            if (groupChats != null) {
                if (p.isGroupChat()) {
                    val unsubscriber = groupChats.invite(p.conversation, contacts)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ConversationPresenter::onMembersInvited, p::onInviteError)
                    p.disposables.add(unsubscriber)
                } else {
                    p.view.showProgressSnackbar(true)

                    val unsubscriber = groupChats
                            .createGroup(accountId, contacts)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(p::onGroupCreated, p::onCreateGroupError)
                    p.disposables.add(unsubscriber)
                }
            } else {
                // Without a group chat manager nothing is sent, and a "not connected" error is
                // shown.
                p.view.showError(ResourceProvider.resources.getString(R.string.error_not_connected))
            }
        }
    }

    /**
     * Needs both fingerprints. The message is built with Locale.ENGLISH as own label and value, a
     * blank line, then the contact label and value. The positive button hands the remote
     * fingerprint to FingerprintConfirmCallback for verification.
     */
    fun showFingerprints(conversation: BaseConversation?) {
        if (isAdded && conversation != null) {
            val activity = activity as BaseActivity
            val ownFingerprint = OtrFingerprints.getOwnFingerprint(conversation.accountId)
            val remoteFingerprint = OtrFingerprints.getRemoteFingerprint(conversation)
            if (ownFingerprint != null && remoteFingerprint != null) {
                try {
                    val text = String.format(Locale.ENGLISH, "%s\n%s\n\n%s\n%s",
                            activity.getString(R.string.your_fingerprint), OtrFingerprints.format(ownFingerprint),
                            activity.getString(R.string.contact_fingerprint), OtrFingerprints.format(remoteFingerprint.value))
                    val dialog = MaterialDialog(activity)
                    dialog.message(text = text)
                    dialog.positiveButton(R.string.verify_fingerprint, click = FingerprintConfirmCallback(conversation, remoteFingerprint))
                    dialog.negativeButton(R.string.cancel_plain_text, click = FingerprintCancelCallback.INSTANCE)
                    dialog.setOnDismissListener(FingerprintDismissListener(this))
                    dialog.show()
                    fingerprintDialogRef = WeakReference(dialog)
                    dialog.show()
                } catch (e: Exception) {
                    // Failures while building or showing the dialog are only printed, so no dialog
                    // appears.
                    e.printStackTrace()
                }
            } else {
                showError("Error obtaining fingerprints")
            }
        }
    }

    /**
     * Any existing SMP dialog is dismissed before the new one is shown under the same tag, so at
     * most one is open.
     */
    override fun showSmpDialog(conversation: Conversation, contactName: String, hint: String) {
        if (isAdded) {
            val act = activity as AppCompatActivity
            (act.supportFragmentManager.findFragmentByTag("smp_fragment") as? SmpDialogFragment)
                    ?.dismiss()
            SmpDialogFragment.newInstance(conversation, contactName, hint)
                    .show(act.supportFragmentManager, "smp_fragment")
        }
    }

    /**
     * VERIFICATION_IN_PROGRESS offers two options, IN_PROGRESS offers one, and every other state
     * offers three. The listener gets the state and the conversation so it can map the chosen
     * index to an action.
     */
    override fun showEncryptionOptions(conversation: Conversation, status: EncryptionState) {
        val activity = securiumActivity
        val resTitleId: Int
        val titles: List<String>

        if (status == EncryptionState.VERIFICATION_IN_PROGRESS) {
            resTitleId = R.string.verification_in_progress
            titles = listOf(getString(R.string.encryption_cancel_verification), getString(R.string.encryption_stop))
        } else if (status == EncryptionState.IN_PROGRESS) {
            resTitleId = R.string.connecting
            titles = listOf(getString(R.string.encryption_stop))
        } else {
            resTitleId = R.string.encryption_options
            titles = listOf(getString(R.string.start_encryption), getString(R.string.verify_contact), getString(R.string.encryption_stop))
        }

        val dlg = MaterialDialog(activity)
        dlg.title(resTitleId)
        // initialSelection -1 preselects nothing, and waitForPositiveButton false makes a tap act
        // immediately.
        dlg.listItemsSingleChoice(items = titles, initialSelection = -1, waitForPositiveButton = false,
                selection = EncryptionOptionSelectedListener(this, status, conversation))
        dlg.negativeButton(android.R.string.cancel, click = EncryptionOptionsCancelCallback.INSTANCE)
        dlg.setOnDismissListener(EncryptionOptionsDismissListener(this))
        verifyDialogRef = WeakReference(dlg)
        dlg.show()
    }

    override fun getToolbarTitle(): CharSequence? = if (::presenter.isInitialized) presenter.title else null

    override fun getToolbarSubtitle(): CharSequence? = if (::presenter.isInitialized) presenter.subtitle else null

    /** MainActivity names the message to open with; the chat opens on the message time instead. */
    fun setTitleNoop(messageId: String?) {}

    /** Two panes: another chat is picked while this screen stays; it is shown here. */
    fun onChatSelected(chatId: String, messageTime: Long) {
        // Rewriting the argument makes the conversationId getter, and so createPresenter, use the
        // new chat. messageTime becomes the contactId the new presenter receives.
        requireArguments().putString("conversationId", chatId)
        contactId = messageTime
        // The old presenter is stopped and detached before it is replaced, so it cannot call back
        // into this view.
        presenter.onStop()
        presenter.detachView()
        presenter = createPresenter()
        presenter.attachView(this)
        // If the fragment is not resumed or visible, onStart starts observation later instead.
        if (isResumed || isVisible) {
            presenter.startObserving()
        }
    }

    companion object {

        @JvmField
        var startedRef: WeakReference<ChatFragment>? = null

        /**
         * Passes the last message timestamp as contactId when the conversation is a
         * ChatConversation, and stores the object so createPresenter can use it without a lookup.
         */
        fun forConversation(conversation: Conversation): ChatFragment {
            val lastMessage = (conversation as? chat.message.model.ChatConversation)?.lastMessage
            return newInstance(conversation.accountId, conversation.cid, lastMessage?.text,
                    (conversation as? chat.message.model.ChatConversation)?.lastMessage?.timestamp).apply {
                this.pendingConversation = conversation
            }
        }

        @JvmStatic
        fun newInstance(conversation: Conversation): ChatFragment = forConversation(conversation)

        fun lastStarted(): WeakReference<ChatFragment>? {
            return startedRef
        }

        @JvmStatic
        fun newInstance(accountId: String, conversationId: String, text: String?, contactId: Long?): ChatFragment {
            val fragment = ChatFragment()
            val arguments = Bundle()
            arguments.putString("conversationId", conversationId)
            arguments.putString("accountId", accountId)
            fragment.contactId = contactId
            fragment.arguments = arguments
            return fragment
        }
    }
}

/** Whether OTR can run in the conversation: one-to-one chats only. */
class EncryptionInfo(val conversation: Conversation) {
    /**
     * Every type other than 1, including values the app does not otherwise use, counts as
     * supported.
     */
    fun isSupported(): Boolean = conversation.type != 1
}

/**
 * Builds a new wrapper on each access. The wrapper holds no state beyond the conversation.
 */
val Conversation.encryptionInfo: EncryptionInfo get() = EncryptionInfo(this)
