/*
 * When the date-time dialog's positive button is pressed, this copies the chosen date into the
 * presenter's expiry calendar and then calls the fragment's updateExpirationDateText.
 */
package app.invite.send

import com.tordevia.swiss.securium.fragments.invite.send.InviteSendFragment
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment
import java.util.Date

class InviteDateListener(private val fragment : InviteSendFragment) : SwitchDateTimeDialogFragment.SimpleButtonClickListener() {

    override fun onPositiveButtonClick(date: Date) {
        // The presenter's getter returns its own calendar rather than a copy, so this changes the
        // expiry that the next sendInvite formats.
        fragment.presenter.expirationCalendar.time = date
        fragment.updateExpirationDateText()

    }
}
