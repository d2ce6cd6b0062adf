/*
 * Runs a search screen where text typed into the toolbar field is debounced and sent to a shared
 * view model. The view model's loading state and UI actions then drive a progress bar, navigation
 * and station playback. A media service connection follows onStart and onStop, and its callbacks
 * feed the playing flag and current media id matcher back to the view model through applySession.
 * Broadcasts and billing updates re-trigger view model work only while the fragment is started.
 * Observation of the view model starts in refreshIfReady, which both onViewCreated and the
 * activity's onStart can reach, and a guard lets it run once per view.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.EditTextUtils
import com.garlano.android.ReferenceFactory
import com.garlano.android.fragment.FragmentUtils
import com.garlano.coreprovider.billing.BillingManager
import com.garlano.coreprovider.billing.model.PriceInfo
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.AppServices
import com.garlano.ituner.managers.analytics.AnalyticsTracker
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaServiceConnection
import com.garlano.ituner.media.service2.session.MetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStates
import com.garlano.ituner.media.service2.session.mapping.MediaIdMatcher
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.ui.view.listeners.EditTextFlows
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Station
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.ActionIds
import com.tordato.countryradios.base.customviews.commontoolbars.CommonToolbarBinder
import com.tordato.countryradios.base.viewmodel.ViewModelState
import com.tordato.countryradios.common.usecases.StartupUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchBinding
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class SearchFragment : Fragment() {

    // Analytics
    private val analytics : AnalyticsTracker by lazy { AppServices.instance.analyticsTracker }

    // Games
    private val gamesRepository : GamesRepository by lazy { AppServices.instance.gamesRepository }

    // View Binding
    private var binding : CrFragmentSearchBinding by FragmentUtils.autoCleared(this)

    // View Model
    private val viewModel: SearchResultsViewModel by navGraphViewModels(
        navGraphId = ActionIds.searchNavGraph,
        factoryProducer = {
            SearchViewModelFactory(
                SearchRepository.INSTANCE,
                PlayableRepository(LocationUseCase),
                UserContentUseCase(ContentRepository(), PodcastRepository, analytics),
                AppServices.instance.gamesRepository
            )
        }
    )

    // Billing
    private val billingManager : BillingManager by lazy { AppServices.instance.billingManager }
    /**
     * Registered in onStart and removed in onStop, so purchase updates only reach the fragment
     * while it is started.
     */
    private val billingListener = object : BillingManager.PurchaseListener {
        override fun onPurchasesUpdated(priceInfo: PriceInfo, async: Boolean) {
            // Repeat the current search on the main thread
            Handler(Looper.getMainLooper()).post {
                // Passes true as the second search argument, unlike the typing flow, which passes
                // false. Blank input is skipped inside searchFromInput.
                searchFromInput()
            }
        }
    }

    // MediaConnection
    private lateinit var mediaConnection : MediaServiceConnection
    /**
     * Together with sessionMapping, this holds the last known session state. Both are reset when
     * the service disconnects.
     */
    private var isPlaying = false
    private var sessionMapping : MediaIdMatcher? = null

    // MediaConnection Callback Classes
    private class ConnectionCallback(private val fragmentRef: WeakReference<SearchFragment>) : MediaServiceConnection.ConnectionCallback {
        /**
         * Holds the fragment weakly, so a collected fragment makes every callback a no-op. On
         * connect it reads both playback state and metadata from the controller, so the view model
         * gets both values without waiting for a change.
         */
        override fun onConnected(compat: MediaControllerCompat?) {
            fragmentRef.get()?.run {
                this.isPlaying = PlaybackStates.isPlaying(compat?.playbackState)
                this.sessionMapping = MetadataMapper.toMediaIdMatcher(compat?.metadata)
                applySession()
            }
        }
        /**
         * Clears both fields, so the view model is told that nothing is playing.
         */
        override fun onDisconnected() {
            fragmentRef.get()?.run {
                this.isPlaying = false
                this.sessionMapping = null
                applySession()
            }
        }
    }
    /**
     * Each callback updates only one field but still pushes the pair through applySession, so the
     * view model always receives the latest value of both.
     */
    private class PlaybackCallback(private val fragmentRef: WeakReference<SearchFragment>) : MediaServiceConnection.Callback {
        override fun onMetadataChanged(compat: MediaMetadataCompat?) {
            fragmentRef.get()?.run {
                sessionMapping = MetadataMapper.toMediaIdMatcher(compat)
                applySession()
            }
        }
        override fun onPlaybackStateChanged(compat: PlaybackStateCompat?) {
            fragmentRef.get()?.run {
                isPlaying = PlaybackStates.isPlaying(compat)
                applySession()
            }
        }
    }

    // Broadcast receiver
    private val userUpdateReceiver = object : BroadcastReceiver() {
        // Only these two actions are handled. Any other action falls through the when and is
        // ignored.
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.onUserSelectedUpdated()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> viewModel.onListPresentationTypeChanged()
            }
        }
    }

    // Lifecycle callback
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Lifecycle brings a newly added observer up to the current state, so if the activity has
        // already started, onStart fires at once. At attach time view is still null, so
        // refreshIfReady does nothing on that path.
        val lifecycle = requireActivity().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Removing itself on the first onStart means this path calls refreshIfReady at
                // most once per attach.
                lifecycle.removeObserver(this)

                // Runs once, when the activity has started
                refreshIfReady()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is cleared automatically by FragmentUtils.autoCleared, so it must only be
        // touched while a view exists.
        binding = CrFragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onStart() {
        // mediaConnection is lateinit and created in onViewCreated. That call runs before onStart,
        // so the connection exists here.
        super.onStart()

        // Connect to the media service
        mediaConnection.connect()

        // Register listeners
        BroadcastHelper.registerReceiver(
            requireContext(),
            userUpdateReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingManager.addListener(billingListener)
    }
    override fun onStop() {
        super.onStop()
        // Teardown runs in the reverse order of onStart, and the media connection is dropped last.
        billingManager.removeListener(billingListener)
        BroadcastHelper.unregisterReceiver(requireContext(), userUpdateReceiver)
        mediaConnection.disconnect()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // MediaConnection
        mediaConnection = MediaServiceConnection(requireContext(), MediaService2::class.java).apply {
            // Both callbacks are registered before onStart calls connect, so the first onConnected
            // is not missed.
            registerConnectionCallback(ConnectionCallback(ReferenceFactory.weakReference(this@SearchFragment)))
        }
        mediaConnection.registerCallback(PlaybackCallback(ReferenceFactory.weakReference(this@SearchFragment)))

        // View
        setupSearchInput()
        setupToolbar()
        // replace swaps out any child already in each container, so a recreated view does not
        // stack duplicate ContentFragments.
        setupChildFragments()

        // This is usually the call that passes refreshIfReady's checks, because the view now
        // exists.
        refreshIfReady()
    }

    // View Setup
    private fun setupChildFragments() {
        childFragmentManager.beginTransaction()
            .replace(ActionIds.searchResultsPrimary, ContentFragment.create(1)).commit()

        childFragmentManager.beginTransaction()
            .replace(ActionIds.searchResultsSecondary, ContentFragment.create(2)).commit()
    }
    private fun setupSearchInput() {
        // Search while the user types
        val editText = binding.toolbar.editText
        // Typing "rock" quickly emits a single query 400 ms after the last key. The filter then
        // drops blank text, so clearing the field triggers no search. The flow is cancelled with
        // the view lifecycle.
        val flow = EditTextFlows.searchCharSequenceFlow(editText).debounce(400)
            .filter { !it.isNullOrBlank() }
        flow.onEach { query ->
            viewModel.search(query.toString(), false)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Press enter key on user keyboard
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only hides the keyboard and consumes the action. The debounced flow has already
                // issued the search.
                EditTextUtils.hideKeyboard(editText)
                return@setOnEditorActionListener true
            } else if (actionId == 0) {
                // Action id 0 is EditorInfo.IME_NULL, which is sent for a hardware Enter key. Any
                // other key with that id is not consumed.
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    EditTextUtils.hideKeyboard(editText)
                    return@setOnEditorActionListener true
                }
            }
            // Returning false leaves the action to the default editor handling.
            return@setOnEditorActionListener false
        }

        (viewLifecycleOwner.lifecycleScope).launch {
            EditTextUtils.focus(editText)
        }
    }
    private fun setupToolbar() {
        val navController = findNavController()
        CommonToolbarBinder.bindSearchHeader(
            binding.toolbar,
            requireActivity().application,
            navController,
            gamesRepository,
            analytics
        )
    }
    /**
     * Called only from refreshIfReady, whose guard keeps a second set of observers from being
     * attached to the same view.
     */
    private fun observeViewModel() {
        viewModel.requestState.observe(viewLifecycleOwner) { requestState -> updateLoadingState(requestState) }
        viewModel.uiActions.observe(viewLifecycleOwner) { uiAction -> processUiAction(uiAction) }
    }

    // View Model Observer
    private fun updateLoadingState(requestState: ViewModelState) {
        // Success and Error both log UsedSearch and hide the progress bar, so a failed search is
        // still counted as used.
        when (requestState) {
            is ViewModelState.Loading -> {
                binding.progressBar.visibility = View.VISIBLE
            }
            is ViewModelState.Success -> {
                analytics.logEvent(AnalyticsEvent.UsedSearch)
                binding.progressBar.visibility = View.GONE
            }
            is ViewModelState.Error -> {
                analytics.logEvent(AnalyticsEvent.UsedSearch)
                binding.progressBar.visibility = View.GONE
            }
        }
    }
    private fun processUiAction(uiActions: SearchUiAction) {
        when (uiActions) {
            is SearchUiAction.ShowContentType -> {
                val contentType = uiActions.contentType
                navigateToContentType(contentType)
            }
            is SearchUiAction.OpenItem -> {
                EditTextUtils.hideKeyboard(binding.root)
                // Podcasts navigate to their detail screen and stations start playback. Any other
                // item type does nothing.
                when(val item = uiActions.item) {
                    is Podcast -> navigateToPodcast(item)
                    is Station -> {
                        // If the service is not connected, the controller is null and the tap is
                        // silently dropped.
                        mediaConnection.getMediaController()?.let { controller ->
                            // Add bundle
                            val bundle = Bundle(1).apply {
                                // Tags the play request with a statistics source so the service
                                // can attribute it to search.
                                putString("tordato.STATISTICS", "SEARCH")
                            }

                            // Start playing
                            controller.transportControls?.playFromMediaId(item.mediaID, bundle)

                            StartupUseCase.run(true, true, true)
                        }
                    }
                    else -> { /* ignore */ }
                }
            }
        }
    }

    // Navigation
    private fun navigateToContentType(contentType: Int) {
        // The direction class is generated by Navigation Safe Args from the navigation graph.
        val direction = SearchFragmentDirections.actionToSearchResultsFull(contentType)
        findNavController().navigate(direction)
    }
    private fun navigateToPodcast(podcast: Podcast) {
        val direction = SearchFragmentDirections.actionToPodcastDetail(podcast)
        findNavController().navigate(direction)
    }

    // View logic
    private fun applySession() {
        // Sends both values on every change, so the view model never holds a stale half of the
        // pair.
        viewModel.updatePlaybackState(isPlaying, sessionMapping)
    }
    private var isUpdatePending = false
    private fun refreshIfReady() {
        // All three must hold: the activity is at least CREATED, a view exists, and no observation
        // is active yet.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            && view != null && !isUpdatePending
        ) {
            observeViewModel()

            // Set before the destroy hook is registered. When the view is destroyed the flag
            // resets, so a recreated view subscribes again instead of being blocked.
            isUpdatePending = true
            FragmentUtils.doOnDestroyView(this) {
                isUpdatePending = false
            }
        }
    }

    /**
     * Reads the live field text rather than the last debounced query, so text not yet emitted by
     * the flow is included.
     */
    private fun searchFromInput() {
        val editText = binding.toolbar.editText
        val text = editText.text
        if (!text.isNullOrBlank()) {
            viewModel.search(text.toString(), true)
        }
    }

    /**
     * Empty companion object.
     */
    companion object
}
