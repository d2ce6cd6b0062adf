// Stand-in for the radio API server (a server that can't be had): a small HTTP server on
// 127.0.0.1 that searches its own catalogue for every word of the query and answers in the JSON
// that the app's APIResponse models read; search reports get an empty success. Its stations are
// those of the catalogue that the app ships (assets/stations.csv), its podcasts RadioApiData's; it
// serves each station's stream at the stream's path, as half a second of silent WAV audio. It also
// lists its podcasts as the top podcasts, and each podcast's episodes (RadioApiEpisodes), whose
// media it serves as it does a stream.
package com.garlano.mytuner.standin

import android.app.ActivityThread
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class RadioApiServer {
    /** Path and body of every request, in arrival order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** While set, every request is answered with HTTP 500. */
    @Volatile
    var failing = false

    /** The app's station catalogue: id, name, city, country, artwork, stream. */
    private val stations by lazy {
        ActivityThread.currentApplication().assets.open(DaoSession.CATALOGUE).bufferedReader().readLines()
            .drop(1).filter { it.isNotBlank() }.map { it.split(',') }
    }
    private val catalogue by lazy {
        JSONArray(RADIO_API_DATA).let { podcasts ->
            JSONArray(stations.map {
                JSONObject().put("id", it[0].toLong()).put("type", "radio").put("name", it[1])
                    .put("artist_name", it[2]).put("artwork_url", it[4])
            } + (0 until podcasts.length()).map { podcasts.get(it) })
        }
    }
    private val episodes = JSONArray(RADIO_API_EPISODES)
    /** The paths of the media served: each station's stream and each episode's media. */
    private val media by lazy {
        stations.map { "/" + it[5] }.toSet() + (0 until episodes.length()).map { episodePath(episodes.getJSONObject(it)) }
    }
    private var server: HttpServer? = null

    /** Starts on a free port of 127.0.0.1. */
    fun start(): RadioApiServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests += "$path $body"
        if (!failing && path in media) return answer(exchange, 200, "audio/wav", SILENCE)
        val reply = when {
            failing -> null
            path == "/search" -> search(JSONObject(body).optString("search_terms"))
            path == "/search/report" -> JSONObject().put("error_code", 0)
            path == "/podcasts/top" -> podcastTops()
            path == "/podcast/episodes" -> episodes(JSONObject(body).optLong("podcast_id"))
            else -> JSONObject().put("error_code", 404).put("error_message", "unknown path $path")
        }
        answer(exchange, if (reply == null) 500 else 200, "application/json", (reply?.toString() ?: "server error").toByteArray())
    }

    private fun answer(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Entries whose name or artist holds every word of the terms, ignoring case. */
    private fun search(terms: String): JSONObject {
        val words = terms.lowercase().split(' ').filter { it.isNotBlank() }
        val results = JSONArray()
        for (i in 0 until catalogue.length()) {
            val entry = catalogue.getJSONObject(i)
            val text = (entry.getString("name") + " " + entry.getString("artist_name")).lowercase()
            if (words.isNotEmpty() && words.all { it in text }) results.put(entry)
        }
        return JSONObject()
            .put("error_code", 0)
            .put("error_message", "")
            .put("search_results", results)
            .put("search_uuid", UUID.randomUUID().toString())
    }

    /** The catalogue's podcasts, in its order, as the API's top podcasts. */
    private fun podcastTops(): JSONObject {
        val tops = JSONArray()
        for (i in 0 until catalogue.length()) {
            val entry = catalogue.getJSONObject(i)
            if (entry.getString("type") != "podcast") continue
            tops.put(
                JSONObject().put("podcast_id", entry.getLong("id")).put("name", entry.getString("name"))
                    .put("artist_name", entry.getString("artist_name")).put("artwork_url", entry.getString("artwork_url"))
                    .put("position", tops.length() + 1)
            )
        }
        return JSONObject().put("error_code", 0).put("tops", tops)
    }

    /** The podcast's episodes, each with the URL where this server serves its media. */
    private fun episodes(podcastId: Long): JSONObject {
        val list = JSONArray()
        for (i in 0 until episodes.length()) {
            val episode = episodes.getJSONObject(i)
            if (episode.getLong("podcast_id") != podcastId) continue
            list.put(JSONObject(episode.toString()).put("media_url", baseUrl + episodePath(episode)))
        }
        return JSONObject().put("error_code", 0).put("episodes", list)
    }

    private fun episodePath(episode: JSONObject) = "/episodes/${episode.getLong("id")}.wav"

    private companion object {
        /** Half a second of silence: 8 kHz, 8-bit, mono WAV. */
        val SILENCE: ByteArray = ByteBuffer.allocate(44 + 4000).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + 4000).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(4000).put(ByteArray(4000) { 128.toByte() }).array()
    }
}
