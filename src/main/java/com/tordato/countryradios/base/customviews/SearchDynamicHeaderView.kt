/*
 * Inflates the search toolbar, then inflates the search bar layout into the title bar's content
 * container and hides that bar's title and close button. The clear button empties the search
 * field. The host reaches the field, the back button, settings and the selector through the
 * getters.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.garlano.android.ContextUtils
import com.tordato.countryradios.LayoutIds
import com.tordato.countryradios.databinding.SearchBarBinding
import com.tordato.countryradios.databinding.ToolbarSearchBinding

/** The search screen's toolbar: back, the search field with its clear button, the list/grid selector and settings. */
class SearchDynamicHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ToolbarSearchBinding.inflate(ContextUtils.getLayoutInflater(context), this, true)
    private val searchBar: SearchBarBinding

    init {
        val frame = binding.titleBar.contentContainer
        ContextUtils.getLayoutInflater(context).inflate(LayoutIds.searchBar, frame, true)
        // getChildAt(0) assumes the container was empty before this inflate; if it already had a
        // child, that earlier child would be bound instead of the search bar.
        searchBar = SearchBarBinding.bind(frame.getChildAt(0))
        binding.titleBar.titleText.visibility = View.GONE
        binding.titleBar.closeButton.visibility = View.GONE
        // Setting the text to null shows the field as empty.
        searchBar.clearButton.setOnClickListener { searchBar.searchField.text = null }
    }

    val editText: EditText get() = searchBar.searchField

    fun getBtnSettings(): View = binding.btnSettings

    fun getBackButton(): View = binding.btnBack

    fun getListingType(): ListingTypeView = binding.listingType
}
