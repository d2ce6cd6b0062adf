/*
 * Captures a view's current drawing as a bitmap. The capture runs asynchronously on the given
 * handler's thread, and the result goes to the ScreenshotListener.
 */
package io.bidmachine.rendering.internal.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.view.View

interface ScreenshotListener {
    fun onCaptured(bitmap: Bitmap?)
    fun onFailed()
}

/** Draws a laid-out view into a bitmap on the handler's thread. */
object ScreenshotCapturer {

    @JvmStatic
    fun capture(view: View, handler: Handler, config: Bitmap.Config, listener: ScreenshotListener) {
        handler.post {
            val bitmap = runCatching {
                // createBitmap throws for a zero width or height, as before layout. runCatching
                // turns that into onFailed(), so onCaptured() only ever gets non-null bitmaps.
                Bitmap.createBitmap(view.width, view.height, config).also { view.draw(Canvas(it)) }
            }.getOrNull()
            if (bitmap != null) listener.onCaptured(bitmap) else listener.onFailed()
        }
    }
}
