/*
 * Fallback ValueChangedListener that logs each change at verbose level; for example, value 5 with
 * DECREMENT logs "NumberPicker is decremented to 5".
 */
package com.fennolor.nkmrecharge.Listener;

import android.util.Log;

import com.fennolor.nkmrecharge.Enums.ActionEnum;
import com.fennolor.nkmrecharge.Interface.ValueChangedListener;

public class DefaultValueChangedListener implements ValueChangedListener
{

    @Override
    public void valueChanged(int value, ActionEnum action)
    {
        String actionString;
        if (action == ActionEnum.MANUAL)
        {
            actionString = "manually set";
        }
        else if (action == ActionEnum.INCREMENT)
        {
            actionString = "incremented";
        }
        else
        {
            // Reached for DECREMENT and also for a null action, since only MANUAL and INCREMENT
            // are tested explicitly.
            actionString = "decremented";
        }
        final String message = String.format("NumberPicker is %s to %d", actionString, value);
        Log.v(getClass().getSimpleName(), message);
    }
}
