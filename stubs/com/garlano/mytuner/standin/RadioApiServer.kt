// Stand-in for the radio API server (a server that can't be had): a small HTTP server on
// 127.0.0.1 that searches its own catalogue (RadioApiData) for every word of the query and
// answers in the JSON that the app's APIResponse models read; search reports get an empty success.
// It also lists the catalogue's podcasts as the top podcasts, and each podcast's episodes (RadioApiEpisodes).
package com.garlano.mytuner.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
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

    private val catalogue = JSONArray(RADIO_API_DATA)
    private val episodes = JSONArray(RADIO_API_EPISODES)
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
        val reply = when {
            failing -> null
            path == "/search" -> search(JSONObject(body).optString("search_terms"))
            path == "/search/report" -> JSONObject().put("error_code", 0)
            path == "/podcasts/top" -> podcastTops()
            path == "/podcast/episodes" -> episodes(JSONObject(body).optLong("podcast_id"))
            else -> JSONObject().put("error_code", 404).put("error_message", "unknown path $path")
        }
        val bytes = (reply?.toString() ?: "server error").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (reply == null) 500 else 200, bytes.size.toLong())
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
            list.put(JSONObject(episode.toString()).put("media_url", "$baseUrl/episodes/${episode.getLong("id")}.mp3"))
        }
        return JSONObject().put("error_code", 0).put("episodes", list)
    }
}
