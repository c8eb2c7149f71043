package com.tordevia.swiss.securium;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.chat.ui.ChatFragment;

/**
 * The chat screen on a phone (one pane): hosts one ChatFragment for the account and conversation
 * that MainActivity puts in the extras, scrolled to the message time when one is given.
 */
public class ChatActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment manager needs the container id to put the fragment back after recreation.
        container.setId(R.id.activity_container);
        setContentView(container);

        if (savedInstanceState == null) {
            String accountId = getIntent().getStringExtra("account_id");
            String conversationId = getIntent().getStringExtra("conversation_id");
            // Without both ids there is no chat to show.
            if (accountId == null || conversationId == null) {
                finish();
                return;
            }
            String messageId = getIntent().getStringExtra("message_id");
            // A missing time is passed as null rather than 0.
            Long messageTime = getIntent().hasExtra("message_time")
                    ? getIntent().getLongExtra("message_time", 0L) : null;
            ChatFragment fragment = ChatFragment.Companion.newInstance(accountId, conversationId, messageId, messageTime);
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                // Set after newInstance so the fragment lays itself out as a single pane.
                arguments.putBoolean("isTwoPanel", false);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_container, fragment, "chatFragment")
                    .commit();
        }
    }

    @Override
    public void onXmppReady() {
    }
}
