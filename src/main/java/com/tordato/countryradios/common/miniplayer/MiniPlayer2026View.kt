/*
 * Renders mini player state pushed in by an owner and forwards taps through ActionsListener,
 * without touching playback itself. Construction inflates the layout into this FrameLayout, hides
 * the titles, turns on marquee and wires the clicks, so the listener can be assigned at any time
 * afterwards. Two Lottie views alternate: playFavoriteAnimation and startEqualizer each reset the
 * other. The equalizerActive flag decides whether the tint is reapplied on configuration changes.
 * Artwork goes through Picasso and falls back to a default drawable.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.garlano.android.inflater
import com.garlano.android.view.fadeIn
import com.garlano.android.view.fadeOut
import com.tordato.countryradios.ColorResources
import com.tordato.countryradios.DrawableIds
import com.tordato.countryradios.RawResources
import com.tordato.countryradios.databinding.MiniPlayerBinding
import com.squareup.picasso.Picasso

/**
 * Mini player view. It holds no playback logic: the owner pushes state into it and receives
 * the button presses through [ActionsListener].
 */
class MiniPlayer2026View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /** Button presses forwarded to the owner. */
    interface ActionsListener {
        fun onOpenPlayerRequested()
        fun onPlayPauseRequested()
        fun onFavoriteRequested()
        fun onPlayRequested()
        fun onPremiumRequested()
    }

    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * at once and every binding access below is valid from init onward.
     */
    private val binding = MiniPlayerBinding.inflate(
        context.inflater(), this, true,
    )

    /**
     * Nullable; every click handler calls it with ?. so presses before it is assigned are ignored.
     */
    var actionsListener: ActionsListener? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Titles stay hidden until setNowPlaying is called.
        setTitlesVisible(false)
        enableMarquee()
        bindClickListeners()
    }

    // ---- Marquee ----

    fun enableMarquee() {
        // A TextView's marquee only scrolls while the view is selected, so both texts are selected
        // once here and stay that way.
        binding.textTitle.isSelected = true
        binding.textSubtitle.isSelected = true
    }

    // ---- Visibility helpers ----

    fun setTitlesVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the rows' space, so the layout does not shift when the
        // titles appear.
        binding.textTitle.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding.textSubtitle.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setEqualizerVisible(equalizer: Boolean) {
        // Exactly one of btnClose and btnPrevious is visible at any time.
        binding.btnClose.visibility = if (equalizer) View.GONE else View.VISIBLE
        binding.btnPrevious.visibility = if (equalizer) View.VISIBLE else View.GONE
    }

    fun setPlayerVisible(visible: Boolean) {
        // GONE takes the whole mini player out of layout, unlike the INVISIBLE used for the
        // titles.
        binding.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // ---- Animation helpers ----

    private var equalizerActive = false

    fun resetFavoriteAnimation() {
        binding.playingAnimation.cancelAnimation()
        binding.playingAnimation.setProgress(0f)
    }

    fun playFavoriteAnimation() {
        binding.playingAnimation.playAnimation()
        // Stops the equalizer and clears its tint so only playingAnimation runs; startEqualizer
        // does the reverse by resetting this animation.
        resetEqualizer()
    }

    fun resetEqualizer() {
        // Cleared first so that a later configuration change does not re-tint the gray idle
        // animation.
        equalizerActive = false
        binding.loadingAnimation.cancelAnimation()
        binding.loadingAnimation.setProgress(0f)
        // A null callback removes the color filter that updateEqualizerColor set on every key
        // path.
        binding.loadingAnimation.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER,
            null as LottieValueCallback<ColorFilter>?,
        )
        binding.loadingAnimation.setAnimation(RawResources.equalizerGray)
    }

    fun startEqualizer() {
        equalizerActive = true
        // The black asset is tinted next; updateEqualizerColor needs equalizerActive to be true
        // already, which the previous line guarantees.
        binding.loadingAnimation.setAnimation(RawResources.equalizerBlack)
        updateEqualizerColor()
        binding.loadingAnimation.playAnimation()
        resetFavoriteAnimation()
    }

    fun resetAnimations() {
        resetFavoriteAnimation()
        resetEqualizer()
    }

    fun resetProgressAnimation() {
        // clearAnimation cancels a pending scheduleFadeOut sequence so its delayed fade-out cannot
        // override this one.
        binding.artworkFrame.clearAnimation()
        binding.artworkFrame.fadeOut()
    }

    fun scheduleFadeOut() {
        binding.artworkFrame.clearAnimation()
        binding.artworkFrame.fadeIn {
            // Runs when fadeIn invokes its callback, leaving the artwork frame visible for 3000 ms
            // before it fades out.
            binding.artworkFrame.fadeOut(startDelay = 3000L)
        }
    }

    // ---- Equalizer tint ----

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // ContextCompat.getColor resolves against the current configuration, so reapplying the
        // filter picks up a changed equalizerTint value, for example after a night-mode switch. It
        // does nothing while the equalizer is stopped.
        updateEqualizerColor()
    }

    private fun updateEqualizerColor() {
        if (!equalizerActive) return
        binding.loadingAnimation.addValueCallback(
            KeyPath("**"),
            LottieProperty.COLOR_FILTER,
            LottieValueCallback(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        ColorResources.equalizerTint,
                    ),
                    PorterDuff.Mode.SRC_ATOP,
                )
            ),
        )
    }

    // ---- State renderers (called by the owner; contain no service calls) ----

    /** Apply the resolved "currently playing" texts + artwork. */
    fun setNowPlaying(title: String, subtitle: String, artUrl: String) {
        setTitlesVisible(true)
        binding.textTitle.text = title
        binding.textSubtitle.text = subtitle
        // A blank URL, empty included, skips the network load. Otherwise the default artwork shows
        // as a placeholder until Picasso delivers the image.
        if (artUrl.isNotBlank()) {
            Picasso.get()
                .load(artUrl)
                .placeholder(DrawableIds.defaultArtwork)
                .into(binding.artwork)
        } else {
            showDefaultArtwork()
        }
    }

    fun showDefaultArtwork() {
        Picasso.get()
            .load(DrawableIds.defaultArtwork)
            .into(binding.artwork)
    }

    fun setPlayPauseIcon(playing: Boolean) {
        binding.btnPlayPause.setImageResource(
            if (playing) DrawableIds.icPause else DrawableIds.icPlay
        )
    }

    fun setFavorite(isFav: Boolean) {
        binding.btnFavorite.setImageResource(
            if (isFav) DrawableIds.icFavoriteOn else DrawableIds.icFavoriteOff
        )
    }

    // ---- Click wiring (forwarded to the owner) ----

    private fun bindClickListeners() {
        // The root and btnNext both open the full player.
        binding.root.setOnClickListener { actionsListener?.onOpenPlayerRequested() }
        binding.btnNext.setOnClickListener { actionsListener?.onOpenPlayerRequested() }
        binding.btnPlayPause.setOnClickListener { actionsListener?.onPlayPauseRequested() }
        binding.btnFavorite.setOnClickListener { actionsListener?.onFavoriteRequested() }
        // setEqualizerVisible shows btnClose and btnPrevious one at a time, so only one of these
        // two callbacks can be reached at any moment.
        binding.btnClose.setOnClickListener { actionsListener?.onPremiumRequested() }
        binding.btnPrevious.setOnClickListener { actionsListener?.onPlayRequested() }
    }
}
