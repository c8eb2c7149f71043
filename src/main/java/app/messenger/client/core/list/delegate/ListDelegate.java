package app.messenger.client.core.list.delegate;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Runs a list screen's list for its fragment: finds the list view, keeps the adapter and turns
 * clicks into the fragment's actions.
 */
public abstract class ListDelegate {
    /**
     * Both stay null until a subclass sets them in its init.
     */
    public Fragment fragment;

    public Context viewContext;

    /** Wires the adapter's listeners, once the adapter exists. */
    public abstract void bind();
}
