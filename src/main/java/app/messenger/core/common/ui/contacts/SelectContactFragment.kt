package app.messenger.core.common.ui.contacts

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.messenger.core.common.selection.ContactsCallback
import app.messenger.core.common.selection.ContactsSelectionListener
import chat.message.model.Contact
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.database.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Picks contacts of the account. The given jids start checked; confirming hands all checked jids
 * to the listener (and to the callback, when one is set), cancelling tells the listener so.
 */
class SelectContactFragment : DialogFragment() {

    var listener: ContactsSelectionListener? = null
    var callback: ContactsCallback? = null

    var contacts: List<Contact> = emptyList()
    val checked = LinkedHashSet<String>()
    var loading: Disposable? = null

    val accountId: String get() = requireArguments().getString("accountId")!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checked.addAll(requireArguments().getStringArrayList("selected") ?: arrayListOf())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.menu_add_people)
                .setMultiChoiceItems(arrayOf<CharSequence>(), null, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val selected = ArrayList(checked)
                    listener?.onContactsSelected(true, accountId, selected)
                    callback?.onContactsPicked(selected)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    listener?.onContactsSelected(false, accountId, ArrayList(checked))
                }
                .create()
        loading = AppDatabase.getSessionDao().getContactsFlowable(accountId)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list -> showContacts(dialog, list) }, { it.printStackTrace() })
        return dialog
    }

    fun showContacts(dialog: AlertDialog, list: List<Contact>) {
        contacts = list
        val listView = dialog.listView ?: return
        val names = list.map { it.getName() }
        listView.adapter = android.widget.ArrayAdapter(requireContext(),
                android.R.layout.simple_list_item_multiple_choice, names)
        listView.choiceMode = android.widget.ListView.CHOICE_MODE_MULTIPLE
        list.forEachIndexed { index, contact -> listView.setItemChecked(index, contact.jid.bare in checked) }
        listView.setOnItemClickListener { _, _, position, _ ->
            val jid = contacts[position].jid.bare
            if (listView.isItemChecked(position)) checked.add(jid) else checked.remove(jid)
        }
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun newInstance(accountId: String, selected: List<String>, multiple: Boolean): SelectContactFragment {
            val fragment = SelectContactFragment()
            fragment.arguments = Bundle().apply {
                putString("accountId", accountId)
                putStringArrayList("selected", ArrayList(selected))
                putBoolean("multiple", multiple)
            }
            return fragment
        }
    }
}
