/*
 * Shows a standalone alert dialog with a 1–100 number picker that starts at the value passed to
 * newInstance. Pressing OK writes the picked number as an Int into the default shared preferences
 * under the passed key, and Cancel closes the dialog without saving. newInstance packs the key and
 * start value into the arguments, and onCreateDialog reads them, builds the view and stores its
 * binding. The OK handler then calls saveValue, which reads that binding.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.tordato.countryradios.AppStrings
import com.tordato.countryradios.ThemeIds
import com.tordato.countryradios.databinding.NumberPickerBinding

class SleepTimerDialogFragment : DialogFragment() {

    /**
     * Set in onCreateDialog and read by saveValue, so saving only works after the dialog has been
     * created.
     */
    private var binding: NumberPickerBinding? = null

    private fun saveValue() {
        val numberPickerBinding = binding!!
        // Dropping focus makes the picker take any number still being typed in its field.
        numberPickerBinding.numberPicker.clearFocus()
        val prefKey = requireArguments().getString(EXTRA_PREF_KEY)
        val numberValue = numberPickerBinding.numberPicker.value
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // commit = false applies the edit: the in-memory preferences change at once and the disk
        // write happens in the background.
        sharedPreferences.edit(commit = false) { putInt(prefKey, numberValue) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val parentContext = requireContext()
        val dialogTitle = getString(AppStrings.sleepTimerDialogTitle)
        val arguments = requireArguments()
        // getInt returns 0 when no initial value was passed, which is below the picker's minimum
        // of 1.
        val initialValue = arguments.getInt(EXTRA_INITIAL_VALUE)
        val binding = NumberPickerBinding.inflate(layoutInflater)
        with(binding) {
            message.text = parentContext.getString(
                AppStrings.sleepTimerDialogMessage,
                ""
            )

            with(numberPicker) {
                // The range is set before the value so the start value is fitted to 1–100 and not
                // to the picker's default range.
                minValue = 1
                maxValue = 100

                wrapSelectorWheel = true

                value = initialValue
            }
        }

        this.binding = binding

        return AlertDialog.Builder(parentContext, ThemeIds.alertDialogTheme)
            .setTitle(dialogTitle)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveValue()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        /**
         * Argument keys: newInstance writes both, onCreateDialog reads the initial value and
         * saveValue reads the preference key.
         */
        private const val EXTRA_PREF_KEY = "com.tordato.EXTRA_PREF_KEY"
        private const val EXTRA_INITIAL_VALUE = "com.tordato.EXTRA_INITIAL_VALUE"

        fun newInstance(prefKey: String, initialValue: Int) = SleepTimerDialogFragment().apply {
                arguments = bundleOf(
                        EXTRA_PREF_KEY to prefKey,
                        EXTRA_INITIAL_VALUE to initialValue
                )
            }
    }
}
