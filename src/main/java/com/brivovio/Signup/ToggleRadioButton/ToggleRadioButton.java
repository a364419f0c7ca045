package com.brivovio.Signup.ToggleRadioButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that a tap turns on and off. A tap tells the listener the new state; setChecked
 * from code does not.
 */
public class ToggleRadioButton extends RadioButton {

    public String identifier;

    private ToggleRadioListener mToggleRadioListener;

    public ToggleRadioButton(Context context) {
        super(context);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setToggleRadioListener(ToggleRadioListener toggleRadioListener) {
        mToggleRadioListener = toggleRadioListener;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
        if (mToggleRadioListener != null) {
            if (isChecked()) {
                mToggleRadioListener.toggleOn(this);
            } else {
                mToggleRadioListener.toggleOff(this);
            }
        }
    }
}
