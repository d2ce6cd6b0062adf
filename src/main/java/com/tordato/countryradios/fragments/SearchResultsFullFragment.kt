/*
 * Shows the full list of one kind of search result, stations when contentType is 1 and podcasts
 * when it is 2, backed by a SearchResultsViewModel shared across the nav_search graph.
 * onViewCreated reads the arguments, builds the media connection, views and adapter, then starts
 * observing the ViewModel after a short delay. Result states fill the adapter, adapter clicks go
 * back to the ViewModel, and the ViewModel answers with uiActions that either play a station
 * through the media controller or open a podcast. onStart and onStop pair connecting the player
 * with registering a receiver that keeps the grid or list mode in step with the stored listing
 * type.
 */
package com.tordato.countryradios.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.FragmentUtils
import com.garlano.ituner.AppServices
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.ituner.media.service2.session.mapping.MediaIdMatcher
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Station
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.common.usecases.StartupUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchResultsFullBinding
import com.tordato.countryradios.screens.common.ScreenEffect
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeSaver
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.search.SearchResultsAdapter
import com.tordato.countryradios.screens.search.SearchResultsViewModel
import com.tordato.countryradios.screens.search.SearchViewModelFactory
import com.tordato.countryradios.screens.search.SearchUiAction
import com.tordato.countryradios.base.viewmodel.ViewModelState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchResultsFullFragment : Fragment() {

    /**
     * Null before setupAdapter and after the view is destroyed, so every use goes through ?. and
     * becomes a no-op once the view is gone.
     */
    private var searchAdapter: SearchResultsAdapter? = null

    /**
     * The factory lambda reads analytics, which is only assigned in onViewCreated, so the lazy
     * delegate must not be first touched before then; its first use here is in observeViewModel or
     * an item click.
     */
    private val viewModel: SearchResultsViewModel by navGraphViewModels(R.id.nav_search) {
        SearchViewModelFactory(
            SearchRepository.INSTANCE,
            PlayableRepository(LocationUseCase),
            UserContentUseCase(ContentRepository(), PodcastRepository, analytics),
            AppServices.instance.gamesRepository,
        )
    }

    private lateinit var analytics: AnalyticsTracker

    /**
     * Created in onViewCreated, which runs before onStart, so the connect call in onStart finds it
     * initialised.
     */
    private lateinit var mediaConnection: MediaServiceConnection

    /**
     * Latest landscape flag and mapping from listingState, cached so result updates can reapply
     * now-playing info without waiting for another listingState emission.
     */
    private var isLandscape: Boolean = false
    private var mapping: MediaIdMatcher? = null

    /**
     * Stays -1 when there are no arguments and becomes 0 when the key is absent; 1 selects
     * stations, 2 podcasts, and any other value makes a Success state throw
     * IllegalArgumentException.
     */
    private var contentType = -1

    private var binding: CrFragmentSearchResultsFullBinding by FragmentUtils.autoCleared(this)

    private val listReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    val isGrid = this@SearchResultsFullFragment.isGridModeEnabled()
                    this@SearchResultsFullFragment.applyGridMode(isGrid)
                }
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The preference defaults to true, so the list is refreshed only when it is
                    // stored as false.
                    val isListMode = !PreferenceHelper.getBoolean(context, R.string.pref_key_user_selected, true)
                    if (isListMode) {
                        this@SearchResultsFullFragment.searchAdapter?.refreshAll()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentSearchResultsFullBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The connection and the receiver are undone in onStop in the reverse order.
        mediaConnection.connect()

        // Sync list type
        BroadcastHelper.registerReceiver(
            requireContext(),
            listReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
        )
    }

    override fun onStop() {
        super.onStop()

        BroadcastHelper.unregisterReceiver(requireContext(), listReceiver)
        mediaConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics = AppServices.instance.analyticsTracker

        arguments?.let { contentType = SearchResultsFullFragmentArgs.fromBundle(it).contentType }

        // Media connection (player)
        mediaConnection = MediaServiceConnection(requireContext(), MediaService2::class.java)

        lifecycleScope.launch {
            // The 100 ms delay and withCreated mean observation begins after setupViews and
            // setupAdapter below have already run, so the adapter exists when the first state is
            // delivered.
            delay(100)
            lifecycle.withCreated {
                when {
                    // A restored instance navigates up instead of observing, so it never shows
                    // results.
                    savedInstanceState != null -> {
                        // Recreated from a saved state: leave this screen.
                        findNavController().navigateUp()
                    }
                    else -> observeViewModel()
                }
            }
        }
        setupViews()
        setupAdapter()
        // setupAdapter leaves the adapter in list mode; this call then applies the stored listing
        // type to both the selector and the adapter.
        applyListingMode(isGridModeEnabled())
    }
    //endregion

    //region View -> ViewModel
    private fun setupAdapter() {
        searchAdapter = AdapterFactory.createSearchAdapter(requireContext(), binding.rvResults)
            .apply {
                // Releases and clears the adapter when the view is destroyed, so it does not
                // outlive the RecyclerView it was built on.
                FragmentUtils.doOnDestroyView(this@SearchResultsFullFragment) {
                    searchAdapter?.release()
                    searchAdapter = null
                }
            }
            .apply {
                setGridMode(false)
                setListener(object : SearchResultsAdapter.ItemListener {
                    override fun onItemClick(sectionIndex: Int, positionInSection: Int, item: MediaItem) {
                        // Only the position within its section is forwarded; the section index is
                        // dropped.
                        viewModel.onItemClicked(positionInSection, item)
                    }

                    override fun onPlayClick(item: MediaItem) {
                        // The play button is routed to the ViewModel's long-click handler.
                        viewModel.onItemLongClicked(item)
                    }
                })
            }
    }

    private fun setupViews() {
        binding.tvEmptyMessage.text = getEmptyMessage()
        binding.btnBack.setOnClickListener {
            findNavController().navigateUp()
        }
        // A user choice is applied to the adapter at once and then persisted.
        binding.listTypeSelector.setOnListTypeSelected { useGrid ->
            searchAdapter?.setGridMode(useGrid)
            saveGridPreference(useGrid)
        }
    }
    //endregion

    //region ViewModel -> View
    private fun observeViewModel() {
        val context = requireContext()
        // Loading keeps whatever is shown, Success shows the list picked by contentType, and Error
        // clears it; the latter two then reapply the cached now-playing info.
        viewModel.searchResults.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewModelState.Loading -> Unit
                is ViewModelState.Success -> {
                    val results = when (contentType) {
                        1 -> state.data.stations
                        2 -> state.data.podcasts
                        else -> throw IllegalArgumentException("Unrecognized search results")
                    }
                    searchAdapter?.apply {
                        setItems(context, results)
                        updateNowPlaying(isLandscape, mapping)
                    }
                }
                is ViewModelState.Error -> {
                    searchAdapter?.apply {
                        setItems(context, emptyList())
                        updateNowPlaying(isLandscape, mapping)
                    }
                }
            }
        }

        viewModel.listingState.observe(viewLifecycleOwner) { viewState ->
            this@SearchResultsFullFragment.isLandscape = viewState.isLandscape
            this@SearchResultsFullFragment.mapping = viewState.mapping

            // Applied directly so a new listingState updates the adapter without waiting for new
            // search results.
            searchAdapter?.updateNowPlaying(isLandscape, mapping)
        }

        viewModel.effects.observe(viewLifecycleOwner) { effect ->
            when (effect) {
                ScreenEffect.Refresh -> searchAdapter?.refreshAll()
                // Rereads the stored listing type; unlike applyListingMode this leaves the
                // selector widget untouched.
                ScreenEffect.UpdateListingType -> applyGridMode(isGridModeEnabled())
            }
        }

        viewModel.uiActions.observe(viewLifecycleOwner) { element ->
            handleUiAction(element)
        }
    }

    private fun handleUiAction(uiActions: SearchUiAction) {
        when (uiActions) {
            is SearchUiAction.Play -> {
                val item = uiActions.item
                when (item) {
                    is Podcast -> openPodcast(item)
                    is Station -> {
                        // When getMediaController returns null nothing happens, including no
                        // StartupUseCase run.
                        mediaConnection.getMediaController()?.let {
                            Bundle(1)
                                .apply {
                                    // Tags the play request with a statistics source of SEARCH in
                                    // the extras passed to playFromMediaId.
                                    putString("tordato.STATISTICS", "SEARCH")
                                }
                                .let { bundle ->
                                    it.transportControls?.playFromMediaId(
                                        item.mediaID,
                                        bundle
                                    )
                                }
                            // Runs whenever a controller exists, even if transportControls was
                            // null, with every flag on: ad preparation, app-start tracking and a
                            // background push sync.
                            StartupUseCase.run(
                                trackStart = true,
                                showAd = true,
                                syncPushes = true,
                            )
                        }
                    }
                }
            }
            // no-op
            is SearchUiAction.Other -> Unit
        }
    }
    //endregion

    //region Utils
    private fun getEmptyMessage(): String {
        return when (contentType) {
            // Mirrors the contentType codes used for results; any other value leaves the message
            // blank.
            2 -> getString(R.string.no_podcasts_found)
            1 -> getString(R.string.no_stations_found)
            else -> ""
        }
    }

    private fun isGridModeEnabled() =
        when (ListingTypeStore.getListingType(requireActivity().application)) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }

    private fun applyGridMode(gridModeEnabled: Boolean) {
        // Used by the receiver and effect paths; besides switching mode it passes the current
        // context to onCreateViewHolderContext.
        searchAdapter?.run {
            setGridMode(gridModeEnabled)
            onCreateViewHolderContext(requireContext())
        }
    }

    private fun applyListingMode(gridModeEnabled: Boolean) {
        // Updates the selector as well as the adapter, which is why it is used for the initial
        // state.
        binding.listTypeSelector.setGridMode(gridModeEnabled, false)
        searchAdapter?.setGridMode(gridModeEnabled)
    }

    private fun saveGridPreference(gridMode: Boolean) {
        // A new ListingTypeSaver is built for each save from the application and the analytics
        // tracker.
        ListingTypeSaver(requireActivity().application, analytics)
            .save(gridMode)
    }

    private fun openPodcast(podcast: Podcast) {
        // Passes the podcast as a navigation argument to the detail destination.
        findNavController().navigate(
            SearchResultsFullFragmentDirections.actionToPodcastDetailFragment(podcast)
        )
    }
    //endregion
}
