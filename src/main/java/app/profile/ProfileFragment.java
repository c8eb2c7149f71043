/*
 * Builds its view in code: a vertical layout with 16dp padding, holding a 20sp name line above an
 * address line. newInstance stores the conversation id under "id", and providePresenterTag derives
 * the presenter key from it. States arrive through update and failures through showError.
 */
package app.profile;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.PresenterFragment;
import chat.message.model.ChatConversation;

/**
 * The profile of a conversation (argument "id": the conversation id): its name and address,
 * kept up to date by ProfilePresenter.
 */
public class ProfileFragment extends PresenterFragment implements ProfileView {

    public ProfilePresenter presenter;
    TextView nameView;
    TextView addressView;

    public static ProfileFragment newInstance(String conversationId) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("id", conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    /** The presenter's key within the delegate: one presenter per conversation. */
    public String providePresenterTag() {
        Bundle args = getArguments();
        // For example, id "c42" gives "ProfilePresenter:c42"; without arguments the tag is
        // "ProfilePresenter:null", a key every such fragment would share.
        return "ProfilePresenter:" + (args != null ? args.getString("id") : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16dp converted with the display density; at density 2.0 this is 32.0, truncated to 32
        // pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        addressView = new TextView(inflater.getContext());
        root.addView(nameView);
        root.addView(addressView);
        return root;
    }

    @Override
    public void update(ChatConversation state) {
        // A state that arrives before onCreateView has built the views is dropped, not kept for
        // later.
        if (nameView == null) {
            return;
        }
        nameView.setText(state.getDisplayName());
        addressView.setText(state.contactJidString);
    }

    @Override
    public void showError(Throwable throwable) {
        // Without an attached context the error is not shown at all.
        if (getContext() != null) {
            Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
