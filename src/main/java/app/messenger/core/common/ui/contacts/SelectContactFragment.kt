package app.messenger.core.common.ui.contacts

import app.contacts.select.SelectContactsFragment

/**
 * The contact picker under the name the chat screen and the members screen use for it:
 * SelectContactsFragment, the given jids checked and kept; confirming tells its listener.
 */
class SelectContactFragment : SelectContactsFragment() {

    companion object {
        @JvmStatic
        fun newInstance(accountId: String, selected: List<String>, multiple: Boolean): SelectContactFragment {
            val fragment = SelectContactFragment()
            // Arguments are copied from a SelectContactsFragment built with the same values, so
            // both read them alike; that instance is then dropped.
            fragment.arguments = SelectContactsFragment.newInstance(accountId, selected, multiple).arguments
            return fragment
        }
    }
}
