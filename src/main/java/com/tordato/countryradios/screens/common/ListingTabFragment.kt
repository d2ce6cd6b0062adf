/*
 * Drives a list screen's lifecycle for subclasses that supply the title, the empty text and the
 * items. onViewCreated binds the header, creates the adapter, applies the list or grid choice and
 * starts the first load; reload runs loadItems on the IO dispatcher and shows the result back on
 * the main thread. A preference listener, active between onStart and onStop, applies the grid
 * choice again when its key changes. Taps on items and hearts come back through
 * TabItemAdapter.ItemActionListener.
 */
package com.tordato.countryradios.screens.common

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import com.garlano.android.fragment.FragmentUtils
import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Station
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.customviews.commontoolbars.CommonToolbarBinder
import com.tordato.countryradios.common.usecases.StartupUseCase
import com.tordato.countryradios.databinding.ListingScreenBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainScreenPresenter
import com.tordato.countryradios.screens.podcasts.PodcastDetailFragment
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * A list screen of the main graph (the home and the other tabs): the main toolbar over the items that
 * [loadItems] reads off the main thread, as a list or a grid as the user last chose, and the empty
 * text when there are none. A tap plays a station or opens a podcast's screen; the heart saves the
 * item or removes it.
 */
abstract class ListingTabFragment : Fragment(), TabItemAdapter.ItemActionListener {
    protected var binding: ListingScreenBinding by FragmentUtils.autoCleared(this)
    /**
     * Null before onViewCreated and again after the view is destroyed, so every use goes through
     * ?. and does nothing then.
     */
    private var adapter: TabItemAdapter? = null
    protected val userContent by lazy {
        UserContentUseCase(ContentRepository(), PodcastRepository, AppServices.instance.analyticsTracker)
    }

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener created inline could be collected and stop firing; only the grid key causes a
     * change.
     */
    private val listingTypeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == getString(R.string.pref_key_listing_grid)) applyListingType()
    }

    /** The list's title. */
    protected abstract fun title(): CharSequence

    /** The text shown when there is nothing to list. */
    protected abstract fun emptyText(): CharSequence

    /** The items to list, read off the main thread; a failed request lists nothing. */
    @Throws(IOException::class)
    protected abstract fun loadItems(): List<MediaItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here; the fragment manager adds the returned root to the container itself.
        binding = ListingScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val services = AppServices.instance
        CommonToolbarBinder.bindHeader(
            view.findViewById<MainActivityDynamicHeader>(R.id.mainHeader), services, true, findNavController(),
            services.gamesRepository, services.analyticsTracker, requireActivity() as MainScreenPresenter
        )
        binding.titleText.text = title()
        binding.emptyText.text = emptyText()
        // The adapter has to exist before applyListingType and reload run, since both reach it
        // only through adapter?.
        adapter = AdapterFactory.createTabAdapter(requireContext(), binding.recyclerView).also { it.listener = this }
        FragmentUtils.doOnDestroyView(this) { adapter = null }
        applyListingType()
        reload()
    }

    override fun onStart() {
        super.onStart()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(listingTypeListener)
    }

    override fun onStop() {
        super.onStop()
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(listingTypeListener)
    }

    /** Reads the items again and shows them. */
    protected fun reload() {
        binding.progressBar.visibility = View.VISIBLE
        // Launched in the view lifecycle's scope, so a load still running when the view is
        // destroyed is cancelled and never touches the binding afterwards.
        viewLifecycleOwner.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                try {
                    loadItems()
                } catch (e: IOException) {
                    Timber.w(e, "listing failed")
                    emptyList()
                }
            }
            binding.progressBar.visibility = View.GONE
            binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter?.setItems(requireContext(), items)
            // Called after the adapter has the items, inside the same coroutine, so an override
            // may suspend.
            onItemsShown(items)
        }
    }

    /** The loaded items are on screen. */
    protected open suspend fun onItemsShown(items: List<MediaItem>) = Unit

    /**
     * Podcasts open their detail screen with the podcast as argument, stations start playing, and
     * items of any other type are ignored.
     */
    override fun onItemClick(item: Any) {
        when (item) {
            is Podcast -> findNavController().navigate(R.id.podcastDetailFragment, bundleOf(PodcastDetailFragment.ARG_PODCAST to item))
            is Station -> {
                (requireActivity() as MainScreenPresenter).play(item, 1f)
                StartupUseCase.run(true, true, true)
            }
        }
    }

    override fun onFavoriteClick(item: Any) {
        // Items reaching here must be MediaItem values, or the cast throws ClassCastException.
        userContent.toggleSaved(item as MediaItem)
    }

    /**
     * Long presses have no action on these screens.
     */
    override fun onItemLongClick() = Unit

    private fun applyListingType() {
        adapter?.run {
            // Reads the stored choice each time, so whatever was last saved is what the adapter
            // shows when the listener fires.
            gridMode = ListingTypeStore.getListingType(requireContext()) == ListingType.GRID
            onCreateViewHolderContext(requireContext())
        }
    }
}
