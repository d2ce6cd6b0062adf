package io.bidmachine.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.math.roundToInt

/** An item found by its key (see CommonUtils.findByKeyContaining). */
interface KeyedItem {
    val key: String?
}

/** Told whether a store page was opened. */
fun interface LaunchCallback {
    fun onResult(launched: Boolean)
}

/** The display metrics of the context's resources. */
fun Context.getSystemDisplayMetrics(): DisplayMetrics = resources.displayMetrics

fun Context.getDensity(): Float = getSystemDisplayMetrics().density

/** Density-independent pixels to pixels, rounded. */
fun scaleByDensity(density: Float, pixels: Int): Int = (pixels * density).roundToInt()

/** JSON containers become Map and List; JSONObject.NULL becomes null. */
fun Any?.fromJsonValue(): Any? = when (this) {
    null, JSONObject.NULL -> null
    is JSONObject -> CommonUtils.toMap(this)
    is JSONArray -> CommonUtils.toList(this)
    else -> this
}

/** Map and collections become JSON containers; other values that JSON can't hold give null. */
fun Any?.toJsonValue(): Any? = when (this) {
    null -> null
    is JSONObject, is JSONArray, is String, is Number, is Boolean -> this
    is Map<*, *> -> CommonUtils.toJsonObject(this)
    is Collection<*> -> CommonUtils.toJsonArray(this.toList())
    else -> null
}

fun Uri.asIntent(): Intent = Intent(Intent.ACTION_VIEW, this)

/**
 * Opens the package's store page: in the Play Store app when one resolves the market link,
 * otherwise as a web page. The callback hears whether an activity was started.
 */
fun Context.launchStore(packageName: String?, callback: LaunchCallback?): Boolean {
    val launched = !packageName.isNullOrEmpty() && runCatching {
        val marketIntent = MarketIntents.createIntentFromString("market://details?id=$packageName")
        val component = MarketIntents.findPlayStoreComponent(packageManager.queryIntentActivities(marketIntent, 0))
        val intent = if (component != null) {
            marketIntent.setComponent(component)
        } else {
            MarketIntents.createIntentFromString("https://play.google.com/store/apps/details?id=$packageName")
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
    callback?.onResult(launched)
    return launched
}

/** Returns once the view has been laid out (at once if it already is). */
suspend fun View.awaitLayout() {
    if (isLaidOut && !isLayoutRequested) return
    suspendCancellableCoroutine { continuation ->
        val listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                continuation.resume(Unit)
            }
        }
        addOnLayoutChangeListener(listener)
        continuation.invokeOnCancellation { removeOnLayoutChangeListener(listener) }
    }
}
