/*
 * Shows a cancellable marketing popup with a title, a subtitle, an action button and a
 * three-column grid of up to six image tiles, then reports how it was closed. The companion show()
 * packs all inputs into the fragment arguments, and lazy properties read them back when first
 * used. onViewCreated builds the tiles and wires each clickable element to record a PopupAction
 * and then dismiss. onDismiss reads that recorded action and publishes it, together with the popup
 * id and promoted function, as a fragment result on the parent manager under RESULT_REQUEST_KEY.
 */
package com.tordato.countryradios.screens.marketing

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.DrawableIds
import com.tordato.countryradios.databinding.MarketingPopupBinding
import com.tordato.countryradios.databinding.TileBinding
import com.tordato.countryradios.remoteconfig.marketing.PromotedFunction
import com.squareup.picasso.Picasso

class MarketingPopupDialogFragment : DialogFragment() {

    companion object {
        private const val TAG = "MarketingPopupDialogFragment"
        /**
         * Listeners register for this key on the parent fragment manager to receive the outcome
         * posted from onDismiss.
         */
        const val RESULT_REQUEST_KEY = "$TAG.RESULT"

        private const val ARG_POPUP_ID = "ARG_POPUP_ID"
        private const val ARG_PROMOTED_FUNCTION = "ARG_PROMOTED_FUNCTION"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_SUBTITLE = "ARG_SUBTITLE"
        private const val ARG_ACTION_BUTTON_TEXT = "ARG_ACTION_BUTTON_TEXT"
        private const val ARG_ITEM_IDS = "ARG_ITEM_IDS"
        private const val ARG_ITEM_TITLES = "ARG_ITEM_TITLES"
        private const val ARG_ITEM_IMAGES = "ARG_ITEM_IMAGES"

        fun show(
            manager: FragmentManager,
            popupId: String,
            promotedFunction: PromotedFunction,
            title: String,
            subtitle: String,
            actionButtonText: String,
            itemIds: List<Long>,
            itemTitles: List<String>,
            itemImages: List<String>,
        ): Boolean {
            // Returns false without showing when the manager's state is already saved, because
            // committing the show transaction at that point would throw.
            if (manager.isStateSaved) return false
            // Returns false if a popup with this tag is already attached, so repeated calls never
            // stack two popups.
            if (manager.findFragmentByTag(TAG) != null) return false
            MarketingPopupDialogFragment().apply {
                arguments = bundleOf(
                    ARG_POPUP_ID to popupId,
                    ARG_PROMOTED_FUNCTION to promotedFunction.name,
                    ARG_TITLE to title,
                    ARG_SUBTITLE to subtitle,
                    ARG_ACTION_BUTTON_TEXT to actionButtonText,
                    ARG_ITEM_IDS to itemIds.toLongArray(),
                    ARG_ITEM_TITLES to ArrayList(itemTitles),
                    ARG_ITEM_IMAGES to ArrayList(itemImages),
                )
            }.show(manager, TAG)
            return true
        }
    }

    private var binding: MarketingPopupBinding? = null
    private val popupId: String by lazy { requireArguments().getString(ARG_POPUP_ID) ?: "" }
    private val promotedFunction: PromotedFunction by lazy {
        runCatching {
            // A missing argument becomes an empty string, and valueOf throws for that or any
            // unrecognised name, so both cases resolve to UNKNOWN.
            PromotedFunction.valueOf(requireArguments().getString(ARG_PROMOTED_FUNCTION) ?: "")
        }.getOrElse { PromotedFunction.UNKNOWN }
    }
    /**
     * A missing array yields an empty list, which makes the tile count zero rather than failing.
     */
    private val itemIds: List<Long> by lazy { requireArguments().getLongArray(ARG_ITEM_IDS)?.toList() ?: emptyList() }
    private val itemTitles: List<String> by lazy { requireArguments().getStringArrayList(ARG_ITEM_TITLES) ?: emptyList() }
    private val itemImages: List<String> by lazy { requireArguments().getStringArrayList(ARG_ITEM_IMAGES) ?: emptyList() }

    sealed interface PopupAction {
        data object Close : PopupAction
        data object ActionButton : PopupAction
        data class ItemClicked(val itemId: Long) : PopupAction
    }

    data class TileUi(val itemId: Long, val title: String, val imageUrl: String)

    class TileAdapter(
        private val items: List<TileUi>,
        private val onItemClick: (TileUi) -> Unit,
    ) : RecyclerView.Adapter<TileAdapter.TileViewHolder>() {
        class TileViewHolder(
            private val binding: TileBinding,
            private val onClick: (TileUi) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {
            /**
             * Holders are recycled, so the click target and text are replaced on every bind.
             */
            fun bind(item: TileUi) {
                binding.root.setOnClickListener { onClick(item) }
                binding.image.contentDescription = item.title
                binding.title.text = item.title

                val picasso = Picasso.get()
                // Cancelling first stops a still-pending load for the previous item from landing
                // in this reused view.
                picasso.cancelRequest(binding.image)
                // A blank URL shows the fallback drawable directly and starts no network request.
                if (item.imageUrl.isBlank()) {
                    binding.image.setImageResource(DrawableIds.drawableResPrimary)
                    return
                }
                picasso
                    .load(item.imageUrl)
                    .placeholder(DrawableIds.drawableResPrimary)
                    .error(DrawableIds.drawableResPrimary)
                    .into(binding.image)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
            val binding = TileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TileViewHolder(binding, onItemClick)
        }

        override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * Starts as Close, so a back press or an outside touch, which cancel and then dismiss the
     * dialog, reports "x_close".
     */
    private var action: PopupAction = PopupAction.Close

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = MarketingPopupBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Detaches the adapter before the binding is dropped so the recycler no longer references
        // its holders once the view is gone.
        binding?.itemsRecycler?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal path, including cancel, so exactly the last recorded action is
        // published.
        parentFragmentManager.setFragmentResult(
            RESULT_REQUEST_KEY,
            bundleOf(
                "RESULT_POPUP_ID" to popupId,
                "RESULT_PROMOTED_FUNCTION" to promotedFunction.name,
                "RESULT_ACTION" to action.actionName(),
                "RESULT_ITEM_ID" to action.itemId(),
            ),
        )
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Never fill the entire screen: cap by both screen width and a max px width.
            // Also keep height as wrap-content (never MATCH_PARENT).
            val dm = resources.displayMetrics
            // Caps the width at 360 dp converted to pixels, e.g. density 2.0 gives 720 px.
            val maxPx = (360 * dm.density).toInt()
            // Takes 90 percent of the screen width, capped at maxPx: a 1080 px screen gives 972,
            // so 720 wins; a 720 px screen gives 648, which is used.
            val targetWidthPx = minOf((dm.widthPixels * 0.90f).toInt(), maxPx)
            setLayout(targetWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return
        val title = requireArguments().getString(ARG_TITLE).orEmpty()
        val subtitle = requireArguments().getString(ARG_SUBTITLE).orEmpty()
        val actionButtonText = requireArguments().getString(ARG_ACTION_BUTTON_TEXT).orEmpty()

        b.titleText.text = title
        b.subtitleText.text = subtitle
        b.actionButton.text = actionButtonText

        // At most 6 tiles are shown
        val count = minOf(itemIds.size, itemTitles.size, itemImages.size, 6)
        // Taking the minimum of all three lengths keeps every index in range: 8 ids, 5 titles and
        // 7 images give 5 tiles.
        val tiles = (0 until count).map { i ->
            TileUi(itemId = itemIds[i], title = itemTitles[i], imageUrl = itemImages[i])
        }

        // With three columns, the six-tile maximum fills two rows.
        b.itemsRecycler.layoutManager = GridLayoutManager(requireContext(), 3)
        // Each handler sets action before dismissing so that onDismiss reads the choice that
        // closed the popup.
        b.itemsRecycler.adapter = TileAdapter(tiles) { tile ->
            action = PopupAction.ItemClicked(tile.itemId)
            dismissAllowingStateLoss()
        }

        b.closeButton.setOnClickListener {
            action = PopupAction.Close
            dismissAllowingStateLoss()
        }

        b.actionButton.setOnClickListener {
            action = PopupAction.ActionButton
            dismissAllowingStateLoss()
        }
    }

    /**
     * These strings are what listeners receive under RESULT_ACTION.
     */
    fun PopupAction.actionName(): String = when (this) {
        PopupAction.Close -> "x_close"
        PopupAction.ActionButton -> "action_button"
        is PopupAction.ItemClicked -> "item"
    }

    /**
     * Yields -1 for Close and ActionButton, so only item clicks carry a real id in RESULT_ITEM_ID.
     */
    fun PopupAction.itemId(): Long = when (this) {
        is PopupAction.ItemClicked -> itemId
        else -> -1L
    }
}
