/*
 * Converts APIBody.HomeBody to and from JSON with Moshi. fromJson reads the object's fields in any
 * order into nullable locals and skips unknown keys. It fails as soon as a field holds an explicit
 * null, and once the object closes it fails if any of the six keys never appeared. toJson always
 * writes all six keys in a fixed order. A single String adapter, taken from the Moshi instance at
 * construction, handles every field in both directions.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class APIBody_HomeBodyJsonAdapter(moshi: Moshi) : JsonAdapter<APIBody.HomeBody>() {

    /**
     * selectName returns positions in this list, from 0 for app_codename to 5 for top_type, and
     * the when branches in fromJson rely on that order, so any reordering here must be matched
     * there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_codename",
        "country_code",
        "locale",
        "user_token",
        "device_token",
        "top_type"
    )
    /**
     * The adapter is fetched once per instance and shared by all six String fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "appCodename")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): APIBody.HomeBody? {
        // Each local starts as null, so a null after the loop means the key never appeared,
        // because an explicit JSON null throws inside the loop.
        var appCodename: String? = null
        var countryCode: String? = null
        var locale: String? = null
        var userToken: String? = null
        var deviceToken: String? = null
        var topType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The result is an index into options, or -1 for a key not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key both the name and its value are consumed, so extra fields
                    // are ignored instead of failing the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If a key repeats, the later value overwrites the earlier one.
                    appCodename = this.stringAdapter.fromJson(reader)
                    // Input such as {"app_codename": null} fails here with an error naming both
                    // the property and the JSON key.
                    if (appCodename == null) {
                        throw Util.unexpectedNull("appCodename", "app_codename", reader)
                    }
                }
                1 -> {
                    countryCode = this.stringAdapter.fromJson(reader)
                    if (countryCode == null) {
                        throw Util.unexpectedNull("countryCode", "country_code", reader)
                    }
                }
                2 -> {
                    locale = this.stringAdapter.fromJson(reader)
                    if (locale == null) {
                        throw Util.unexpectedNull("locale", "locale", reader)
                    }
                }
                3 -> {
                    userToken = this.stringAdapter.fromJson(reader)
                    if (userToken == null) {
                        throw Util.unexpectedNull("userToken", "user_token", reader)
                    }
                }
                4 -> {
                    deviceToken = this.stringAdapter.fromJson(reader)
                    if (deviceToken == null) {
                        throw Util.unexpectedNull("deviceToken", "device_token", reader)
                    }
                }
                5 -> {
                    topType = this.stringAdapter.fromJson(reader)
                    if (topType == null) {
                        throw Util.unexpectedNull("topType", "top_type", reader)
                    }
                }
            }
        }
        // endObject is called only after the loop has consumed every name, because the reader must
        // be at the closing brace.
        reader.endObject()
        // The checks run in declaration order and throw on the first gap, so an object holding
        // only app_codename is reported as missing countryCode.
        if (appCodename == null) {
            throw Util.missingProperty("appCodename", "app_codename", reader)
        }
        if (countryCode == null) {
            throw Util.missingProperty("countryCode", "country_code", reader)
        }
        if (locale == null) {
            throw Util.missingProperty("locale", "locale", reader)
        }
        if (userToken == null) {
            throw Util.missingProperty("userToken", "user_token", reader)
        }
        if (deviceToken == null) {
            throw Util.missingProperty("deviceToken", "device_token", reader)
        }
        // Past the earlier checks every local is non-null, which lets the constructor take them as
        // String. The topType check is folded into this return.
        if (topType != null) {
            return APIBody.HomeBody(
                appCodename,
                countryCode,
                locale,
                userToken,
                deviceToken,
                topType
            )
        } else {
            throw Util.missingProperty("topType", "top_type", reader)
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: APIBody.HomeBody?) {
        // A null value is rejected outright; wrapping the adapter with nullSafe() lets null be
        // written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("app_codename")
        stringAdapter.toJson(writer, value.appCodename)
        writer.name("country_code")
        stringAdapter.toJson(writer, value.countryCode)
        writer.name("locale")
        stringAdapter.toJson(writer, value.locale)
        writer.name("user_token")
        stringAdapter.toJson(writer, value.userToken)
        writer.name("device_token")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("top_type")
        stringAdapter.toJson(writer, value.topType)
        writer.endObject()
    }

    /**
     * The capacity 38 matches the result exactly: 21 characters for "GeneratedJsonAdapter(", 16
     * for "APIBody.HomeBody" and 1 for ")".
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("APIBody.HomeBody").append(')')
    }
}
