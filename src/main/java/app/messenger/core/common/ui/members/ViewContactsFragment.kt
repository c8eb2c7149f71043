/*
 * Builds the members screen in code: an add button, a progress bar that starts hidden, and a list
 * of member names. ContactsLoader queries the participants' contacts on the io scheduler and
 * stores them in members on the main thread. Only after that does it commit a transaction the
 * caller prepared. The update, showAddUserProgress and showError overrides refresh the shown
 * state.
 */
package app.messenger.core.common.ui.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.callback.ResultListener
import app.contacts.select.state.BaseFragment
import app.messenger.core.common.selection.ContactsCallback
import app.messenger.core.common.ui.contacts.SelectContactFragment
import chat.message.model.Contact
import chat.message.model.Conversation
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.database.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The members of a group chat, shown over the chat and kept up to date by its presenter. "Add
 * people" opens the contact picker; the jids picked go to the callback.
 */
class ViewContactsFragment : BaseFragment() {

    var conversation: Conversation? = null
    var callback: ContactsCallback? = null
    var members: List<Contact> = emptyList()
    val contactsLoader = ContactsLoader()
    var membersAdapter: ArrayAdapter<String>? = null
    var progress: ProgressBar? = null

    /** Loads the members, then shows the screen by committing the prepared transaction. */
    inner class ContactsLoader {
        var loading: Disposable? = null

        fun load(conversation: Conversation, transaction: FragmentTransaction) {
            this@ViewContactsFragment.conversation = conversation
            // Disposing the earlier query first means a repeated load keeps only the latest
            // conversation's members and commits only its transaction.
            loading?.dispose()
            loading = AppDatabase.getSessionDao().getContactsByJids(conversation.accountId, conversation.getParticipants())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                        members = list
                        // This still commits if the host's state was saved before the query
                        // returned, but the change can then be lost on restore. On a query error,
                        // nothing is committed.
                        transaction.commitAllowingStateLoss()
                    }, { it.printStackTrace() })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(android.graphics.Color.WHITE)
        root.isClickable = true
        val add = Button(context)
        add.setText(R.string.menu_add_people)
        add.setOnClickListener { pickContacts() }
        root.addView(add)
        progress = ProgressBar(context).also {
            it.visibility = View.GONE
            root.addView(it)
        }
        val list = ListView(context)
        // Built from members as they are at view creation; later changes arrive through update.
        membersAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, members.map { it.getName() }.toMutableList())
        list.adapter = membersAdapter
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun update(conversation: Conversation, contacts: List<Contact>) {
        this.conversation = conversation
        members = contacts
        // Before onCreateView the adapter is null, so only the fields change.
        membersAdapter?.clear()
        membersAdapter?.addAll(contacts.map { it.getName() })
    }

    override fun showAddUserProgress(progress: Boolean) {
        this.progress?.visibility = if (progress) View.VISIBLE else View.GONE
    }

    override fun showError(error: Throwable) {
        Toast.makeText(requireContext(), error.localizedMessage, Toast.LENGTH_LONG).show()
    }

    fun pickContacts() {
        // Nothing opens until a conversation has been set by newInstance, load or update.
        val current = conversation ?: return
        val picker = SelectContactFragment.newInstance(current.accountId, current.getParticipants(), true)
        // Only a confirmed pick reaches callback. The picker's account id is ignored.
        picker.listener = ResultListener { picked, _, jids -> if (picked) callback?.onContactsPicked(jids) }
        picker.show(parentFragmentManager, "select_contact_fragment")
    }

    fun closeScreen() {
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroy() {
        // Stops a pending query so it cannot commit the transaction after destruction.
        contactsLoader.loading?.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(conversation: Conversation): ViewContactsFragment {
            val fragment = ViewContactsFragment()
            fragment.conversation = conversation
            // Only the id is put in the arguments. After recreation, conversation stays null until
            // load or update sets it.
            fragment.arguments = Bundle().also { it.putString("conversation_id", conversation.conversationId) }
            return fragment
        }
    }
}
