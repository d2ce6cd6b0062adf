/*
 * Feeds a RecyclerView with media items drawn either as grid cards or as rows, and lets
 * ListAdInserter place ad entries among them when the item list is built. Each holder keeps a weak
 * reference back to the adapter and sends clicks, favorite taps and long presses through private
 * adapter methods to an ItemActionListener. The adapter tracks selectedPosition, the index of the
 * playing station found by highlightPlaying, and binds it as a selected look. Notifications that
 * carry a payload are handled by updateSelection, which refreshes only the selected state and the
 * favorite icon. gridMode decides the view type, the item sizes and the ad layout, so it should be
 * set before items are built.
 */
package com.tordato.countryradios.screens.home.tabitem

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
import com.tordato.countryradios.DrawableIds
import com.tordato.countryradios.LayoutIds
import com.tordato.countryradios.Dimens
import com.tordato.countryradios.base.adapters.BaseItemAdapter
import com.tordato.countryradios.base.adapters.utils.ListItem
import com.tordato.countryradios.base.adapters.utils.ListAdInserter
import com.tordato.countryradios.databinding.ItemPodcastBinding
import com.tordato.countryradios.databinding.ItemRadioBinding
import com.tordato.countryradios.screens.common.adapters.DimensionProvider
import com.tordato.countryradios.screens.common.adapters.PaddingProvider
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference

class TabItemAdapter(
    private val placeholder: Drawable,
    private val spanCount: Int,
    private val widthCalculator: DimensionProvider,
    private val heightCalculator: DimensionProvider,
    private val spacingProvider: PaddingProvider,
    private val defaultItemProvider: LocationUseCase = LocationUseCase,
) : BaseItemAdapter() {
    /**
     * Read by getContentViewType, getItemWidth/getItemHeight and buildItems; changing it sends no
     * notification and does not rebuild the items, so the ad placement stays as it was computed
     * for the old mode.
     */
    var gridMode = false
    /**
     * -1 means nothing is highlighted; otherwise an index into items(), the same index that
     * onBindContentViewHolder compares against position.
     */
    private var selectedPosition = -1
    /**
     * Location passed to getSubTitle when binding rows; it is read at construction and refreshed
     * only in resetSelection.
     */
    private var defaultItem: Location = defaultItemProvider.currentLocation()

    var listener: ItemActionListener? = null

    private fun toggleFavorite(position: Int) {
        // Returns silently when the position holds no MediaItem, for example when getItem gives
        // null.
        val item = getItem(position) as MediaItem? ?: return
        listener?.onFavoriteClick(item)
        // The true payload sends the rebind through updateSelection, which re-reads isSaved for
        // row holders instead of rebinding the whole row.
        notifyItemChanged(position, true)
    }

    private fun selectItem(position: Int) {
        val item = getItem(position) as MediaItem?
        item?.let {
            listener?.onItemClick(it)
        }
    }

    private fun notifyLongClick() {
        listener?.onItemLongClick()
    }

    fun refreshAll() {
        // Every position gets the payload, so each bound holder refreshes only its favorite icon
        // and selected state.
        notifyItemRangeChanged(0, itemCount, true)
    }

    /**
     * Scans linearly for the first StationListItem whose mediaID matches; a null matcher or an
     * empty list clears the highlight. Example: with selection at 3 and a match at index 7, row 3
     * is rebound fully and row 7 gets a payload refresh. When the old and new index are the same,
     * both notifications go to that row.
     */
    fun highlightPlaying(animate: Boolean, matcher: MediaIdMatcher?) {
        val previousSelection = selectedPosition
        var newSelection = -1
        if (matcher != null && items().isNotEmpty()) {
            for (i in items().indices) {
                val listItem = items()[i]
                if (listItem is ListItem.StationListItem && matcher.matches((listItem.item as MediaItem).mediaID)) {
                    newSelection = i
                    break
                }
            }
        }
        selectedPosition = newSelection
        // Rebind the old row fully, refresh only the selection state of the new one
        if (previousSelection != -1) {
            notifyItemChanged(previousSelection)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition, true)
        }
    }

    /**
     * gridMode is passed in so the size follows the current layout mode.
     */
    override fun getItemWidth(resources: Resources): Int =
        widthCalculator.dimension(resources, gridMode)

    override fun getItemHeight(resources: Resources): Int =
        heightCalculator.dimension(resources, gridMode)

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Holders get the adapter only through a weak reference, so a holder does not keep the
        // adapter alive; clicks that arrive after it is gone are ignored.
        when (viewType) {
            VIEW_TYPE_GRID -> {
                ItemRadioBinding.inflate(parent.layoutInflater, parent, false).let { binding ->
                    return CardViewHolder(binding, ReferenceFactory.weakReference(this))
                }
            }

            VIEW_TYPE_ROW -> {
                ItemPodcastBinding.inflate(parent.layoutInflater, parent, false).let { binding ->
                    return RowViewHolder(binding, ReferenceFactory.weakReference(this))
                }
            }

            else -> throw IllegalArgumentException("Unrecognized viewType=$viewType")
        }
    }

    override fun getContentViewType(position: Int): Int {
        // The type depends only on gridMode and never on the item at the position.
        return if (gridMode) VIEW_TYPE_GRID else VIEW_TYPE_ROW
    }

    override fun buildItems(context: Context, list: List<Any>): List<ListItem> {
        val resources = context.resources
        val spacing = spacingProvider.padding(resources)
        // Grid mode passes spanCount and the grid width to insertAds; list mode uses
        // insertAdsFromStart with the row width. Each ad slot builds its view through the
        // createLoadingView factory.
        return if (gridMode) {
            ListAdInserter.insertAds(
                { createLoadingView(context) },
                list,
                spanCount,
                widthCalculator.dimension(resources, true),
                spacing,
            )
        } else {
            ListAdInserter.insertAdsFromStart(
                { createLoadingView(context) },
                list,
                widthCalculator.dimension(resources, false),
                spacing,
            )
        }
    }

    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // Nothing is bound when the position holds no MediaItem.
        val item = getItem(position) as MediaItem?
        if (item != null) {
            val selected = position == selectedPosition
            when (holder) {
                is CardViewHolder -> holder.bind(item, placeholder, selected)
                is RowViewHolder -> holder.bind(item, placeholder, selected)
            }
        }
    }

    override fun updateSelection(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean {
        // With no payload this returns false and leaves the full bind to the caller. With a
        // payload, only row holders refresh the favorite icon, and card elevation is not updated
        // here, only isSelected.
        if (payloads.isEmpty()) return false
        if (holder is RowViewHolder) {
            holder.setFavoriteIcon(
                (getItem(position) as MediaItem?)?.let { ContentRepository().isSaved(it) } ?: false
            )
        }
        holder.itemView.isSelected = position == selectedPosition
        return true
    }

    /**
     * Grid card holder: a tap selects the item and a long press notifies the listener.
     */
    class CardViewHolder(
        private val binding: ItemRadioBinding,
        private val adapterRef: WeakReference<TabItemAdapter?>
    ) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { v: View? -> handleLongClick(this, v) }
        }

        fun bind(
            item: MediaItem,
            drawable: Drawable,
            selected: Boolean,
        ) {
            val picasso = Picasso.get()
            // Cancels any pending load into this recycled ImageView, so an older request cannot
            // overwrite the new item's image.
            picasso.cancelRequest(binding.image)
            val context = binding.root.context
            binding.root.isSelected = selected
            binding.root.cardElevation =
                if (selected) {
                    // The elevation dimension is chosen by the selected flag, so the highlighted
                    // card shows a different shadow.
                    context.resources.getDimensionPixelSize(Dimens.selectedCardElevation)
                        .toFloat()
                } else {
                    context.resources.getDimensionPixelSize(Dimens.cardElevation).toFloat()
                }
            binding.title.text = item.title
            // The placeholder is shown at once; when the URL is null or empty no request is made
            // and the placeholder stays.
            binding.image.setImageDrawable(drawable)
            val imageUrl = item.imageURL
            if (!imageUrl.isNullOrEmpty()) {
                picasso
                    .load(imageUrl)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(binding.image)
            }
        }

        override fun onClick(v: View?) {
            adapterRef.get()?.let { adapter ->
                val position = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the holder is being removed or the
                // data changed before layout; the click is dropped then.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.selectItem(position)
                }
            }
        }

        companion object {
            fun handleLongClick(viewHolder: CardViewHolder, v: View?): Boolean {
                if (viewHolder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    val adapter = viewHolder.adapterRef.get()
                    if (adapter != null) {
                        adapter.notifyLongClick()
                    }
                }
                // Always consumes the long press, even when the adapter is gone or the position is
                // invalid.
                return true
            }
        }
    }

    /**
     * Row holder: the favorite button and the whole row share one onClick, which tells them apart
     * by view id.
     */
    class RowViewHolder(
        private val binding: ItemPodcastBinding,
        private val adapterRef: WeakReference<TabItemAdapter?>,
    ) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        init {
            binding.favoriteButton.setOnClickListener(this)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener { v: View? -> handleLongClick(this, v) }
        }

        fun bind(
            item: MediaItem,
            drawable: Drawable,
            selected: Boolean,
        ) {
            val title: String = item.title
            // When the adapter has been collected, getSubTitle receives null.
            val subtitle = item.getSubTitle(adapterRef.get()?.defaultItem)
            val context: Context = binding.root.context
            binding.root.isSelected = selected
            binding.root.cardElevation =
                if (selected) context.resources.getDimensionPixelSize(Dimens.selectedCardElevation)
                    .toFloat() else context.resources.getDimensionPixelSize(
                    Dimens.cardElevation
                ).toFloat()
            binding.title.text = title
            binding.subtitle.text = subtitle
            // A null URL becomes an empty string, so loadImage shows only the placeholder.
            loadImage(item.imageURL.orEmpty(), drawable)
            setFavoriteIcon(
                ContentRepository().isSaved(item)
            )
        }

        fun setFavoriteIcon(favorite: Boolean) {
            val favoriteIcon =
                if (favorite) {
                    DrawableIds.favoriteOn
                } else {
                    DrawableIds.favoriteOff
                }
            binding.favoriteButton.setImageResource(favoriteIcon)
            // The button is made visible on every call, whatever the saved state.
            binding.favoriteButton.visibility = View.VISIBLE
        }

        fun loadImage(
            imageUrl: String,
            drawable: Drawable,
        ) {
            val picasso = Picasso.get()
            picasso.cancelRequest(binding.image)
            binding.image.setImageDrawable(drawable)
            if (imageUrl.isNotEmpty()) {
                picasso
                    .load(imageUrl)
                    .tag(itemView.context)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(binding.image)
            }
        }

        override fun onClick(v: View) {
            adapterRef.get()?.let { adapter ->
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val viewId = v.id
                    // The favorite button is checked first, then the row root; taps on any other
                    // id do nothing.
                    if (viewId == binding.favoriteButton.id) {
                        adapter.toggleFavorite(position)
                    } else if (viewId == itemView.id) {
                        adapter.selectItem(position)
                    }
                }
            }
        }

        companion object {
            fun handleLongClick(viewHolder: RowViewHolder, v: View?): Boolean {
                if (viewHolder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                    val adapter = viewHolder.adapterRef.get()
                    if (adapter != null) {
                        adapter.notifyLongClick()
                    }
                }
                return true
            }
        }
    }

    /**
     * Sends no notification, so rows keep their old selected look until they are rebound.
     */
    override fun resetSelection() {
        selectedPosition = -1
        defaultItem = defaultItemProvider.currentLocation()
    }

    companion object {
        /**
         * Distinct values keep grid and row holders from being reused across layout modes.
         */
        private const val VIEW_TYPE_GRID = 1
        private const val VIEW_TYPE_ROW = 2

        /**
         * Builds the placeholder NativeAdView, using the native ad layout, for each ad slot
         * created in buildItems.
         */
        private fun createLoadingView(context: Context): NativeAdView {
            val nativeAdView = NativeAdView(context)
            nativeAdView.setLayoutResource(LayoutIds.nativeAdLayout)
            return nativeAdView
        }
    }

    /**
     * Items arrive typed as Any, although the adapter only ever sends a MediaItem.
     */
    interface ItemActionListener {
        fun onItemClick(item: Any)
        fun onFavoriteClick(item: Any)
        fun onItemLongClick()
    }
}
