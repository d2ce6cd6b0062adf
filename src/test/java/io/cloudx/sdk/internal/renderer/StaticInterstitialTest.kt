/*
 * Drives the HTML interstitial made by the shared factory through load, show and close under
 * Robolectric. Every listener callback is recorded as a string, so one assertion can compare the
 * whole sequence. Showing only records an intent for StaticAdActivity; the test then builds that
 * activity itself, recreates it and presses its Close button. Showing before loading must report a
 * not-loaded error and start nothing.
 */
package io.cloudx.sdk.internal.renderer

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import io.cloudx.sdk.AdError
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.adapter.AdEventListener2
import io.cloudx.sdk.internal.adapter.EmptyPayload
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StaticInterstitialTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Callbacks are kept in arrival order, and errors carry their code name so an assertion can
     * match one exactly.
     */
    private val events = mutableListOf<String>()
    private val listener = object : AdEventListener2 {
        override fun onAdLoaded(extras: Bundle?) { events += "loaded" }
        override fun onAdShown(extras: Bundle?) { events += "shown" }
        override fun onAdImpression(extras: Bundle?) { events += "impression" }
        override fun onAdClicked(extras: Bundle?) { events += "clicked" }
        override fun onAdDismissed(extras: Bundle?) { events += "dismissed" }
        override fun onAdError(error: AdError, extras: Bundle?) { events += "error ${error.code.name}" }
    }

    private fun interstitial() =
        InterstitialAdapterFactory.INSTANCE.createInterstitialAdapter(app, "<html><body>Stand-in ad</body></html>", listener, CreativeType.HTML)

    /**
     * Searches the view tree depth first for the first Button whose text equals the argument, and
     * returns null when none matches.
     */
    private fun View.find(text: String): Button? = when {
        this is Button && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test
    fun htmlInterstitialOpensInStaticAdActivityAndClosesWithCloseButton() {
        val ad = interstitial()
        ad.load(EmptyPayload.Instance)
        // Loading is allowed up to three seconds of scheduled main-looper work before readiness is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(ad.isReady)

        ad.show { null }
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow application.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(StaticAdActivity::class.java.name, intent.component?.className)
        // Turning the screen recreates the activity around the same web view.
        val activity = Robolectric.buildActivity(StaticAdActivity::class.java, intent).setup().recreate().get()

        // The !! makes the test fail outright if the recreated activity has no Close button.
        activity.window.decorView.find("Close")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        // There is no clicked entry: pressing Close dismisses the ad without counting as a click,
        // and dismissed follows impression.
        assertEquals(listOf("loaded", "shown", "impression", "dismissed"), events)
    }

    @Test
    fun showBeforeLoadReportsNotLoadedAndOpensNothing() {
        val ad = interstitial()

        ad.show { null }
        shadowOf(Looper.getMainLooper()).idle()

        // The error callback is the only event, and it carries the not-loaded code.
        assertEquals(listOf("error ${ErrorCode.notLoaded().name}"), events)
        // nextStartedActivity returns null because no intent was recorded.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
