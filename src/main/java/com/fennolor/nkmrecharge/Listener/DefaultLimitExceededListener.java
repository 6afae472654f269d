/*
 * Fallback LimitExceededListener that only writes a verbose log line naming the rejected value and
 * the limit, tagged with the runtime class's simple name.
 */
package com.fennolor.nkmrecharge.Listener;

import android.util.Log;

import com.fennolor.nkmrecharge.Interface.LimitExceededListener;

public class DefaultLimitExceededListener implements LimitExceededListener
{

    @Override
    public void limitExceeded(int limit, int value)
    {
        final String message = String.format("NumberPicker cannot set to %d because the limit is %d.", value, limit);
        Log.v(getClass().getSimpleName(), message);
    }
}
