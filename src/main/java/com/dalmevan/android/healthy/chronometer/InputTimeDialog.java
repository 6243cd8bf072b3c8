/*
 * Builds the time dialog from one inflated layout and three pickers that are set up the same way.
 * The button handlers read the pickers only when pressed, so they report whatever values the user
 * left on them.
 */
package com.dalmevan.android.healthy.chronometer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Asks for hours, minutes and seconds, preset from the HOURS, MINUTES and SECONDS arguments, and
 * hands them to the listener on OK.
 */
public class InputTimeDialog extends DialogFragment
{
    public interface NoticeDialogTimeListener
    {
        void onDialogPositiveClick(int hours, int minutes, int seconds);

        void onDialogNegativeClick();
    }

    /**
     * setNoticeDialogListener must be called before either button is pressed, because both
     * handlers call the listener directly.
     */
    NoticeDialogTimeListener listener;

    public void setNoticeDialogListener(NoticeDialogTimeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Inflated with no parent, because the AlertDialog attaches the view through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_time, null);
        // Hours run from 0 to 23 and minutes and seconds from 0 to 59, so the longest time that
        // can be entered is 23:59:59.
        final NumberPicker hours = setupPicker(view, R.id.numberPickerHours, 23, "HOURS");
        final NumberPicker minutes = setupPicker(view, R.id.numberPickerMinutes, 59, "MINUTES");
        final NumberPicker seconds = setupPicker(view, R.id.numberPickerSeconds, 59, "SECONDS");

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_time)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The values are read at the moment OK is pressed, not when the dialog
                        // opens.
                        listener.onDialogPositiveClick(hours.getValue(), minutes.getValue(), seconds.getValue());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        listener.onDialogNegativeClick();
                    }
                })
                .create();
    }

    /**
     * The range runs from 0 to maxValue. The start value is the argument's int under the given
     * key, which is 0 when the key is absent, and getArguments must not be null.
     */
    private NumberPicker setupPicker(View view, int id, int maxValue, String argument)
    {
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(getArguments().getInt(argument));
        return picker;
    }
}
