/*
 * Two-button toggle between grid and list display, with only one button visible at a time. Tapping
 * the visible button switches to the other mode, swaps the visibility and reports the new mode to
 * the listener. Every state change goes through updateView. init calls it with notifyListener
 * false, so building the view fires no callback.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.garlano.android.ContextUtils
import com.tordato.countryradios.databinding.ControlsBinding

class ListingTypeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The two-argument binding inflate attaches the layout's views straight to this FrameLayout.
     */
    private val binding: ControlsBinding = ControlsBinding.inflate(ContextUtils.getLayoutInflater(context), this)

    /**
     * Only updateView writes this, so it matches whichever button is visible.
     */
    var gridMode: Boolean = false
        private set

    var listener: OnTypeSelectedListener? = null

    init {
        updateView(gridMode = false, notifyListener = false)
        bindClickListeners()
    }

    /**
     * Example: updateView(true, false) shows playButton, hides skipButton and calls nothing.
     * INVISIBLE keeps the hidden button's space, so the layout does not shift when the mode flips.
     */
    fun updateView(gridMode: Boolean, notifyListener: Boolean) {
        this.gridMode = gridMode

        if (gridMode) {
            binding.playButton.visibility = VISIBLE
            binding.skipButton.visibility = INVISIBLE
        } else {
            binding.playButton.visibility = INVISIBLE
            binding.skipButton.visibility = VISIBLE
        }

        if (notifyListener) {
            listener?.onTypeSelected(gridMode)
        }
    }

    private fun bindClickListeners() {
        // Each button is visible only in the opposite mode, so clicking it selects the other mode
        // and notifies.
        binding.playButton.setOnClickListener {
            updateView(gridMode = false, notifyListener = true)
        }
        binding.skipButton.setOnClickListener {
            updateView(gridMode = true, notifyListener = true)
        }
    }

    fun setGridMode(gridMode: Boolean, notifyListener: Boolean) {
        updateView(gridMode, notifyListener)
    }

    /**
     * The child buttons are updated too, because disabling the FrameLayout alone would not stop
     * their clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.playButton.isEnabled = enabled
        binding.skipButton.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setOnListTypeSelected(listener: OnTypeSelectedListener?) {
        this.listener = listener
    }

    fun interface OnTypeSelectedListener {
        fun onTypeSelected(isGrid: Boolean)
    }
}
