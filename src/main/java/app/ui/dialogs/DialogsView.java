package app.ui.dialogs;

import chat.message.model.ChatConversation;

public interface DialogsView {

    /**
     * Receives the conversation chosen in the list; assigned to DialogsPresenter.listener.
     */
    interface SelectionListener {

        void onDialogSelected(ChatConversation dialog);

    }

}
