/*
 * Acts on the row tapped in the chat screen's attachment dialog. The position picks a sharing path
 * on the fragment, and the dialog is closed afterwards.
 */
package unnamed;

import android.content.DialogInterface;

import app.chat.ui.ChatFragment;
import chat.message.model.Conversation;

/**
 * The attachment options of the chat screen. Mode 0 lists "share existing file, upload and share,
 * cancel"; mode 1 (temporary account) adds "choose the file" before cancel.
 */
public class AttachmentOptionListener implements DialogInterface.OnClickListener {

    /**
     * The request code of the system file picker, which comes back with the picked file in the
     * fragment's activity result.
     */
    public static final int REQUEST_PICK_FILE = 30000;

    public final int mode;
    public final ChatFragment fragment;

    public AttachmentOptionListener(int mode, ChatFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a conversation it returns early, so the dialog stays open.
        Conversation conversation = fragment.presenter.conversation;
        if (conversation == null) {
            return;
        }
        if (which == 0) {
            fragment.pickFileToShare(conversation);
        } else if (which == 1) {
            fragment.pickMediaToShare(conversation);
        } else if (mode == 1 && which == 2) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, REQUEST_PICK_FILE);
        }
        dialog.dismiss();
    }
}
