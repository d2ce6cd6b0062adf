/*
 * Shows skydoves Balloon tooltips below an anchor view and keeps two per-key records: the
 * library's own show count and a separate SharedPreferences flag marking a feature as used. Both
 * public show entry points feed one private builder. The builder styles the balloon, limits how
 * often it shows by preference name, turns off the library's automatic dismissals and wires
 * dismissal to its own listeners. When a click handler is given, a tap on the balloon or on the
 * overlay over the anchor runs the handler and then dismisses. Anchor taps reach a gesture
 * detector through a hit test.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.tordato.countryradios.ColorResources
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAlign
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonPersistence
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

object TooltipBalloon {
    /**
     * SharedPreferences file holding one boolean per feature key, kept apart from the balloon
     * library's show-count store.
     */
    private const val TOOLTIP_FEATURE_USAGE_PREFS_NAME = "tooltip_feature_usage"

    /**
     * Asks the library's persistence, through the application context, whether the key has been
     * shown fewer than 1 times.
     */
    fun shouldShowUp(
        context: Context,
        key: String,
    ): Boolean = BalloonPersistence.getInstance(context.applicationContext).shouldShowUp(key, 1)

    fun isFeatureUsed(
        context: Context,
        key: String,
    ): Boolean {
        // A blank key counts as used, so TooltipNavigator.shouldShow rejects any tooltip with a
        // blank feature key.
        if (key.isBlank()) return true
        return context.applicationContext
            .getSharedPreferences(
                TOOLTIP_FEATURE_USAGE_PREFS_NAME,
                Context.MODE_PRIVATE,
            ).getBoolean(key, false)
    }

    fun markFeatureUsed(
        context: Context,
        key: String,
    ) {
        // Blank keys are ignored, which matches isFeatureUsed already reporting them as used;
        // apply() writes the flag asynchronously.
        if (key.isBlank()) return
        context.applicationContext
            .getSharedPreferences(
                TOOLTIP_FEATURE_USAGE_PREFS_NAME,
                Context.MODE_PRIVATE,
            ).edit()
            .putBoolean(key, true)
            .apply()
    }

    fun showAnchoredToActivity(
        activity: AppCompatActivity,
        text: String,
        @DrawableRes arrowResId: Int,
        anchor: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?,
    ) {
        showBalloon(
            context = activity,
            lifecycleOwner = activity,
            text = text,
            arrowResId = arrowResId,
            anchor = anchor,
            preferenceName = preferenceName,
            onClick = onClick,
        )
    }

    /**
     * The fragment is the lifecycle owner, and requireContext() throws if the fragment is not
     * attached.
     */
    fun showAnchoredToFragment(
        fragment: Fragment,
        text: String,
        @DrawableRes arrowResId: Int,
        anchor: View,
        preferenceName: String,
        onClick: ((View) -> Unit)?,
    ) {
        showBalloon(
            context = fragment.requireContext(),
            lifecycleOwner = fragment,
            text = text,
            arrowResId = arrowResId,
            anchor = anchor,
            preferenceName = preferenceName,
            onClick = onClick,
        )
    }

    private fun showBalloon(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        text: String,
        @DrawableRes arrowResId: Int,
        anchor: View,
        preferenceName: String,
        dismissOnOverlayClick: Boolean = true,
        onClick: ((View) -> Unit)? = null,
    ) {
        val builder =
            Balloon
                .Builder(context)
                .setLifecycleOwner(lifecycleOwner)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setPadding(10)
                .setText(text)
                .setTextColorResource(ColorResources.tooltipText)
                .setBackgroundColorResource(ColorResources.tooltipBackground)
                .setIconDrawableResource(arrowResId)
                .setIconSize(35)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setBalloonHighlightAnimation(
                    BalloonHighlightAnimation.SHAKE,
                ).setIsVisibleOverlay(true)
                .setOverlayColorResource(ColorResources.tooltipOverlay)
                .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
                .setOverlayPaddingColorResource(ColorResources.tooltipOverlayPadding)
                .setOverlayPadding(3f)
        // With a non-blank name, the library counts shows under that name and displays the balloon
        // at most once; a blank name skips show-count tracking.
        if (preferenceName.isNotBlank()) {
            builder
                .setPreferenceName(preferenceName)
                .setShowCounts(1)
        }
        // All automatic dismissals are off, so the balloon closes only through the listeners set
        // below.
        builder
            .setDismissWhenOverlayClicked(false)
            .setDismissWhenTouchOutside(false)
            .setDismissWhenClicked(false)
        val balloon = builder.build()
        // Neither public caller passes this flag, so overlay clicks dismiss in both paths.
        if (dismissOnOverlayClick) {
            balloon.setOnBalloonOverlayClickListener { dismiss(balloon) }
        }
        if (onClick != null) {
            balloon.setOnBalloonClickListener { view ->
                dismissAndInvokeOnClick(onClick, balloon, view)
            }
            // Taps on the overlay that land on the anchor also run onClick, so the highlighted
            // anchor stays usable while it is covered.
            attachOverlayTouch(balloon, anchor) { view ->
                dismissAndInvokeOnTap(onClick, balloon, view)
            }
        }
        // The balloon sits below the anchor, and ALIGN_ANCHOR points the arrow at the anchor.
        balloon.showAlign(BalloonAlign.BOTTOM, anchor)
    }

    private fun attachOverlayTouch(
        balloon: Balloon,
        anchor: View,
        onTap: (View) -> Unit,
    ) {
        val gestureDetector = createGestureDetector(anchor.context, anchor, onTap)
        // A single Rect is reused for every touch event and refilled on each hit test.
        val anchorRect = Rect()

        balloon.setOnBalloonOverlayTouchListener { overlayView, event ->
            hitTestOverlay(
                anchor = anchor,
                anchorRect = anchorRect,
                gestureDetector = gestureDetector,
                overlayView = overlayView,
                event = event,
            )
        }
    }

    /**
     * The handler runs before dismissal, so if onClick throws, the balloon stays open;
     * dismissAndInvokeOnTap follows the same order.
     */
    private fun dismissAndInvokeOnClick(
        onClick: (View) -> Unit,
        balloon: Balloon,
        view: View,
    ) {
        onClick(view)
        dismiss(balloon)
    }

    private fun dismissAndInvokeOnTap(
        onClick: (View) -> Unit,
        balloon: Balloon,
        view: View,
    ) {
        onClick(view)
        dismiss(balloon)
    }

    private fun dismiss(balloon: Balloon) {
        balloon.dismiss()
    }

    /**
     * The detector uses the anchor's context and gives the listener both onClick and the anchor.
     */
    private fun createGestureDetector(
        context: Context,
        anchor: View,
        onClick: (View) -> Unit,
    ): GestureDetector =
        GestureDetector(
            context,
            TooltipGestureListener(
                onClick,
                anchor,
            ),
        )

    // Touches on the overlay that fall inside the anchor are passed to the gesture detector and consumed
    private fun hitTestOverlay(
        anchor: View,
        anchorRect: Rect,
        gestureDetector: GestureDetector,
        @Suppress("UNUSED_PARAMETER") overlayView: View,
        event: MotionEvent,
    ): Boolean {
        // The rect is refreshed on every event, so the hit test follows the anchor if it moves or
        // scrolls.
        anchor.getGlobalVisibleRect(anchorRect)
        // Example: with an anchor rect of (0,100)-(200,160), a touch at raw (50,120) is consumed,
        // while a touch at (50,300) returns false and is left unconsumed.
        if (anchorRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
            gestureDetector.onTouchEvent(event)
            return true
        }
        return false
    }
}
