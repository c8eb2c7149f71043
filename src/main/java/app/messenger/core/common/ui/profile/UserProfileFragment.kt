package app.messenger.core.common.ui.profile

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import chat.message.model.Contact
import chat.message.model.Conversation
import com.tordevia.swiss.securium.database.AppDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The contact of a one-to-one chat, shown over the chat: name, address, state and OTR fingerprints. */
class UserProfileFragment : Fragment() {

    var conversation: Conversation? = null
    var loading: Disposable? = null
    var nameView: TextView? = null
    var detailsView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        root.setBackgroundColor(android.graphics.Color.WHITE)
        root.isClickable = true
        nameView = TextView(context).also {
            it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            root.addView(it)
        }
        detailsView = TextView(context).also { root.addView(it) }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val current = conversation ?: return
        nameView?.text = current.customName ?: current.name
        loading = AppDatabase.getSessionDao().observeContact(current.accountId, current.jid.bare)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contact -> show(contact) }, { it.printStackTrace() })
    }

    fun show(contact: Contact) {
        nameView?.text = contact.getName()
        val details = StringBuilder(contact.jid.bare)
        details.append('\n').append(contact.status.name)
        for (fingerprint in contact.getFingerprints()) {
            details.append('\n').append(fingerprint.device).append(": ").append(fingerprint.value)
        }
        detailsView?.text = details
    }

    fun closeScreen() {
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(conversation: Conversation): UserProfileFragment {
            val fragment = UserProfileFragment()
            fragment.conversation = conversation
            return fragment
        }
    }
}
