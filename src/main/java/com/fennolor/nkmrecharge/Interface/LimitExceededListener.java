package com.fennolor.nkmrecharge.Interface;

/**
 * A callback that notifies clients when a user clicked the "Increment" or "Decrement" buttons, but
 * the limit was reached.
 */
public interface LimitExceededListener
{
    /**
     * The user clicked on the "Increment" or "Decrement" buttons, but
     * the limit was reached.
     *
     * @param limit the limit reached
     * @param value the value the user tried to set
     */
    void limitExceeded(int limit, int value);
}
