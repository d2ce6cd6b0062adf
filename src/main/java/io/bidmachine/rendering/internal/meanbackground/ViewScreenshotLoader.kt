/*
 * Captures a view into a bitmap and shrinks it to a size chosen by a configurable strategy.
 * loadScaledBitmap first waits for the view's layout on the holder's dispatcher. It then suspends
 * until ScreenshotCapturer reports through a listener, and hands any bitmap to BitmapDownscaler
 * using the size Config computes from the view. A failed capture yields null instead of throwing,
 * and a failed downscale falls back to the captured bitmap.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import io.bidmachine.rendering.internal.DispatcherHolder
import io.bidmachine.rendering.internal.screenshot.ScreenshotCapturer
import io.bidmachine.rendering.internal.screenshot.ScreenshotListener
import io.bidmachine.util.awaitLayout
import io.bidmachine.util.BitmapUtils
import io.bidmachine.util.Interpolation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.math.max

internal class ViewScreenshotLoader(
    private val config: Config,
    private val dispatcherHolder: DispatcherHolder,
    private val handler: Handler
) {

    /**
     * Holds the capture format and the bounds passed to the strategy, which picks the single
     * longest-side limit used for downscaling.
     */
    data class Config(
        val bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565,
        val minDimensionPx: Int,
        val maxDimensionPx: Int,
        val scalingStrategy: ScalingStrategy = ScalingStrategy.FixedStrategy
    ) {
        fun calculateSize(context: Context, width: Int, height: Int): Int =
            scalingStrategy.computeSize(context, width, height, minDimensionPx, maxDimensionPx)

        fun calculateViewSize(view: View): Int =
            calculateSize(view.context, view.width, view.height)

        fun interface ScalingStrategy {
            fun computeSize(context: Context, width: Int, height: Int, minPx: Int, maxPx: Int): Int

            // Ignores the view's dimensions, so every capture is limited to minPx whatever the
            // view size.
            object FixedStrategy : ScalingStrategy {
                override fun computeSize(
                    context: Context,
                    width: Int,
                    height: Int,
                    minPx: Int,
                    maxPx: Int
                ): Int = minPx
            }

            object ScaleToFitStrategy : ScalingStrategy {
                override fun computeSize(
                    context: Context,
                    width: Int,
                    height: Int,
                    minPx: Int,
                    maxPx: Int
                ): Int {
                    // The scale factor is maxPx over the longer view side, e.g. maxPx 100 on a
                    // 1000x500 view gives 0.1, used as the interpolation fraction between the
                    // bounds; a negative result is clamped to 0 before truncating to Int.
                    val maxSize = max(width, height).toFloat()
                    val scale = maxPx.toFloat() / maxSize
                    return Interpolation.lerp(minPx.toFloat(), maxPx.toFloat(), scale)
                        .coerceAtLeast(0f)
                        .toInt()
                }
            }
        }
    }

    /**
     * Layout is awaited before capturing so the width and height read for sizing are the laid-out
     * values.
     */
    suspend fun loadScaledBitmap(view: View): Bitmap? = withContext(dispatcherHolder.coroutineContext) {
        withContext(dispatcherHolder.dispatcher) { view.awaitLayout() }
        val originalBitmap = captureBitmap(view)
        originalBitmap?.let {
            val outputSize = config.calculateViewSize(view)
            BitmapDownscaler(outputSize).downscale(it)
        }
    }

    /**
     * Bridges the callback-based capturer into a suspend call; either callback resumes the
     * continuation exactly once, with the bitmap or null.
     */
    private suspend fun captureBitmap(view: View): Bitmap? = suspendCancellableCoroutine { continuation ->
        val nullBitmapListener = object : ScreenshotListener {
            override fun onCaptured(bitmap: Bitmap?) = continuation.resume(bitmap)
            override fun onFailed() = continuation.resume(null)
        }
        ScreenshotCapturer.capture(view, handler, config.bitmapConfig, nullBitmapListener)
        continuation.invokeOnCancellation { }
    }

    class BitmapDownscaler(private val maxSizePx: Int) {

        /**
         * Any exception thrown while scaling is swallowed here and the unscaled input is returned.
         */
        fun downscale(bitmap: Bitmap): Bitmap = downscaleCatching(bitmap).getOrNull() ?: bitmap

        fun downscaleCatching(bitmap: Bitmap) = runCatching {
            val width = bitmap.width
            val height = bitmap.height
            // When both sides already fit, the same instance is returned and nothing is recycled.
            if (width <= maxSizePx && height <= maxSizePx) {
                return@runCatching bitmap
            }

            val maxSize = maxSizePx.toFloat()
            // Taking the smaller ratio keeps the aspect ratio with the longer side at the limit,
            // e.g. 2000x1000 with limit 500 gives scale 0.25 and a 500x250 result.
            val scale = minOf(maxSize / width, maxSize / height)
            val targetWidth = (width * scale).toInt()
            val targetHeight = (height * scale).toInt()

            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
            // createScaledBitmap may hand back the input itself, so the source is recycled only
            // when a distinct bitmap was produced.
            if (scaledBitmap != bitmap) {
                BitmapUtils.recycleBitmap(bitmap)
            }
            scaledBitmap
        }
    }
}
