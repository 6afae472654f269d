/*
 * Builds a horizontal row of "-", a number field and "+" in code, and keeps the number in value.
 * Every change goes through setValue, which accepts it only within min..max and then rewrites the
 * field. The buttons go through step, which adds or subtracts unit and notifies
 * valueChangedListener only if setValue kept the new number. The field's editor and focus
 * listeners are handed this picker.
 */
package com.fennolor.nkmrecharge.mdl;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennolor.nkmrecharge.Enums.ActionEnum;
import com.fennolor.nkmrecharge.Interface.LimitExceededListener;
import com.fennolor.nkmrecharge.Interface.ValueChangedListener;
import com.fennolor.nkmrecharge.Listener.DefaultLimitExceededListener;
import com.fennolor.nkmrecharge.Listener.DefaultOnEditorActionListener;
import com.fennolor.nkmrecharge.Listener.DefaultOnFocusChangeListener;
import com.fennolor.nkmrecharge.Listener.DefaultValueChangedListener;

/**
 * A quantity picker: "-", the value (typed in, taken on DONE or when the field loses focus) and
 * "+". The buttons step by the unit; a value beyond min or max is refused and told to the
 * LimitExceededListener, an accepted change to the ValueChangedListener.
 */
public class NumberPicker extends LinearLayout {
    /**
     * min, max and unit can change at any time; changing them does not re-check the current value.
     */
    private int min = 0;
    private int max = Integer.MAX_VALUE;
    private int unit = 1;
    private int value = 0;
    private final EditText displayEditText;
    private final Button decrementButton;
    private final Button incrementButton;
    private LimitExceededListener limitExceededListener = new DefaultLimitExceededListener();
    private ValueChangedListener valueChangedListener = new DefaultValueChangedListener();

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        decrementButton = new Button(context);
        decrementButton.setText("-");
        displayEditText = new EditText(context);
        displayEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        displayEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        displayEditText.setGravity(Gravity.CENTER);
        displayEditText.setMinEms(3);
        incrementButton = new Button(context);
        incrementButton.setText("+");
        addView(decrementButton);
        addView(displayEditText);
        addView(incrementButton);

        decrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-unit, ActionEnum.DECREMENT);
            }
        });
        incrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(unit, ActionEnum.INCREMENT);
            }
        });
        displayEditText.setOnEditorActionListener(new DefaultOnEditorActionListener(this));
        displayEditText.setOnFocusChangeListener(new DefaultOnFocusChangeListener(this));
        // Shows the starting value 0 in the field.
        refresh();
    }

    private void step(int by, ActionEnum action) {
        // Plain int addition: at Integer.MAX_VALUE, adding 1 wraps to Integer.MIN_VALUE, which
        // setValue then refuses as below min.
        int newValue = value + by;
        setValue(newValue);
        // setValue leaves value unchanged when it refuses, so equality shows acceptance. For
        // example, with min 0, max 10 and value 10, "+" tries 11, limitExceeded(10, 11) fires,
        // value stays 10 and no change is reported.
        if (value == newValue) {
            valueChangedListener.valueChanged(newValue, action);
        }
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getValue() {
        return value;
    }

    /** Takes the value if it lies within min and max; otherwise tells the limit it crossed. */
    public void setValue(int value) {
        if (value < min) {
            limitExceededListener.limitExceeded(min, value);
        } else if (value > max) {
            limitExceededListener.limitExceeded(max, value);
        } else {
            // Only the buttons' step reports this to valueChangedListener; a direct setValue call
            // reports nothing.
            this.value = value;
        }
        // Runs even on refusal, so the field drops a typed out-of-range number and shows the kept
        // value again.
        refresh();
    }

    public ValueChangedListener getValueChangedListener() {
        return valueChangedListener;
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /** Shows the current value in the text field again. */
    public void refresh() {
        displayEditText.setText(String.valueOf(value));
    }
}
