/*
 * Screen for sending an invite by email with an expiration date and time. onViewCreated binds the
 * views with ButterKnife, sets up the toolbar and title, and wires two ActionClickListener
 * instances: the date text opens a date-time picker seeded from presenter.expirationCalendar, and
 * the button passes the trimmed email to presenter.sendInvite. The presenter answers through the
 * InviteSendView calls setLoading, onInviteSent and showError, and a sent invite shows a toast and
 * leaves the screen. presenter is lateinit and must be set before the view is created, because
 * onViewCreated reads it at once.
 */
package com.tordevia.swiss.securium.fragments.invite.send

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import d.a.a.a.s0.LocaleHelper
import app.base.ToolbarFragment as BaseFragment
import app.invite.send.InviteDateListener as DateTimeListener
import app.invite.send.InviteSendPresenter
import app.invite.send.InviteSendView
import butterknife.BindView
import butterknife.ButterKnife
import com.tordevia.swiss.securium.R
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import m.a0.l_2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class InviteSendFragment : BaseFragment(), InviteSendView {
    @BindView(R.id.inviteEmail)
    internal lateinit var emailField: EditText
    @BindView(R.id.inviteExpirationDate)
    internal lateinit var expirationDateText: TextView
    @BindView(R.id.btnInvite)
    internal lateinit var btnInvite: Button

    /**
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: InviteSendPresenter

    var viewCache: HashMap<*, *>? = null

    private val dateFormat: DateFormat


    /**
     * The pattern is built once per fragment from the skeleton MMMdyyyyHHmm for the default
     * locale, so month name, day, year and 24-hour time appear in that locale's order; a later
     * locale change is not picked up.
     */
    init {
        val bestDateTimePattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMdyyyyHHmm")
        dateFormat = SimpleDateFormat(bestDateTimePattern, Locale.getDefault())
    }

    /**
     * The text does not follow expirationCalendar by itself, so this must run again after each
     * change to it.
     */
    fun updateExpirationDateText() {
        this.expirationDateText.setText(this.dateFormat.format(this.presenter.expirationCalendar.time))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_invite_send, container, false)
    }

    /**
     * No toolbar or menu setup here beyond what onViewCreated does.
     */
    override fun configureToolbar(toolbar: Toolbar?) {

    }

    override fun configureMenu(menu: Menu?) {
    }

    override fun setLoading(inProgress: Boolean) {
        // While a request runs, the button is disabled so a second tap cannot send again and shows
        // the registering label; false restores it with the send_invite label.
        if (inProgress) {
            this.btnInvite.setEnabled(false)
            val text: String = LocaleHelper.resources.getString(R.string.registering)
            this.btnInvite.setText(text)
        } else {
            this.btnInvite.setEnabled(true)
            val text: String = LocaleHelper.resources.getString(R.string.send_invite)
            this.btnInvite.setText(text)
        }
    }

    override fun onInviteSent(email: String?) {
        // email may be null and is formatted into invite_sent_toast as it is.
        val text: String = LocaleHelper.resources.getString(R.string.invite_sent_toast, email)
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        closeScreen()
    }


    /**
     * Both teardown steps clear viewCache; it stays null unless assigned, and then both do
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearViewCache()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        initToolbar()
        initActionBar()
        val title: String = LocaleHelper.resources.getString(R.string.title_send_invite)
        requireToolbar().setTitle(title)
        // Kinds 0 and 1 select the action in ActionClickListener.onClick.
        this.expirationDateText.setOnClickListener(ActionClickListener(0, this))
        // This reads presenter, which therefore has to exist before the view is created.
        updateExpirationDateText()
        this.btnInvite.setOnClickListener(ActionClickListener(1, this))
    }

    fun initToolbar() {
        setupToolbar()
    }

    /** The screen has its own toolbar, so the activity's app bar views are hidden under it. */
    fun initActionBar() {
        hideAppBarViews()
    }

    fun requireToolbar(): Toolbar = toolbar

    fun clearViewCache() {
        viewCache?.clear()
    }

    /** Leaves the screen (the keyboard is hidden first); the app bar views come back. */
    fun closeScreen() {
        // App bar views are restored before navigating back, undoing initActionBar.
        showAppBarViews()
        navigateBack()
    }

    override fun showError(e: Throwable) {
        // Only the throwable's localized message is passed, and it can be null.
        l_2.b(activity as AppCompatActivity, null, e.localizedMessage, null, null)
    }

    // Kind 0 opens the expiration date picker, kind 1 sends the invite.
    class ActionClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {

        override fun onClick(v: View?) {
            // target is cast to InviteSendFragment; any kind other than 0 or 1 throws
            // NullPointerException.
            when (kind) {
                0 -> {
                    showDateTimePicker(target as InviteSendFragment)
                    return
                }
                1 -> {
                    with(target as InviteSendFragment) {
                        presenter.sendInvite(this.emailField.getText().toString().trim())
                    }
                    return
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    companion object {

        /**
         * Takes no arguments; presenter is assigned separately.
         */
        fun newInstance(): InviteSendFragment {
            return InviteSendFragment()
        }

        /**
         * Builds the picker with the localized label and OK and Cancel texts, and also puts them
         * in its arguments bundle under LABEL, POSITIVE_BUTTON and NEGATIVE_BUTTON.
         */
        fun showDateTimePicker(fragment: InviteSendFragment) {
            val label: String = fragment.getString(R.string.label_datetime_dialog)
            val positiveButton: String = fragment.getString(android.R.string.ok)
            val negativeButton: String = fragment.getString(android.R.string.cancel)
            val dfrag: SwitchDateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(label, positiveButton, negativeButton)
            val arguments: Bundle = Bundle()
            arguments.putString("LABEL", label)
            arguments.putString("POSITIVE_BUTTON", positiveButton)
            arguments.putString("NEGATIVE_BUTTON", negativeButton)
            dfrag.arguments = arguments
            dfrag.set24HoursMode(true)
            dfrag.set24HoursMode(true)
            // The picker opens at the current expiration in 24-hour mode, and a DateTimeListener
            // bound to this fragment receives the button clicks.
            dfrag.setDefaultDateTime(fragment.presenter.expirationCalendar.time)
            dfrag.setOnButtonClickListener(DateTimeListener(fragment))
            // It is shown through the parent fragment manager without a tag.
            dfrag.show(fragment.parentFragmentManager, null)
        }
    }


}
