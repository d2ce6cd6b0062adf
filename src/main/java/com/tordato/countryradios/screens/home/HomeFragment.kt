package com.tordato.countryradios.screens.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.FragmentUtils
import com.garlano.ituner.AppServices
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.customviews.commontoolbars.CommonToolbarBinder
import com.tordato.countryradios.databinding.ListingScreenBinding
import com.tordato.countryradios.screens.common.adapters.AdapterFactory
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeSaver
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingTypeStore
import com.tordato.countryradios.screens.home.tabitem.TabItemAdapter
import com.tordato.countryradios.screens.main.MainScreenPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home tab: the main toolbar over the user's stations (the recent ones, else the country's),
 * shown as a list or a grid as the user last chose.
 */
class HomeFragment : Fragment() {
    private var binding: ListingScreenBinding by FragmentUtils.autoCleared(this)
    private var adapter: TabItemAdapter? = null

    private val listReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = applyListingType()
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
            services.gamesRepository, services.analyticsTracker, MainScreenPresenter(navController)
        )
        adapter = AdapterFactory.createTabAdapter(requireContext(), binding.recyclerView)
        FragmentUtils.doOnDestroyView(this) { adapter = null }
        applyListingType()
        binding.progressBar.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                PlayableRepository(LocationUseCase).profilePlayables(services.database, MAX_ITEMS)
            }
            binding.progressBar.visibility = View.GONE
            binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            adapter?.setItems(requireContext(), items)
        }
    }

    override fun onStart() {
        super.onStart()
        BroadcastHelper.registerReceiver(requireContext(), listReceiver, ListingTypeSaver.LIST_PRESENTATION_TYPE_CHANGED)
    }

    override fun onStop() {
        super.onStop()
        BroadcastHelper.unregisterReceiver(requireContext(), listReceiver)
    }

    private fun applyListingType() {
        adapter?.run {
            gridMode = ListingTypeStore.getListingType(requireContext()) == ListingType.GRID
            onCreateViewHolderContext(requireContext())
        }
    }

    private companion object {
        const val MAX_ITEMS = 50
    }
}
