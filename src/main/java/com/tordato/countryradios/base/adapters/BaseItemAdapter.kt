package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.base.adapters.utils.ListItem

/**
 * A list of content rows with native-ad rows mixed in. Subclasses build the rows from their items
 * and make and bind the content rows; this class holds the rows and shows the ads.
 */
abstract class BaseItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<ListItem> = emptyList()

    /** Columns that a content row spans in a grid of spanCount columns. */
    abstract fun getItemWidth(resources: Resources): Int

    abstract fun getItemHeight(resources: Resources): Int

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun getContentViewType(position: Int): Int

    abstract fun buildItems(context: Context, itemList: List<Any>): List<ListItem>

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /** Updates a row from the payloads alone; false asks for a full bind. */
    abstract fun updateSelection(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>): Boolean

    /** Forgets the highlighted row before new rows come in. */
    abstract fun resetSelection()

    fun items(): List<ListItem> = items

    /** The content item at the position; null for an ad row. */
    fun getItem(position: Int): Any? = (items.getOrNull(position) as? ListItem.StationListItem)?.item

    /** The item's index among the content items, ads left out. */
    fun indexOfItem(item: Any): Int = items.filterIsInstance<ListItem.StationListItem>().indexOfFirst { it.item == item }

    /** Shows the items, with the ads that buildItems mixes in. */
    fun setItems(context: Context, itemList: List<Any>) {
        resetSelection()
        items = buildItems(context, itemList)
        notifyDataSetChanged()
    }

    /** Binds every row again, so that each takes the layout of the current mode. */
    fun onCreateViewHolderContext(context: Context) {
        notifyDataSetChanged()
    }

    /** Drops the rows and their ad views. */
    fun release() {
        items = emptyList()
        notifyDataSetChanged()
    }

    /** Content rows span getItemWidth columns; ads span the whole row. */
    fun spanSizeLookup(resources: Resources, spanCount: Int) = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int =
            if (items.getOrNull(position) is ListItem.AdItem) spanCount else getItemWidth(resources).coerceIn(1, spanCount)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        if (items[position] is ListItem.AdItem) VIEW_TYPE_AD else getContentViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == VIEW_TYPE_AD) AdViewHolder(FrameLayout(parent.context)) else onCreateContentViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is ListItem.AdItem && holder is AdViewHolder) {
            holder.show(item)
        } else {
            onBindContentViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is AdViewHolder || !updateSelection(holder, position, payloads)) onBindViewHolder(holder, position)
    }

    private class AdViewHolder(private val frame: FrameLayout) : RecyclerView.ViewHolder(frame) {
        init {
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        fun show(item: ListItem.AdItem) {
            frame.removeAllViews()
            (item.adView.parent as? ViewGroup)?.removeView(item.adView)
            frame.addView(item.adView)
        }
    }

    private companion object {
        const val VIEW_TYPE_AD = -1
    }
}
