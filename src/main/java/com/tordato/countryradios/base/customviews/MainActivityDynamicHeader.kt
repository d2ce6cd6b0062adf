/*
 * Inflates the toolbar layout into this FrameLayout once, at construction. It hands out the
 * toolbar's buttons and its list/grid selector to the screen that hosts it.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garlano.android.ContextUtils
import com.tordato.countryradios.databinding.ToolbarBinding

/** The main screen's toolbar: a search bar that opens search, the list/grid selector, favourites and settings. */
class MainActivityDynamicHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ToolbarBinding.inflate(ContextUtils.getLayoutInflater(context), this, true)

    fun getBtnFavorites(): View? = binding.btnFavorites

    fun getBtnSettings(): View = binding.btnSettings

    fun getListingType(): ListingTypeView = binding.listingType

    /**
     * The same listener goes on the bar, its title text and its close button, so a tap on any of
     * the three has the same effect.
     */
    fun setOnSearchClickListener(listener: View.OnClickListener) {
        binding.titleBar.root.setOnClickListener(listener)
        binding.titleBar.titleText.setOnClickListener(listener)
        binding.titleBar.closeButton.setOnClickListener(listener)
    }
}
