/*
 * Tags each NumberPicker value change with its cause, so listeners can tell button increments and
 * decrements apart from typed input.
 */
package com.fennolor.nkmrecharge.Enums;

public enum ActionEnum
{
    /**
     * The value was incremented by the user clicking on the "Increment" button.
     */
    INCREMENT,

    /**
     * The value was decremented by the user clicking on the "Decrement" button.
     */
    DECREMENT,

    /**
     * The value was manually changed by the user editing the EditText of the NumberPicker.
     */
    MANUAL
}
