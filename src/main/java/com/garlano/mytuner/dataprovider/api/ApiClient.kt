package com.garlano.mytuner.dataprovider.api

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import timber.log.Timber

/**
 * The radio API's client: searches stations and podcasts, reports searches, and lists the top
 * podcasts and a podcast's episodes. Every request goes to [baseUrl], a setting that the app's
 * start and the tests point at a server.
 */
object ApiClient {
    /** The radio API's base URL; while it is empty or not an http URL every request fails. */
    @JvmStatic
    var baseUrl: String = ""

    private const val TYPE_RADIO = "radio"
    private const val TYPE_PODCAST = "podcast"

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val http = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** The best match of a search: its name, its artist and its artwork URL. */
    class SearchResultResponse(val title: String, val subtitle: String, val url: String)

    /** The first result of the search; null when nothing matches or the request fails. */
    fun searchRemote(query: String, appId: String, country: String, lang: String, source: String?): SearchResultResponse? {
        val first = try {
            search(query, appId, country, lang, source).searchResults?.firstOrNull()
        } catch (e: IOException) {
            Timber.w(e, "search failed")
            null
        } ?: return null
        return SearchResultResponse(first.name, first.artistName, first.artworkUrl)
    }

    /**
     * Every result of the search as the app's items. A station already in the content database
     * is taken from there (with its stream); one that is not yet is added to it. Podcasts are built
     * from the reply. A failed request throws IOException.
     */
    fun searchLocal(
        daoSession: DaoSession, query: String, appId: String, country: String, lang: String, source: String?,
    ): List<MediaItem> = search(query, appId, country, lang, source).searchResults.orEmpty().mapNotNull { result ->
        when (result.type) {
            TYPE_RADIO -> storeStation(daoSession, result, country)
            TYPE_PODCAST -> Podcast(result.id, result.name, result.artworkUrl, result.artistName)
            else -> null
        }
    }

    /**
     * The URL of a stream or other media that the API serves: a path is taken under [baseUrl], a
     * full URL stays as it is. Null while there is no base URL.
     */
    @JvmStatic
    fun mediaUrl(path: String?): String? =
        path?.let { "${baseUrl.trimEnd('/')}/".toHttpUrlOrNull()?.resolve(it)?.toString() }

    /** Tells the API how a search went; a failed report is only logged. */
    fun reportSearch(appId: String, query: String, resultCount: Int, apiType: String, durationMs: Long) {
        val body = JSONObject()
            .put("app_codename", appId)
            .put("search_terms", query)
            .put("result_count", resultCount)
            .put("search_type", apiType)
            .put("duration_ms", durationMs)
        try {
            post("search/report", null, body.toString())
        } catch (e: IOException) {
            Timber.w(e, "search report failed")
        }
    }

    /** The country's top podcasts, in the API's order. A failed request throws IOException. */
    fun podcastTops(appId: String, country: String): List<Podcast> {
        val body = JSONObject().put("app_codename", appId).put("country_code", country)
        return parse(post("podcasts/top", null, body.toString()), APIResponse.PodcastTops::class.java).podcasts.orEmpty()
            .map { Podcast(it.id, it.name, it.artworkUrl, it.artistName) }
    }

    /** The podcast's episodes, each with its media URL. A failed request throws IOException. */
    fun podcastEpisodes(podcastId: Long): List<APIResponse.APIPodcastEpisode> {
        val body = JSONObject().put("podcast_id", podcastId)
        return parse(post("podcast/episodes", null, body.toString()), APIResponse.PodcastEpisodes::class.java).episodes.orEmpty()
    }

    private fun search(query: String, appId: String, country: String, lang: String, source: String?): APIResponse.Search {
        val body = APIBody.SearchBody(appId, query, country, lang, deviceToken = "", userToken = "")
        return parse(post("search", source, moshi.adapter(APIBody.SearchBody::class.java).toJson(body)), APIResponse.Search::class.java)
    }

    /** The reply as the model; an empty reply or an API error code throws IOException. */
    private fun <T : APIResponse.BaseResponse> parse(reply: String, type: Class<T>): T {
        val response = moshi.adapter(type).fromJson(reply) ?: throw IOException("empty reply")
        if (response.errorCode != 0) throw IOException("error ${response.errorCode}: ${response.errorMessage}")
        return response
    }

    /** POSTs the JSON body to the path under the base URL and returns the reply's text. */
    private fun post(path: String, source: String?, json: String): String {
        val url = "${baseUrl.trimEnd('/')}/$path".toHttpUrlOrNull()?.newBuilder()
            ?.apply { if (source != null) addQueryParameter("source", source) }?.build()
            ?: throw IOException("no radio API base URL")
        val request = Request.Builder().url(url).post(json.toRequestBody(jsonType)).build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            return response.body?.string().orEmpty()
        }
    }

    private fun storeStation(daoSession: DaoSession, result: APIResponse.SearchResult, country: String): PlayableRecord {
        daoSession.database.execSQL(
            "INSERT OR IGNORE INTO playable (id, title, subtitle, image_url, country) VALUES (?, ?, ?, ?, ?)",
            arrayOf<Any>(result.id, result.name, result.artistName, result.artworkUrl, country)
        )
        return PlayableRecord.findById(daoSession, result.id)
            ?: PlayableRecord(result.id, result.name, result.artistName, result.artworkUrl, null, country)
    }
}
