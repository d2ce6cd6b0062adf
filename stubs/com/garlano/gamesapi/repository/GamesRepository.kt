// Stand-in for the games API repository (outside service, not served): counts the clicks it is told of.
package com.garlano.gamesapi.repository

class GamesRepository {
    var clicks = 0
        private set

    fun onFavoritesClicked() {
        clicks++
    }

    fun onSettingsClicked() {
        clicks++
    }
}
