/*
 * Handles taps on the buttons of the message input row. It either opens the attachment options or
 * passes the typed text to the fragment's presenter, and then clears the input and the reply
 * state.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import app.chat.ui.ChatFragment;
import app.chat.ui.ConversationPresenter;

/**
 * The buttons beside the message input: mode 0 sends (or saves the edit of) the typed text, mode 1
 * opens the attachment options.
 */
public class InputClickListener implements View.OnClickListener {

    public final int mode;
    public final ChatFragment fragment;

    public InputClickListener(int mode, ChatFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (mode == 1) {
            fragment.showAttachmentOptions();
            return;
        }
        EditText input = fragment.messageInput;
        if (input == null) {
            return;
        }
        // Text that is empty or only whitespace does nothing and leaves the field as typed.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        ConversationPresenter presenter = fragment.presenter;
        // An edit needs both EDIT mode and a selected message. EDIT mode with no selection sends
        // the text as a new message.
        if (presenter.inputMode == ConversationPresenter.InputMode.EDIT && presenter.selectedMessage != null) {
            // The new text and the current time are written onto the message before it is
            // submitted.
            presenter.selectedMessage.updateText(text, new java.util.Date());
            presenter.submitEdit(presenter.selectedMessage);
        } else {
            presenter.sendMessage(text, null);
            presenter.resetInputMode();
        }
        // Both paths end the same way: typing stops, the field is cleared and reply mode is turned
        // off.
        presenter.stopTyping();
        input.setText("");
        fragment.setReplyMode(false, null);
    }
}
