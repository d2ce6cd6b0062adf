/*
 * Shows and hides the soft keyboard through the context's InputMethodManager system service.
 */
package com.garlano.android

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object EditTextUtils {
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard of the window the view belongs to; flags 0 add no hide conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Moves the focus to the field and opens the keyboard on it. */
    fun focus(editText: EditText) {
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as one the user did not explicitly ask for.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
