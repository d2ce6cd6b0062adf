package sdk.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * JSON for the stored samples, records and the cached remote config.
 */
object JsonUtils {
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @JvmStatic
    fun toJson(value: Any): String = moshi.adapter(value.javaClass).toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T? = moshi.adapter(type).fromJson(json)
}
