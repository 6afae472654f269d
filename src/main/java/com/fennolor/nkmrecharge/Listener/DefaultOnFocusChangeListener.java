/*
 * Commits typed input when the picker's text field loses focus. The text is parsed and passed to
 * the NumberPicker's setValue, then getValue is compared with the parsed number. A match sends a
 * MANUAL value-changed notification; a mismatch or unparsable text calls refresh so the field
 * shows the picker's value again.
 */
package com.fennolor.nkmrecharge.Listener;

import android.view.View;
import android.widget.EditText;

import com.fennolor.nkmrecharge.Enums.ActionEnum;
import com.fennolor.nkmrecharge.mdl.NumberPicker;

public class DefaultOnFocusChangeListener implements View.OnFocusChangeListener
{
    NumberPicker layout;

    public DefaultOnFocusChangeListener(NumberPicker layout)
    {
        this.layout=layout;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {

        // The cast assumes this listener is registered only on an EditText; on any other view it
        // throws ClassCastException, and gaining focus does nothing.
        EditText editText = (EditText) v;

        // If focus is lost, apply the inputted value
        if (!hasFocus)
        {
            // Get the inputted number
            try
            {
                final int newValue = Integer.parseInt(editText.getText().toString());

                // Set the value
                layout.setValue(newValue);

                // Notify the valuechanged if it's been accepted
                if (layout.getValue() == newValue)
                {
                    // Notify the ValueChangedListener
                    layout.getValueChangedListener().valueChanged(newValue, ActionEnum.MANUAL);
                }
                else
                {
                    // The value was not set, so refresh the text !
                    layout.refresh();
                }
            }
            catch (NumberFormatException e)
            {
                // Refresh the text
                layout.refresh();
            }

        }
    }
}
