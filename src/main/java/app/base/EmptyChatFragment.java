/*
 * Placeholder fragment that inflates the empty-chat layout and pushes its class on ActivityStack
 * in onStart, then pops it in onStop, so each start must be matched by one stop to keep the stack
 * balanced.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.presence.ActivityStack;

import com.tordevia.swiss.securium.R;

public class EmptyChatFragment
        extends Fragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_empty_chat, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        ActivityStack.INSTANCE.push(EmptyChatFragment.class);
        super.onStart();
    }

    @Override
    public void onStop() {
        ActivityStack.INSTANCE.pop();
        super.onStop();
    }

}
