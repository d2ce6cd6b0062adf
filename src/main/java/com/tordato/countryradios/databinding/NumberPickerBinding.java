/*
 * Inflates or binds the number picker layout and holds its message text and NumberPicker. Both
 * inflate and bind end in the same checks, so a missing view throws NullPointerException either
 * way.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class NumberPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView message;
    @NonNull
    public final NumberPicker numberPicker;

    private NumberPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView message, @NonNull NumberPicker numberPicker) {
        this.rootView = rootView;
        this.message = message;
        this.numberPicker = numberPicker;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied until a container
        // sets layout params.
        return bind(inflater.inflate(R.layout.number_picker, null, false));
    }

    @NonNull
    public static NumberPickerBinding bind(@NonNull View rootView) {
        // findViewById also checks the root itself, so an id placed on the root would be matched.
        TextView message = rootView.findViewById(R.id.message);
        NumberPicker numberPicker = rootView.findViewById(R.id.numberPicker);
        if (message == null || numberPicker == null) {
            throw new NullPointerException("Missing required view in number_picker");
        }
        return new NumberPickerBinding((LinearLayout) rootView, message, numberPicker);
    }
}
