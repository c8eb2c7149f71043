/*
 * Stand-in for SwitchDateTime's SwitchDateTimeDialogFragment (com.kunzisoft:switchdatetime, not
 * served), written from its callers (InviteSendFragment, InviteDateListener): a dialog that picks a
 * date and a time, starting at the default date, and hands the picked date to the listener's
 * positive or negative callback.
 */
package com.kunzisoft.switchdatetime;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    /** Listeners that only care about the picked date. */
    public abstract static class SimpleButtonClickListener implements OnButtonClickListener {
        @Override
        public void onNegativeButtonClick(Date date) {
        }
    }

    public final Calendar dateTime = Calendar.getInstance();
    public boolean is24HoursMode;
    public OnButtonClickListener listener;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("LABEL", label);
        arguments.putString("POSITIVE_BUTTON", positiveButton);
        arguments.putString("NEGATIVE_BUTTON", negativeButton);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setDefaultDateTime(Date date) {
        dateTime.setTime(date);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** The date first, then the time; cancelling either gives the listener the date as it stands. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Two dialogs in turn, where the library shows one dialog switching between date and time.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, year, month, day) -> {
            dateTime.set(year, month, day);
            new TimePickerDialog(requireContext(), (timeView, hour, minute) -> {
                dateTime.set(Calendar.HOUR_OF_DAY, hour);
                dateTime.set(Calendar.MINUTE, minute);
                if (listener != null) {
                    listener.onPositiveButtonClick(dateTime.getTime());
                }
            }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), is24HoursMode).show();
        }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        if (arguments != null) {
            // Only the label is used; the button texts go unused, unlike the library.
            dialog.setTitle(arguments.getString("LABEL"));
        }
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onNegativeButtonClick(dateTime.getTime());
            }
        });
        return dialog;
    }
}
