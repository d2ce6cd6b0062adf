package com.tordato.countryradios.screens.home

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.garlano.android.fragment.FragmentUtils
import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.tordato.countryradios.common.HomeTopStationsAutoplay
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.customviews.commontoolbars.CommonToolbarBinder
import com.tordato.countryradios.common.usecases.StartupUseCase
import com.tordato.countryradios.databinding.ListingScreenBinding
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainScreenPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home tab: the main toolbar over the user's stations (the recent ones, else the country's),
 * shown as a list or a grid as the user last chose. A row's tap plays its station.
 */
class HomeFragment : Fragment() {
    private var binding: ListingScreenBinding by FragmentUtils.autoCleared(this)
    private var adapter: TabItemAdapter? = null
    private var autoplayState = HomeTopStationsAutoplay.HomeTopStationsAutoplayState()

    private val listingTypeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == getString(R.string.pref_key_listing_grid)) applyListingType()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListingScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val services = AppServices.instance
        val navController = findNavController()
        CommonToolbarBinder.bindHeader(
            view.findViewById<MainActivityDynamicHeader>(R.id.mainHeader), services, true, navController,
            services.gamesRepository, services.analyticsTracker, requireActivity() as MainScreenPresenter
        )
        adapter = AdapterFactory.createTabAdapter(requireContext(), binding.recyclerView)
        adapter?.listener = rowActions
        FragmentUtils.doOnDestroyView(this) { adapter = null }
        applyListingType()
        binding.progressBar.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            val (items, hasRecent) = withContext(Dispatchers.IO) {
                PlayableRepository(LocationUseCase).profilePlayables(services.database, MAX_ITEMS) to
                    PlayableRecord.findRecent(services.database, 1).isNotEmpty()
            }
            binding.progressBar.visibility = View.GONE
            binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter?.setItems(requireContext(), items)
            // A play link's station wins over a first start's autoplay.
            val linked = AppLinkParser.playableKey(requireActivity().intent.data) != null
            offerTopStation(items, if (hasRecent || linked) null else COUNTRY_TOP)
        }
    }

    /** A row's tap plays its station; its heart saves or unsaves it. */
    private val rowActions = object : TabItemAdapter.ItemActionListener {
        override fun onItemClick(item: Any) {
            (requireActivity() as MainScreenPresenter).play(item as MediaItem, 1f)
            StartupUseCase.run(true, true, true)
        }

        override fun onFavoriteClick(item: Any) {
            UserContentUseCase(ContentRepository(), PodcastRepository, AppServices.instance.analyticsTracker).toggleSaved(item as MediaItem)
        }

        override fun onItemLongClick() = Unit
    }

    override fun onStart() {
        super.onStart()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(listingTypeListener)
    }

    override fun onStop() {
        super.onStop()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(listingTypeListener)
    }

    /**
     * A new user's list is the country's top stations: the first one autoplays once. While the user
     * has played one station only, and it is not playing, a snackbar offers to play it again.
     */
    private suspend fun offerTopStation(items: List<PlayableRecord>, orderedKey: String?) {
        val context = requireContext()
        val usage = AppServices.instance.usageStore
        val presenter = requireActivity() as MainScreenPresenter
        autoplayState = HomeTopStationsAutoplay.checkAndAutoplay(context, viewLifecycleOwner, usage, presenter, orderedKey, items, autoplayState)
        if (!autoplayState.dispatchedInMemory) {
            HomeTopStationsAutoplay.showSnackbar(context, usage, items.firstOrNull(), setOf(1), viewLifecycleOwner, childFragmentManager) {
                presenter.play(it, 1f)
            }
        }
    }

    private fun applyListingType() {
        adapter?.run {
            gridMode = ListingTypeStore.getListingType(requireContext()) == ListingType.GRID
            onCreateViewHolderContext(requireContext())
        }
    }

    private companion object {
        const val MAX_ITEMS = 50
        const val COUNTRY_TOP = "COUNTRY_TOP"
    }
}
