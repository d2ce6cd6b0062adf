/*
 * Both factories read the grid span count from remote config, build the adapter with the
 * placeholder artwork and fixed providers, and then attach it to the RecyclerView with a
 * GridLayoutManager of that same span count.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.search.SearchResultsAdapter

/**
 * Puts the app's item adapters on their lists: in the app's grid columns, a card per column in
 * grid mode and a row across them in list mode, with an ad after every few items.
 */
object AdapterFactory {
    /**
     * Handed out by the PaddingProvider for every call, whatever its arguments.
     */
    private const val ITEMS_BETWEEN_ADS = 6

    fun createSearchAdapter(context: Context, recyclerView: RecyclerView): SearchResultsAdapter {
        val spanCount = CountryRadiosApplication.instance.remoteConfig.gridSpanCount
        // The provider ignores resources and returns the remote-config count, so with 3 columns
        // both the layout manager and the adapter's sizing use 3.
        val span = DimensionProvider { spanCount }
        val adapter = SearchResultsAdapter(placeholder(context), spanCount, span, span, PaddingProvider { _, _ -> ITEMS_BETWEEN_ADS })
        return attach(context, recyclerView, adapter, spanCount)
    }

    fun createTabAdapter(context: Context, recyclerView: RecyclerView): TabItemAdapter {
        val spanCount = CountryRadiosApplication.instance.remoteConfig.gridSpanCount
        val span = DimensionProvider { spanCount }
        val adapter = TabItemAdapter(placeholder(context), spanCount, span, span, PaddingProvider { _, _ -> ITEMS_BETWEEN_ADS })
        return attach(context, recyclerView, adapter, spanCount)
    }

    /**
     * The !! throws if the placeholder drawable cannot be loaded.
     */
    private fun placeholder(context: Context) = ContextCompat.getDrawable(context, R.drawable.artwork_placeholder)!!

    private fun <A : BaseItemAdapter> attach(context: Context, recyclerView: RecyclerView, adapter: A, spanCount: Int): A {
        recyclerView.layoutManager = GridLayoutManager(context, spanCount).apply {
            // The adapter's lookup decides how many of the spanCount columns each position takes;
            // it is set before the adapter is attached.
            spanSizeLookup = adapter.spanSizeLookup(context.resources, spanCount)
        }
        recyclerView.adapter = adapter
        return adapter
    }
}
