/*
 * Converts APIResponse.APIPodcastEpisode to and from JSON with Moshi, field by field, using the
 * same keys as the @Json annotations. fromJson collects each known key into a local, then builds a
 * fresh episode and copies in only what was read, so absent keys keep the class defaults.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter implementation class.
 */
class APIResponse_APIPodcastEpisodeJsonAdapter(moshi: Moshi) : JsonAdapter<APIResponse.APIPodcastEpisode>() {
	/**
	 * The index of each name is the case number selectName returns in fromJson, so this order must
	 * match the when branches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("id", "rank", "title", "parsed_date", "media_url")
	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")
	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
	/**
	 * Rejects a null episode; callers that write nullable values wrap the adapter with nullSafe().
	 */
	override fun toJson(writer: JsonWriter, value_: APIResponse.APIPodcastEpisode?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("id")
		longAdapter.toJson(writer, value_.id)
		writer.name("rank")
		longAdapter.toJson(writer, value_.ranking)
		writer.name("title")
		nullableStringAdapter.toJson(writer, value_.title)
		writer.name("parsed_date")
		longAdapter.toJson(writer, value_.parsedDateSeconds)
		writer.name("media_url")
		nullableStringAdapter.toJson(writer, value_.mediaUrl)
		writer.endObject()
	}

	@Suppress("DefaultLocale")
	override fun fromJson(reader: JsonReader): APIResponse.APIPodcastEpisode {
		var id: Long? = null
		var ranking: Long? = null
		var title: String? = null
		var parsedDateSeconds: Long? = null
		var mediaUrl: String? = null
		// The flags tell an explicit null apart from a missing key, since null is a legal value
		// for both strings: {"title":null} sets title to null, while no title key leaves the
		// default.
		var title_set: Int = 0
		var mediaUrl_set: Int = 0
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					id = longAdapter.fromJson(reader)
					// A null from the Long adapter aborts parsing with an error naming the
					// property and its JSON key; the same holds for rank and parsed_date.
					if (id == null) {
						throw Util.unexpectedNull("id", "id", reader)
					}
				}
				1 -> {
					ranking = longAdapter.fromJson(reader)
					if (ranking == null) {
						throw Util.unexpectedNull("ranking", "rank", reader)
					}
				}
				2 -> {
					title = nullableStringAdapter.fromJson(reader)
					title_set = 1
				}
				3 -> {
					parsedDateSeconds = longAdapter.fromJson(reader)
					if (parsedDateSeconds == null) {
						throw Util.unexpectedNull("parsedDateSeconds", "parsed_date", reader)
					}
				}
				4 -> {
					mediaUrl = nullableStringAdapter.fromJson(reader)
					mediaUrl_set = 1
				}
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		val result: APIResponse.APIPodcastEpisode = APIResponse.APIPodcastEpisode()
		// Example: {"id":5,"extra":1} yields id 5, ranking and parsedDateSeconds 0 from the
		// defaults, and null title and mediaUrl.
		result.id = id?.toLong() ?: result.id
		result.ranking = ranking?.toLong() ?: result.ranking
		if (title_set != 0) {
			result.title = title
		}
		result.parsedDateSeconds = parsedDateSeconds?.toLong() ?: result.parsedDateSeconds
		if (mediaUrl_set != 0) {
			result.mediaUrl = mediaUrl
		}
		return result
	}

	override fun toString(): String {
		return StringBuilder(51).apply {
			append("GeneratedJsonAdapter(")
			append("APIResponse.APIPodcastEpisode")
			append(')')
		}.toString()
	}
}
