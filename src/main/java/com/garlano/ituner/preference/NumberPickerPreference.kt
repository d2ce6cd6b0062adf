/*
 * Keeps an integer preference and shows its current value as the summary. The value comes from the
 * persisted int, then the XML default, and 15 otherwise.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** An integer preference edited in a number-picker dialog; its summary shows the value. */
class NumberPickerPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    var number: Int = DEFAULT_VALUE
        private set

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = a.getInt(index, DEFAULT_VALUE)

    override fun onSetInitialValue(defaultValue: Any?) {
        // A default that is missing or not an Int falls back to 15. getPersistedInt returns the
        // stored value when one exists.
        number = getPersistedInt(defaultValue as? Int ?: DEFAULT_VALUE)
        summary = number.toString()
    }

    /**
     * Sets the field, the stored int and the summary together so the three match.
     */
    fun persistValue(value: Int) {
        number = value
        persistInt(value)
        summary = value.toString()
    }

    private companion object {
        const val DEFAULT_VALUE = 15
    }
}
