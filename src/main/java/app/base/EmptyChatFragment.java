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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container here; the returned view is added by the caller.
        rootView = inflater.inflate(R.layout.fragment_empty_chat, container, false);
        return rootView;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    /**
     * Must stay paired with the pop in x0 so pushes and pops balance.
     */
    @Override
    public void w0() {
        ActivityStack.INSTANCE.push(EmptyChatFragment.class);
        super.w0();
    }

    @Override
    public void x0() {
        ActivityStack.INSTANCE.pop();
        super.x0();
    }

}
