/*
 * Checks that ViewScreenshotLoader captures a view and returns a smaller bitmap. A red 400x200
 * view is measured and laid out by hand, because a view never attached to a window gets no layout
 * pass. The loader gets Unconfined dispatchers and a capture handler on its own HandlerThread.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import io.bidmachine.rendering.internal.DispatcherHolder
import io.bidmachine.util.DispatcherProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewScreenshotLoaderTest {

    @Test
    fun screenshotIsScaledDownToTheConfiguredSize() {
        val view = View(RuntimeEnvironment.getApplication()).apply {
            setBackgroundColor(Color.RED)
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 400, 200)
        }
        val loader = ViewScreenshotLoader(
            ViewScreenshotLoader.Config(minDimensionPx = 100, maxDimensionPx = 300),
            DispatcherHolder(DispatcherProvider({ Dispatchers.Unconfined }, { Dispatchers.Unconfined }, { Dispatchers.Unconfined })),
            Handler(HandlerThread("capture").apply { start() }.looper)
        )
        // runBlocking waits for the suspending load; the !! fails the test if no bitmap comes
        // back.
        val bitmap = runBlocking { loader.loadScaledBitmap(view) }!!
        // 400x200 becomes 100x50, a quarter of each side, which keeps the 2:1 ratio.
        assertEquals(100 to 50, bitmap.width to bitmap.height)
    }
}
