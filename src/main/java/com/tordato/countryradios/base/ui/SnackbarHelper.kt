/*
 * Builds Material snackbars with a shared background colour, white message and action text, and an
 * optional hook that fires only on swipe dismissal. createSnackbar configures a snackbar without
 * showing it. showSnackbar builds one the same way and shows it immediately.
 */
package com.tordato.countryradios.base.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tordato.countryradios.ColorResources
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar

abstract class SnackbarHelper {

    companion object {

        /**
         * Only a swipe runs onDismissed. Timeouts, action clicks, manual dismissals and
         * replacement by a newer snackbar are ignored.
         */
        class ActionCallback(private val onDismissed: (() -> Unit)?) : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                if (event == DISMISS_EVENT_SWIPE) {
                    onDismissed?.invoke()
                }
            }
        }

        fun createSnackbar(
            v: View,
            text: CharSequence,
            duration: Int,
            actionText: CharSequence,
            action: () -> Unit,
            onDismissed: (() -> Unit)? = null,
        ): Snackbar {
            val backgroundColor = ContextCompat.getColor(v.context, ColorResources.snackbar_background)

            return Snackbar.make(v, text, duration).apply {
                view.setBackgroundColor(backgroundColor)
                // Material's own snackbar_text id reaches the message view so its colour can be
                // set.
                view.findViewById<TextView>(MaterialR.id.snackbar_text)!!.setTextColor(Color.WHITE)

                addCallback(ActionCallback(onDismissed))
                // The lambda adapts the no-argument action to a View click listener. An action
                // click dismisses the snackbar with an action event, which ActionCallback ignores.
                setAction(actionText) { action() }
                setActionTextColor(Color.WHITE)
            }
        }

        fun showSnackbar(
            v: View,
            text: CharSequence,
            duration: Int,
            actionText: CharSequence,
            action: () -> Unit,
            onDismissed: (() -> Unit)? = null,
        ): Snackbar {
            // Same as createSnackbar plus show(), returned so callers keep a handle to it.
            return createSnackbar(v, text, duration, actionText, action, onDismissed).apply { show() }
        }
    }
}
