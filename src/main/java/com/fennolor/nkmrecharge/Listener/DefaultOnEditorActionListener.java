/*
 * Handles the keyboard action on the picker's text field. On DONE it parses the typed text, pushes
 * it into the NumberPicker, and notifies the value-changed listener only when the picker then
 * reports that exact value. Returning false lets the default DONE handling run; every other path
 * returns true, consuming the event.
 */
package com.fennolor.nkmrecharge.Listener;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fennolor.nkmrecharge.Enums.ActionEnum;
import com.fennolor.nkmrecharge.mdl.NumberPicker;

public class DefaultOnEditorActionListener implements TextView.OnEditorActionListener
{
    NumberPicker layout;

    public DefaultOnEditorActionListener(NumberPicker layout)
    {
        this.layout=layout;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Get the inputted number
            try
            {
                // Empty, non-numeric or out-of-int-range text such as "abc" throws
                // NumberFormatException, so the picker refreshes its display instead.
                final int newValue = Integer.parseInt(v.getText().toString());

                // Set the value
                layout.setValue(newValue);

                // Return false only if the new value is set
                if (layout.getValue() == newValue)
                {
                    // Notify the ValueChangedListener
                    layout.getValueChangedListener().valueChanged(newValue, ActionEnum.MANUAL);
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                // Refresh the text
                layout.refresh();
            }

        }
        return true;
    }
}
