/*
 * Stateless helpers grouped in a singleton and exposed to Java as static methods. They cover value
 * conversion, collection and map copying, Base64 and MD5, pixel scaling, JSON conversion and
 * Android system-service lookups. Several methods build on each other: the replace methods clear
 * and then delegate to the IfNonNull variants, the Base64 string variants funnel into
 * base64DecodeBytes, dpToPx goes through dimensionToPixels, and getLastKnownLocation uses
 * hasPermission and getLocationManager. The service getters, decoders, md5 and hasPermission catch
 * failures and return null or false instead of throwing. The only fields are six converters,
 * created once with the object and shared by every caller.
 */
package io.bidmachine.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import io.bidmachine.util.conversion.BooleanConverter
import io.bidmachine.util.conversion.DoubleConverter
import io.bidmachine.util.conversion.FloatConverter
import io.bidmachine.util.conversion.IntegerConverter
import io.bidmachine.util.conversion.LongConverter
import io.bidmachine.util.conversion.StringConverter
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.io.Flushable
import java.io.InputStream
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.roundToInt

object CommonUtils {

    /**
     * Each as* method passes value and default unchanged to its matching converter field below, so
     * the converter alone decides the result.
     */
    @JvmStatic
    fun asString(value: Any?, default: String? = null): String? = stringConverter.convert(value, default)

    @JvmStatic
    fun asBoolean(value: Any?, default: Boolean? = null): Boolean? = booleanConverter.convert(value, default)

    @JvmStatic
    fun asInteger(value: Any?, default: Int? = null): Int? = integerConverter.convert(value, default)

    @JvmStatic
    fun asLong(value: Any?, default: Long? = null): Long? = longConverter.convert(value, default)

    @JvmStatic
    fun asFloat(value: Any?, default: Float? = null): Float? = floatConverter.convert(value, default)

    @JvmStatic
    fun asDouble(value: Any?, default: Double? = null): Double? = doubleConverter.convert(value, default)

    /**
     * Only the empty string maps to null, so whitespace such as " " is returned as is.
     */
    @JvmStatic
    fun nullIfEmpty(value: String?): String? = value?.takeIf { it.isNotEmpty() }

    /**
     * Returns the ratio value/totalValue rounded to two decimals, not a value scaled to 100: 1
     * over 3 gives 33.33, which rounds to 33 and becomes 0.33. A zero value over a zero total
     * yields NaN, and roundToInt rejects NaN with an exception.
     */
    @JvmStatic
    fun percentOf(
        value: Number,
        totalValue: Float
    ): Float = (value.toFloat() / totalValue * 100).roundToInt() / 100f

    @JvmStatic
    fun multiplyBy(
        value: Number,
        totalValue: Float
    ): Float = value.toFloat() * totalValue / 1f

    /**
     * Returns the number of bytes copied. The file is overwritten, not appended to, and the input
     * stream is closed even when opening the file fails.
     */
    @JvmStatic
    fun copyStreamToFile(inputStream: InputStream, file: File): Long = inputStream.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    }

    @JvmStatic
    fun addAllIfNonNull(
        mutableCollection: MutableCollection<Any?>,
        collection: Collection<*>?
    ) {
        collection?.let { mutableCollection.addAll(it) }
    }

    @JvmStatic
    fun replaceCollection(
        mutableCollection: MutableCollection<Any?>,
        collection: Collection<*>?
    ) {
        // Clearing comes first, so a null source leaves the target empty. Passing the same
        // collection as both arguments also leaves it empty.
        mutableCollection.clear()
        addAllIfNonNull(mutableCollection, collection)
    }

    @JvmStatic
    fun replaceMap(
        mutableMap: MutableMap<Any?, Any?>,
        map: Map<*, *>?
    ) {
        // Clears before copying, so a null map leaves the target empty.
        mutableMap.clear()
        putAllIfNonNull(mutableMap, map)
    }

    @JvmStatic
    fun putAllIfNonNull(
        mutableMap: MutableMap<Any?, Any?>,
        map: Map<*, *>?
    ) {
        map?.let { mutableMap.putAll(it) }
    }

    @JvmStatic
    fun putAllIfNotEmpty(
        mutableMap: MutableMap<Any?, Any?>,
        map: Map<*, *>?
    ) {
        if (map != null && map.isNotEmpty()) {
            mutableMap.putAll(map)
        }
    }

    /**
     * Prints the hash as unsigned hex without padding: a hashCode of -1 gives "ffffffff", and 255
     * gives "ff".
     */
    @JvmStatic
    fun hashHex(value: Any): String = Integer.toHexString(value.hashCode())

    @JvmStatic
    fun isHttpUrl(url: String): Boolean = url.startsWith("http://") || url.startsWith("https://")

    /**
     * Decoded bytes become a String in the platform default charset, and any decoding failure
     * yields null through base64DecodeBytes.
     */
    @JvmStatic
    fun base64DecodeBytesToString(
        src: ByteArray,
        flags: Int
    ): String? = base64DecodeBytes(src, flags)?.let(::String)

    @JvmStatic
    fun base64DecodeToString(
        src: String,
        flags: Int
    ): String? = base64DecodeBytesToString(src.toByteArray(), flags)

    @JvmStatic
    fun base64DecodeToBytes(
        src: String,
        flags: Int = Base64.NO_WRAP
    ): ByteArray? = base64DecodeBytes(src.toByteArray(), flags)

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and runCatching turns that
     * or any other exception into null.
     */
    @JvmStatic
    fun base64DecodeBytes(
        src: ByteArray,
        flags: Int = Base64.NO_WRAP
    ): ByteArray? = runCatching { Base64.decode(src, flags) }.getOrNull()

    @JvmStatic
    fun findByKeyContaining(items: Array<out KeyedItem?>, target: String?): KeyedItem? {
        // A null or empty target returns null instead of matching every key.
        if (target.isNullOrEmpty()) {
            return null
        }

        // Both sides are lowercased with the default locale, making this a case-insensitive
        // substring test: "Ban" finds the key "top_banner". The first match in array order wins,
        // and null items or null keys never match.
        val query = target.lowercase(Locale.getDefault())

        return items.firstOrNull { item ->
            val value = item?.key?.lowercase(Locale.getDefault())
            value?.contains(query) == true
        }
    }

    @JvmStatic
    fun dimensionToPixels(
        context: Context,
        unit: Int,
        value: Float
    ): Int {
        // Zero returns early without reading the display metrics.
        if (value == 0f) {
            return 0
        }
        // toInt truncates toward zero, so 1.9 px becomes 1.
        return TypedValue.applyDimension(
            unit,
            value,
            context.getSystemDisplayMetrics()
        ).toInt()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        dimensionToPixels(context, TypedValue.COMPLEX_UNIT_DIP, dp)

    @JvmStatic
    fun scaleRect(
        dest: Rect,
        src: Rect,
        density: Float
    ) {
        // All four scaled values are computed before set runs, so dest and src may be the same
        // Rect.
        dest.set(
            scaleByDensity(density, src.left),
            scaleByDensity(density, src.top),
            scaleByDensity(density, src.right),
            scaleByDensity(density, src.bottom)
        )
    }

    @JvmStatic
    fun scaleToDensity(context: Context, pixels: Int): Int =
        scaleByDensity(context.getDensity(), pixels)

    @JvmStatic
    fun md5(data: ByteArray): ByteArray? = runCatching {
        // A missing MD5 provider or any other failure gives null. Otherwise the digest is 16
        // bytes.
        MessageDigest.getInstance("MD5").apply { update(data) }.digest()
    }.getOrNull()

    @JvmStatic
    fun findActivity(context: ContextWrapper, recursionLimit: Int = 0): Activity? {
        // Gives up after 10 nested wrappers
        if (recursionLimit >= 10) {
            return null
        }
        // The wrapper passed in is returned if it is an Activity, else its base context is inspected.
        if (context is Activity) {
            return context
        }
        // A base context that is neither an Activity nor a ContextWrapper ends the search with
        // null.
        val baseContext = context.baseContext
        if (baseContext is Activity) {
            return baseContext
        } else if (baseContext is ContextWrapper) {
            return findActivity(baseContext, recursionLimit + 1)
        }
        return null
    }

    /**
     * mapNotNull drops elements whose converted value is null. The list can therefore be shorter
     * than the array, with later items shifted to lower indices.
     */
    @JvmStatic
    fun toList(jsonArray: JSONArray): List<Any?> = (0 until jsonArray.length()).mapNotNull { index ->
        jsonArray.opt(index).fromJsonValue()
    }

    /**
     * Entries whose converted value is null are removed after the map is built.
     */
    @JvmStatic
    fun toMap(jsonObject: JSONObject): Map<String, Any?> = jsonObject.keys().asSequence().associateWith { key ->
        jsonObject.opt(key).fromJsonValue()
    }.filterValues { it != null }

    @JvmStatic
    fun toJsonArray(list: List<Any?>): JSONArray = JSONArray().apply {
        // Values that convert to null are skipped, so positions in the list are not kept in the
        // array.
        list.forEach { value ->
            value
                .toJsonValue()
                ?.let { put(it) }
        }
    }

    @JvmStatic
    fun toJsonObject(map: Map<*, Any?>): JSONObject = JSONObject().apply {
        map.forEach { (rawKey, rawValue) ->
            val key = rawKey?.toString()
            val value = rawValue

            // Null or empty keys and null values are skipped instead of being written as JSON
            // null.
            if (key.isNullOrEmpty() || value == null) {
                return@forEach
            }
            value.toJsonValue()?.let { preparedValue ->
                put(key, preparedValue)
            }
        }
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // Any exception from close is swallowed, and a null argument does nothing.
        runCatching { closeable?.close() }
    }

    @JvmStatic
    fun flushQuietly(flushable: Flushable?) {
        runCatching { flushable?.flush() }
    }

    @JvmStatic
    fun registerReceiverCompat(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ): Intent? {
        // From TIRAMISU on, the export flag is passed explicitly and the receiver is always
        // registered as exported; older releases use the two-argument overload. The returned
        // Intent is the matching sticky broadcast, if there is one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    @JvmStatic
    fun getClipboardManager(context: Context): ClipboardManager? = runCatching {
        // Gives null when the service is absent, is not a ClipboardManager, or the lookup throws.
        // The other service getters below follow the same pattern.
        context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    }.getOrNull()

    @JvmStatic
    fun getColor(
        context: Context,
        @ColorRes colorRes: Int
    ): Int = context.getColor(colorRes)

    @JvmStatic
    fun getDownloadManager(context: Context): DownloadManager? = runCatching {
        context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
    }.getOrNull()

    @JvmStatic
    fun getInputMethodManager(context: Context): InputMethodManager? = runCatching {
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }.getOrNull()

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(context: Context): Location? {
        return try {
            // Coarse location is the only permission checked before any lookup.
            if (!hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                return null
            }
            val locationManager = getLocationManager(context) ?: return null
            // Before UPSIDE_DOWN_CAKE, getBestProvider runs with empty Criteria and false, so a
            // disabled provider may be chosen. From that release on, the provider named "fused" is
            // used. A null provider ends the lookup with null.
            val targetProvider = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                locationManager.getBestProvider(Criteria(), false)
            } else {
                "fused"
            } ?: return null

            locationManager.getLastKnownLocation(targetProvider)
                ?: run getLocationInternal@{
                    // When the chosen provider has no cached fix, every other provider is tried in
                    // list order and the first non-null location is returned.
                    val possibleProviders = locationManager.allProviders
                    if (possibleProviders.size <= 1) { // no other providers to try
                        return@getLocationInternal null
                    }
                    // try with other providers
                    possibleProviders.forEach { possibleProvider ->
                        if (possibleProvider != null && possibleProvider != targetProvider) {
                            locationManager.getLastKnownLocation(possibleProvider)?.also {
                                return@getLocationInternal it
                            }
                        }
                    }
                    return@getLocationInternal null
                }
        } catch (e: Exception) {
            // Any exception during the lookup, such as a SecurityException, gives null.
            null
        }
    }

    @JvmStatic
    fun getLocationManager(context: Context): LocationManager? = runCatching {
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    }.getOrNull()

    @JvmStatic
    fun getTelephonyManager(context: Context): TelephonyManager? = runCatching {
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }.getOrNull()

    @JvmStatic
    fun hasPermission(context: Context, permission: String?): Boolean {
        // A null or empty name counts as not granted.
        if (permission.isNullOrEmpty()) {
            return false
        }
        // The check runs against this process's pid and uid, and an exception from checkPermission
        // counts as not granted.
        return runCatching {
            context
                .checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
        }
            .getOrNull() == true
    }

    /**
     * Created once when the object initializes and shared by every as* call.
     */
    val stringConverter = StringConverter()
    val booleanConverter = BooleanConverter()
    val integerConverter = IntegerConverter()
    val longConverter = LongConverter()
    val floatConverter = FloatConverter()
    val doubleConverter = DoubleConverter()

}
