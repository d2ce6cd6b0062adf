/*
 * Shows a StaticWebView full screen with a Close button and suspends the caller until the ad is
 * dismissed. show puts the view in a companion field, starts this activity and then waits on a
 * shared flag; onCreate takes the view from that field, and the Close button or a back press sets
 * the flag and finishes. The finally block in show resets the flag, finishes any live instance and
 * clears the pending view, so cancelling the caller also closes the screen. All of this state
 * lives in the companion, so overlapping calls to show share one pending view, one flag and one
 * instance.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class StaticAdActivity : ComponentActivity() {
    companion object {
        /**
         * Hands the view from show to onCreate; it is null again once show returns.
         */
        internal var pendingView: StaticWebView? = null
        private var instance: StaticAdActivity? = null

        /**
         * A StateFlow keeps its value, so a close requested before show starts collecting is still
         * seen by first.
         */
        private val closeRequested = MutableStateFlow(false)

        private fun close() {
            closeRequested.value = true
        }

        /**
         * Suspends until a close is requested, and cleans up even if the calling coroutine is
         * cancelled.
         */
        internal suspend fun show(context: Context, view: StaticWebView) {
            try {
                pendingView = view
                val intent = Intent(context, StaticAdActivity::class.java).apply {
                    // Needed because the caller's context may not be an activity, and starting an
                    // activity from such a context requires a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)

                // Wait for close to be requested
                closeRequested.first { it }
            } finally {
                // Cleared so that the next show waits again instead of returning at once.
                closeRequested.value = false
                instance?.finish()
                pendingView = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        // With no pending view there is nothing to display, so this signals close and returns
        // without building any content.
        val bannerView = pendingView ?: run {
            close()
            return
        }

        val container = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }

        // After recreation the view may still be attached to the previous instance's container.
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        bannerView.visibility = View.VISIBLE
        bannerView.fitsSystemWindows = false
        container.addView(
            bannerView,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        )

        val closeBtn = Button(this).apply {
            text = "Close"
            setOnClickListener { close(); finish() }
        }

        val baseLP = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        )
        container.addView(closeBtn, baseLP)

        // Base paddings and margins are captured once, so each insets pass adds the insets to
        // fixed values and repeated passes do not accumulate; for example, a 24 px status bar
        // gives a top padding of 24 and a button top margin of 24 every time.
        val paddingLeft = container.paddingLeft
        val paddingTop = container.paddingTop
        val paddingRight = container.paddingRight
        val paddingBottom = container.paddingBottom

        val baseTopMargin = baseLP.topMargin
        val baseRightMargin = baseLP.rightMargin

        ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                paddingLeft + sb.left,
                paddingTop + sb.top,
                paddingRight + sb.right,
                paddingBottom + sb.bottom
            )
            (closeBtn.layoutParams as FrameLayout.LayoutParams).apply {
                topMargin = baseTopMargin + sb.top
                rightMargin = baseRightMargin + sb.right
            }.also { closeBtn.layoutParams = it }
            // Consuming the insets stops them from also being passed to the children, such as the
            // web view.
            WindowInsetsCompat.CONSUMED
        }
        // Asks for an insets pass so the listener runs once the view is attached.
        ViewCompat.requestApplyInsets(container)

        setContentView(container)

        // Back press goes through the same path as the Close button, so the suspended show call
        // resumes.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    close()
                    finish()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that the finally block in show does not keep a reference to a destroyed
        // activity.
        instance = null
    }
}
