/*
 * Shows search results in a RecyclerView as grid cards or list rows and mixes native ads into the
 * list through ListAdInserter in buildItems. The gridMode flag chooses both the content view type
 * and the ad insertion strategy. updateNowPlaying stores selectedPosition, and both full binds and
 * payload updates compare each position against it to highlight the playing item. The view holders
 * keep a WeakReference to the adapter and send clicks back to its private onPlayClick and
 * onItemClick, which pass them on to the ItemListener.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.ReferenceFactory
import com.garlano.android.view.layoutInflater
import com.garlano.ituner.ad.natives.NativeAdView
import com.garlano.ituner.media.service2.session.mapping.MediaIdMatcher
import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Location
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.ituner.repositories.ContentRepository
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.base.adapters.utils.ListAdInserter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.databinding.ItemPodcastBinding
import com.tordato.countryradios.databinding.ItemRadioBinding
import com.tordato.countryradios.screens.common.adapters.DimensionProvider
import com.tordato.countryradios.screens.common.adapters.PaddingProvider
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

/**
 * By default locationUseCase is the LocationUseCase object itself. Its current location is read at
 * construction and again in resetSelection, and it feeds the podcast row subtitles.
 */
class SearchResultsAdapter(
    private val placeholder: Drawable,
    private val spanCount: Int,
    private val listDimensions: DimensionProvider,
    private val gridDimensions: DimensionProvider,
    private val paddingProvider: PaddingProvider,
    private val locationUseCase: LocationUseCase = LocationUseCase
): BaseItemAdapter() {

    interface ItemListener {
        fun onPlayClick(item: MediaItem)
        /**
         * onItemClick passes the adapter position as sectionIndex and the result of indexOfItem as
         * positionInSection.
         */
        fun onItemClick(sectionIndex: Int, positionInSection: Int, item: MediaItem)
    }

    /**
     * setGridMode only stores this flag and fires no notify or rebuild. Rows already built keep
     * their old view type and ad layout until they are bound and built again.
     */
    private var gridMode = false
    private var listener: ItemListener? = null
    /**
     * This is an index into items(), which also holds ad entries. NO_POSITION means no row is
     * highlighted.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var currentLocation: Location? = locationUseCase.currentLocation()

    fun setGridMode(gridMode: Boolean) {
        this.gridMode = gridMode
    }

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    fun refreshAll() {
        // updateSelection returns false for an empty payload list, so the true payload marks this
        // as a partial refresh of highlight and favorite state.
        notifyItemRangeChanged(0, itemCount, true)
    }

    // Highlights the first item matching the playing media and refreshes the previously highlighted one.
    fun updateNowPlaying(nowPlaying: Boolean, mediaMatcher: MediaIdMatcher?) {
        // The old index is kept so its highlight can be cleared after the new match is found.
        val prevIndex = selectedPosition
        selectedPosition = RecyclerView.NO_POSITION

        if (mediaMatcher != null && items().isNotEmpty()) {
            // Only StationListItem entries are checked, and the first match wins. If the media ID
            // matches at indexes 3 and 7, selectedPosition becomes 3.
            for ((index, listItem) in items().withIndex()) {
                if (listItem is ListItem.StationListItem &&
                    mediaMatcher.matches((listItem.item as MediaItem).mediaID)
                ) {
                    selectedPosition = index
                    break
                }
            }
        }

        if (prevIndex != RecyclerView.NO_POSITION) {
            // The old row gets a full rebind and the new one gets a payload refresh. If both
            // indexes are equal, both notifications fire for the same row.
            notifyItemChanged(prevIndex)
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    override fun getItemWidth(resources: Resources): Int {
        return listDimensions.dimension(resources, gridMode)
    }

    override fun getItemHeight(resources: Resources): Int {
        return gridDimensions.dimension(resources, gridMode)
    }

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_STATION_GRID -> {
                val itemView = ItemRadioBinding.inflate(
                    parent.layoutInflater, parent, false)
                // The holders hold the adapter only through a WeakReference, so a holder does not
                // keep the adapter reachable.
                StationViewHolder(itemView, ReferenceFactory.weakReference(this))
            }
            VIEW_TYPE_STATION_LIST -> {
                val itemView = ItemPodcastBinding.inflate(
                    parent.layoutInflater, parent, false)
                PodcastViewHolder(itemView, ReferenceFactory.weakReference(this))
            }
            else -> {
                // Content view types come only from getContentViewType, which returns 1 or 2, so
                // any other value is rejected here.
                throw IllegalArgumentException(
                    "Unrecognized viewType=" + viewType)
            }
        }
    }

    override fun getContentViewType(position: Int): Int {
        // Every content position gets the same type. After a mode switch, rows only change layout
        // once new view holders are created for them.
        return if (this.gridMode) VIEW_TYPE_STATION_GRID else VIEW_TYPE_STATION_LIST
    }

    override fun buildItems(context: Context, itemList: List<Any>): List<ListItem> {
        // This is a factory rather than one view, so each ad slot that ListAdInserter fills can
        // get its own NativeAdView.
        val adViewProvider = {
            val adView = NativeAdView(context)
            adView.setLayoutResource(R.layout.native_ad_list_item)
            adView
        }

        val padding = paddingProvider.padding(context.resources)

        // Grid mode passes spanCount and the grid dimension (true). List mode uses
        // insertAdsFromStart with the list dimension (false).
        return if (this.gridMode) ListAdInserter.insertAds(
            adViewProvider,
            itemList,
            this.spanCount,
            this.listDimensions.dimension(context.resources, true),
            padding
        ) else ListAdInserter.insertAdsFromStart(
            adViewProvider,
            itemList,
            this.listDimensions.dimension(context.resources, false),
            padding
        )
    }

    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // When the item is null, the holder is left as it was.
        val item = getItem(position) as MediaItem?
        if (item != null) {
            // The highlight follows the index and not the item. If the items shift without a call
            // to updateNowPlaying, the highlight stays at the old index.
            val isCurrentStation = position == selectedPosition

            if (holder is StationViewHolder) {
                holder.bind(item, this.placeholder, isCurrentStation)
            } else if (holder is PodcastViewHolder) {
                holder.bind(item, this.placeholder, isCurrentStation)
            }
        }
    }

    override fun updateSelection(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        if (payloads.isEmpty()) {
            return false
        }

        // The saved state is asked for again on each partial update, so the icon shows saves made
        // since the last full bind. Station cards have no favorite button.
        if (holder is PodcastViewHolder) {
            val podcast = getItem(position) as MediaItem?
            val isFavorite = podcast != null && ContentRepository().isSaved(podcast)
            holder.updateFavorite(isFavorite)
        }

        val isCurrentStation = position == selectedPosition
        // Card elevation is set only in bind, so this path changes the selected state and leaves
        // the elevation as the last full bind set it.
        holder.itemView.setSelected(isCurrentStation)
        return true
    }

    override fun resetSelection() {
        selectedPosition = RecyclerView.NO_POSITION
        // Binds that follow use the newly read location for their podcast subtitles.
        currentLocation = locationUseCase.currentLocation()
    }

    private fun onPlayClick(position: Int) {
        // A null item, such as a position with no MediaItem, produces no callback.
        val item = getItem(position) as MediaItem? ?: return
        listener?.onPlayClick(item)
        // The payload refresh re-reads the row's favorite icon and selection after the listener
        // has acted.
        notifyItemChanged(position, true)
    }

    private fun onItemClick(position: Int) {
        val item = getItem(position) as MediaItem? ?: return
        val positionInSection = indexOfItem(item)
        listener?.onItemClick(position, positionInSection, item)
    }

    class StationViewHolder(
        private val binding: ItemRadioBinding,
        private val adapterRef: WeakReference<SearchResultsAdapter>
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            // Only the whole card takes clicks, and every click goes to onItemClick.
            itemView.setOnClickListener(this)
        }

        fun bind(
            item: MediaItem,
            placeholder: Drawable,
            isCurrentStation: Boolean
        ) {
            val picasso = Picasso.get()
            // A recycled ImageView may still have a load running for its previous item. Cancelling
            // it stops that image from landing on this item.
            picasso.cancelRequest(binding.image)

            val context = binding.root.context

            binding.root.isSelected = isCurrentStation
            binding.root.setCardElevation(
                (if (isCurrentStation) context.resources.getDimensionPixelSize(R.dimen.card_elevation_selected)
                else context.resources.getDimensionPixelSize(R.dimen.card_elevation_default)).toFloat()
            )

            binding.title.setText(item.title)
            // The placeholder is set at once and stays when the URL is null or empty.
            binding.image.setImageDrawable(placeholder)

            val url = item.imageURL
            if (!url.isNullOrEmpty()) {
                picasso.load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(binding.image)
            }
        }

        override fun onClick(view: View) {
            val adapter = this.adapterRef.get()
            if (adapter != null) {
                // bindingAdapterPosition is NO_POSITION while the holder is being removed or its
                // position is pending, and clicks are ignored then.
                val position = this.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemClick(position)
                }
            }
        }
    }

    class PodcastViewHolder(
        private val binding: ItemPodcastBinding,
        private val adapterRef: WeakReference<SearchResultsAdapter>
    ): androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.favoriteButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        private fun loadImage(url: String, placeholder: Drawable) {
            val picasso = Picasso.get()
            picasso.cancelRequest(binding.image)

            binding.image.setImageDrawable(placeholder)

            if (url.isNotEmpty()) {
                picasso.load(url)
                    .tag(itemView.context)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(binding.image)
            }
        }

        fun bind(
            item: MediaItem,
            placeholder: Drawable,
            isCurrentStation: Boolean
        ) {

            val title = item.title
            // If the adapter has already been collected, a null location is passed to getSubTitle.
            val subtitle = item.getSubTitle(
                adapterRef.get()?.currentLocation
            )

            val context = binding.root.context
            binding.root.isSelected = isCurrentStation
            binding.root.setCardElevation(
                (if (isCurrentStation) context.resources.getDimensionPixelSize(R.dimen.card_elevation_selected)
                else context.resources.getDimensionPixelSize(R.dimen.card_elevation_default)).toFloat()
            )

            binding.title.setText(title)
            binding.subtitle.setText(subtitle)

            loadImage(item.imageURL.orEmpty(), placeholder)

            // A new ContentRepository is asked on every bind, so the saved state is never cached
            // in the holder.
            val isFav = ContentRepository().isSaved(item)

            updateFavorite(isFav)
        }

        fun updateFavorite(isFav: Boolean) {
            val resId = if (isFav) R.drawable.ic_favorite_added else R.drawable.ic_favorite_empty
            binding.favoriteButton.setImageResource(resId)
            // The button is made visible on every update, both full bind and payload refresh.
            binding.favoriteButton.setVisibility(View.VISIBLE)
        }

        override fun onClick(view: View) {
            val adapter = this.adapterRef.get()
            if (adapter != null) {
                val position = this.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The favorite button and the row itself share this listener
                    val viewId = view.id
                    if (viewId == binding.favoriteButton.id) {
                        // A tap on the favorite button goes to the adapter's onPlayClick, which
                        // calls the listener's onPlayClick and then refreshes this row with a
                        // payload.
                        adapter.onPlayClick(position)
                    } else if (viewId == itemView.id) {
                        adapter.onItemClick(position)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These are the content view type ids. getContentViewType returns one of them, and
         * onCreateContentViewHolder maps each one to its holder class.
         */
        private const val VIEW_TYPE_STATION_GRID = 1
        private const val VIEW_TYPE_STATION_LIST = 2
    }
}
