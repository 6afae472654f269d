/*
 * Callback contract for value changes; in the listeners shown, the editor DONE action and focus
 * loss both report typed input as ActionEnum.MANUAL, and only after the picker accepted it.
 */
package com.fennolor.nkmrecharge.Interface;

import com.fennolor.nkmrecharge.Enums.ActionEnum;

public interface ValueChangedListener
{
    /**
     * The value of the NumberPicker has been changed as a result of an increment or decrement or a
     * manual input.
     *
     * @param value  the new value
     * @param action the {@link ActionEnum} that caused the value to be incremented, decremented or
     *               manually inputted
     */
    void valueChanged(int value, ActionEnum action);

}
