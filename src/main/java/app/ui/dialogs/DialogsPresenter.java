/*
 * Binds a conversation list view to its fragment. initView finds and prepares the list, and
 * bindListeners routes the adapter's selection callback to onDialogSelected, which passes it to
 * the SelectionListener. onDialogClick remembers the clicked conversation and opens a context menu
 * for it. bindListeners and onDialogSelected do nothing while dataSource or listener is null.
 */
package app.ui.dialogs;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.viewholder.ConversationAdapter;
import chat.message.model.ChatConversation;
import app.util.datetime.DateFormatter;
import app.alerts.PopupHelper;

import com.tordevia.swiss.securium.R;
import com.stfalcon.chatkit.dialogs.ExtDialogsList;

import m.v.a.y;

public class DialogsPresenter implements DialogsView {

    public ExtDialogsList dialogsList;
    public ConversationAdapter dataSource;
    public Fragment fragment;
    public SelectionListener listener;

    public ChatConversation selectedDialog;
    public ConversationFragment callbacks = new ConversationFragment();

    /**
     * Must run before onDialogClick, which needs fragment to be set.
     */
    public void initView(Context context, Fragment fragment,
                           View rootView, int dialogsListId) {
        this.dialogsList = rootView.findViewById(dialogsListId);
        // Tells the list that content changes do not change its own size.
        this.dialogsList.setHasFixedSize(true);
        this.dialogsList.setVisibility(View.VISIBLE);
        RecyclerView.l_2 il = this.dialogsList.getItemAnimator();
        if (il!=null)
            ((y)il).g=false;
        this.fragment = fragment;
    }

    public final void bindListeners() {
        if (dataSource!=null) {
            dataSource.f_3 = this::onDialogSelected;
        }
    }

    public void onDialogSelected(ChatConversation dialog) {
        if (listener!=null)
            listener.onDialogSelected(dialog);
    }

    public void onDialogClick(View v, ChatConversation dialog) {
        // Nothing happens for a null dialog or before initView has set fragment.
        if (dialog != null && fragment!=null && fragment.X()) {
            // Stored before the menu opens, so whatever handles the menu choice can read which
            // conversation it applies to.
            selectedDialog = dialog;
            AppCompatActivity a = (AppCompatActivity) fragment.t();
            PopupHelper.showFragmentMenu(
                    a, v,
                    R.menu.menu_chat_message_context, fragment);
        }
    }

    public void onDialogDeleted(ChatConversation result) {
    }

    public class ConversationFragment implements ConversationAdapter.ConversationListener {


    }

    public class DialogItemHolder extends DateFormatter
            implements d.r.a.d.a {

    }


}
