/*
 * Edits a NumberPickerPreference in a preference dialog. The picker is limited to 1–100 and starts
 * at the preference's number. On a positive close, the picked value goes through the preference's
 * change listener before it is persisted. onCreateDialogView inflates the layout, onBindDialogView
 * binds it and stores the binding, and onDialogClosed reads that binding, so binding must happen
 * before a positive close.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.databinding.NumberPickerBinding

class NumberPickerDialogFragment :
    PreferenceDialogFragmentCompat() {

    private var binding: NumberPickerBinding? = null

    override fun onCreateDialogView(context: Context): View {
        val inflatedBinding = NumberPickerBinding.inflate(layoutInflater)
        inflatedBinding.message.text = context.getString(
            AppStrings.sleepTimerDialogMessage,
            ""
        )
        return inflatedBinding.root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        with(NumberPickerBinding.bind(view)) {
            binding = this
            with(numberPicker) {
                minValue = 1
                maxValue = 100
                wrapSelectorWheel = true
                // The range is set before the value so the starting number is fitted to 1–100 and
                // not to the picker's default range.
                value = (preference as NumberPickerPreference).number
            }
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val binding = binding!!
            with(binding.numberPicker) {
                clearFocus()

                value.also {
                    with(preference as NumberPickerPreference) {
                        // If the change listener rejects the value, nothing is persisted and the
                        // preference keeps its old number.
                        if (callChangeListener(it)) {
                            persistValue(it)
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * "key" is the argument name the base dialog fragment reads to find the preference it
         * edits.
         */
        fun newInstance(key: String) = NumberPickerDialogFragment().apply {
            arguments = bundleOf("key" to key)
        }
    }
}
