/*
 * Full-screen translucent dialog styled as a snackbar. It shows a message with positive and
 * negative actions and reports the choice as a fragment result on the parent FragmentManager.
 * show() builds it from three string arguments, and callers read the result bundle with
 * wasConfirmed. Closing the dialog runs onDismiss, which sends false. The AtomicBoolean lets only
 * the first sendResult through, so a positive click's true beats the false sent by the dismissal
 * that follows it.
 */
package com.tordato.countryradios.base.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.LayoutIds
import java.util.concurrent.atomic.AtomicBoolean

class SnackbarDialogFragment : DialogFragment() {

    /**
     * Missing arguments read as empty strings. requireArguments throws if the fragment has no
     * arguments bundle.
     */
    private val message: String by lazy { requireArguments().getString(ARG_MESSAGE).orEmpty() }
    private val positiveText: String by lazy { requireArguments().getString(ARG_POSITIVE).orEmpty() }
    private val negativeText: String by lazy { requireArguments().getString(ARG_NEGATIVE).orEmpty() }

    private val isConfirmed = AtomicBoolean(false)
    private fun removeStartEndMargins(view: View) {
        // Tablet layouts keep the content's start and end margins. Elsewhere the margins are
        // zeroed so the content spans the full width.
        if (CountryRadiosApplication.instance.remoteConfig.isTabletLayout()) return
        val decorView = view.findViewById<View>(ActionIds.snackbar_content)!!
        val layoutParams = decorView.layoutParams
        // Only margin-capable layout params can hold margins, so any other kind is left untouched.
        if (layoutParams !is ViewGroup.MarginLayoutParams) return

        layoutParams.marginStart = 0
        layoutParams.marginEnd = 0
        // Reassigning layoutParams requests a new layout, which makes the zeroed margins take
        // effect.
        decorView.layoutParams = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The translucent no-title theme, together with the transparent window background set in
        // onStart, lets the dimmed screen behind show through.
        return Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(LayoutIds.dialog_snackbar, container, false)

    /**
     * Sends false before the dismissal completes. If a positive click already sent true, this call
     * is ignored.
     */
    override fun onDismiss(dialog: DialogInterface) {
        sendResult(confirmed = false)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window fills the screen so snackbar_outside can catch taps. The content sits at
            // the bottom over a transparent background, and everything behind is dimmed to 54%.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.54f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        removeStartEndMargins(view)

        view.findViewById<TextView>(ActionIds.snackbar_message)!!.text = message

        view.findViewById<TextView>(ActionIds.snackbar_positive)!!.apply {
            text = positiveText
            setOnClickListener {
                // True is sent before dismissing, so the false from onDismiss is discarded.
                sendResult(confirmed = true)
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<TextView>(ActionIds.snackbar_negative)!!.apply {
            text = negativeText
            setOnClickListener { dismissAllowingStateLoss() }
        }

        // Taps outside the content close the dialog. The empty listener makes the content
        // clickable, so its taps are consumed instead of reaching the view underneath.
        view.findViewById<View>(ActionIds.snackbar_outside)!!.setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(ActionIds.snackbar_content)!!.setOnClickListener { /* Do nothing */ }
    }

    private fun sendResult(confirmed: Boolean) {
        // The result is delivered only once
        if (!isConfirmed.compareAndSet(false, true)) return
        // Delivered to the parent FragmentManager under RESULT_KEY, with the choice stored as a
        // boolean.
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(RESULT_CONFIRMED to confirmed),
        )
    }

    companion object {
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"
        private const val RESULT_KEY = "SnackbarDialogFragment.RESULT"
        private const val RESULT_CONFIRMED = "RESULT_CONFIRMED"
        private const val TAG = "SnackbarDialogFragment"

        /**
         * A bundle without the flag counts as not confirmed.
         */
        fun wasConfirmed(confirmedResult: Bundle): Boolean {
            return confirmedResult.getBoolean(RESULT_CONFIRMED, false)
        }

        fun show(
            fm: FragmentManager,
            message: String,
            positive: String,
            negative: String
        ): Boolean {
            // Returns false without showing anything in two cases. If state is already saved,
            // committing the transaction would throw. If a fragment with TAG is already present,
            // repeated calls would otherwise stack dialogs.
            if (fm.isStateSaved) return false
            if (fm.findFragmentByTag(TAG) != null) return false

            SnackbarDialogFragment().apply {
                arguments = bundleOf(
                    ARG_MESSAGE to message,
                    ARG_POSITIVE to positive,
                    ARG_NEGATIVE to negative
                )
            }.show(fm, TAG)
            return true
        }
    }
}
