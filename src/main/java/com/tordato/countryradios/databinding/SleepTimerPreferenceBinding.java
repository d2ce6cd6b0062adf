/*
 * Wraps an already inflated sleep-timer preference row and hands out its time text, stop text and
 * toggle button. bind looks the three children up by id under the given root, and getRoot returns
 * that same root, so callers bind a view they inflated elsewhere rather than inflating one here.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

/** The sleep-timer widget, bound on the whole preference row that holds it. */
public final class SleepTimerPreferenceBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView stopText;
    @NonNull
    public final ImageButton toggleButton;

    private SleepTimerPreferenceBinding(@NonNull View rootView, @NonNull TextView timeText, @NonNull TextView stopText, @NonNull ImageButton toggleButton) {
        this.rootView = rootView;
        this.timeText = timeText;
        this.stopText = stopText;
        this.toggleButton = toggleButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SleepTimerPreferenceBinding bind(@NonNull View rootView) {
        TextView timeText = rootView.findViewById(R.id.timeText);
        TextView stopText = rootView.findViewById(R.id.stopText);
        ImageButton toggleButton = rootView.findViewById(R.id.toggleButton);
        // All three lookups are checked together before construction, so a row missing any of them
        // fails here with a NullPointerException and no @NonNull field is ever left null.
        if (timeText == null || stopText == null || toggleButton == null) {
            throw new NullPointerException("Missing required view in sleep_timer_preference");
        }
        return new SleepTimerPreferenceBinding(rootView, timeText, stopText, toggleButton);
    }
}
