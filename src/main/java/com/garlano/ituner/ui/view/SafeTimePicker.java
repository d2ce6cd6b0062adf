package com.garlano.ituner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;


/**
 * TimePicker that keeps working when the platform's layout-direction handling throws.
 */
public final class SafeTimePicker extends TimePicker {
    public SafeTimePicker(Context context) {
        this(context, null);
    }

    public SafeTimePicker(Context context, AttributeSet attrs) {
        // Defaults to the theme's timePickerStyle, as the platform does when inflating a
        // TimePicker.
        this(context, attrs, android.R.attr.timePickerStyle);
    }

    public SafeTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SafeTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        // Any exception thrown by the platform implementation is swallowed
        try {
            // If this throws, the direction change is dropped and the picker keeps its previous
            // layout.
            super.onRtlPropertiesChanged(layoutDirection);
        } catch (Throwable ignored) {
        }
    }
}
