/*
 * Checks the show helpers of the three dialog fragments. Each adds a DialogFragment under the
 * given tag, builds an AlertDialog and reports presses to the one OnClickListener passed in, whose
 * which values the tests collect in results. The confirm dialog's last argument sets whether it
 * can be cancelled, the message dialog has a single button, and the choice dialog reports the
 * index of the picked row.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogFragmentsTest {
    private FragmentManager fm;
    private final List<Integer> results = new ArrayList<>();
    /**
     * Records only the which argument, so results shows which button or row was pressed and in
     * what order.
     */
    private final DialogInterface.OnClickListener listener = (dialog, which) -> results.add(which);

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The framework AlertDialog takes its look from the activity's theme, so a Material theme
        // is set before any dialog is shown.
        activity.setTheme(android.R.style.Theme_Material_Light);
        fm = activity.getSupportFragmentManager();
    }

    private AlertDialog shown(String tag) {
        // Idling the main looper lets the pending show transaction run, so the fragment and its
        // dialog exist before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void confirmDialogReportsEachButtonToTheOneListener() {
        ConfirmDialogFragment.show(fm, "confirm", "Title", "Sure?", "Yes", "No", listener, false);
        AlertDialog dialog = shown("confirm");
        // Passing false as the last show argument makes the dialog non-cancelable.
        assertFalse(((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("confirm")).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A second dialog goes under another tag with the same listener, and this one is
        // cancelable.
        ConfirmDialogFragment.show(fm, "confirm2", "Title", "Sure?", "Yes", "No", listener, true);
        shown("confirm2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), results);
    }

    @Test
    public void messageDialogHasOnlyThePositiveButton() {
        MessageDialogFragment.show(fm, "msg", "Title", "Done", "OK", listener, true);
        AlertDialog dialog = shown("msg");
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button exists but is not shown, because only one button text was given.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), results);
    }

    @Test
    public void choiceDialogIsCancelableAndReportsThePickedIndex() {
        ChoiceDialogFragment.show(fm, "choice", new String[] {"a", "b", "c"}, listener);
        AlertDialog dialog = shown("choice");
        assertTrue(((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("choice")).isCancelable());
        ListView list = dialog.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 2 of a, b, c reports which as 2, the index of the item.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), results);
    }
}
