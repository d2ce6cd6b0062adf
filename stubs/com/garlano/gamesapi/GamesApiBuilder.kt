// Stand-in for the games API client builder (outside service, not served): the repository it builds
// records clicks locally.
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository

class GamesApiBuilder(private val app: Application, private val appId: String, private val userToken: String, private val debug: Boolean) {
    fun build(): GamesRepository = GamesRepository()
}
