/*
 * Shows a contact's SMP question in an alert dialog with a text field, and on OK passes the
 * question and the typed answer to AvatarFetcher.instance.answerSmp. newInstance puts the contact
 * name and hint in the arguments bundle but sets the conversation directly on the field. onStart
 * then dismisses any instance whose conversation is unset.
 */
package app.messenger.core.common.ui.otr.smp

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.crypto.state.AvatarFetcher
import chat.message.model.Conversation

/**
 * The contact asks to verify the OTR session (SMP): their question is shown, and the answer typed
 * here goes back through the OTR session.
 */
class SmpDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance and not saved in the bundle; the OK handler reads it at click time,
     * so when it is null OK does nothing.
     */
    var conversation: Conversation? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val arguments = requireArguments()
        // A missing "hint" argument gives an empty question, which is still used as message, field
        // hint and answerSmp argument.
        val question = arguments.getString("hint") ?: ""
        val answer = EditText(requireContext())
        answer.hint = question
        val builder = AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString("contactName"))
                .setMessage(question)
                .setView(answer)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val target = conversation
                    if (target != null) {
                        try {
                            // The answer is the field's text at the moment OK is pressed; a thrown
                            // failure is shown as a long toast instead of leaving the click
                            // handler.
                            AvatarFetcher.instance.answerSmp(target, question, answer.text.toString())
                        } catch (e: Exception) {
                            Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // The conversation is not kept across recreation, so a recreated dialog has nothing to answer.
        if (conversation == null) {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(conversation: Conversation, contactName: String, hint: String): SmpDialogFragment {
            val fragment = SmpDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("contactName", contactName)
                putString("hint", hint)
            }
            // Only this field holds the conversation, so it is lost whenever the fragment is
            // rebuilt from its arguments alone.
            fragment.conversation = conversation
            return fragment
        }
    }
}
