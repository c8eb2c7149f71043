package support.utils;

import android.content.DialogInterface;

/** A dialog button that only closes the dialog. */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * The listener holds no state, so this one instance serves every dialog.
     */
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
