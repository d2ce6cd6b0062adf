/*
 * Builds one result section of the search screen, for either stations or podcasts, chosen by the
 * int argument that create() stores. The section shows at most three results and hides itself
 * while the query is blank. It reads results and playback from the shared search view model and
 * passes the user's taps back to that view model as actions.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.ViewModelState
import com.tordato.countryradios.screens.common.adapters.AdapterFactory

/**
 * One section of the search screen: the first stations (content type 1) or podcasts (2) found,
 * with "see all" for the full list, or the empty text when the query found none.
 */
class ContentFragment : Fragment(R.layout.cr_fragment_search_content) {
    /**
     * Scoped to the nav_search graph, so every section and full list in that graph shares one view
     * model and therefore one search.
     */
    private val viewModel: SearchResultsViewModel by navGraphViewModels(R.id.nav_search)
    /**
     * Reads the arguments on every access; requireArguments throws when the fragment was not built
     * through create().
     */
    private val contentType get() = requireArguments().getInt(ARG_CONTENT_TYPE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val stations = contentType == CONTENT_STATIONS
        view.requireViewById<TextView>(R.id.contentTitle).setText(if (stations) R.string.search_stations else R.string.search_podcasts)
        val empty = view.requireViewById<TextView>(R.id.contentEmpty)
        empty.setText(if (stations) R.string.no_stations_found else R.string.no_podcasts_found)
        val seeAll = view.requireViewById<View>(R.id.seeAllButton)
        seeAll.setOnClickListener { viewModel.onShowContentType(contentType) }
        val adapter = AdapterFactory.createSearchAdapter(requireContext(), view.requireViewById<RecyclerView>(R.id.contentList))
        adapter.setListener(object : SearchResultsAdapter.ItemListener {
            override fun onPlayClick(item: MediaItem) = viewModel.onItemLongClicked(item)
            override fun onItemClick(sectionIndex: Int, positionInSection: Int, item: MediaItem) = viewModel.onItemOpened(item)
        })
        // Stays hidden until a Success state with a non-blank query arrives; Loading and Error
        // states leave the visibility as it was.
        view.visibility = View.GONE
        viewModel.searchResults.observe(viewLifecycleOwner) { state ->
            if (state !is ViewModelState.Success) return@observe
            val results = if (stations) state.data.stations else state.data.podcasts
            view.visibility = if (state.data.query.isBlank()) View.GONE else View.VISIBLE
            empty.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
            seeAll.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
            // For example, seven stations found: the first three are listed and "see all" is
            // shown; none found: the empty text shows and "see all" is hidden.
            adapter.setItems(requireContext(), results.take(PREVIEW_SIZE))
        }
        // Highlights the playing item in the preview rows.
        viewModel.listingState.observe(viewLifecycleOwner) { adapter.updateNowPlaying(it.isLandscape, it.mapping) }
    }

    companion object {
        private const val ARG_CONTENT_TYPE = "contentType"
        /**
         * Any other value, such as 2, selects podcasts.
         */
        private const val CONTENT_STATIONS = 1
        private const val PREVIEW_SIZE = 3

        fun create(contentType: Int) = ContentFragment().apply { arguments = bundleOf(ARG_CONTENT_TYPE to contentType) }
    }
}
