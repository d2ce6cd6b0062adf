package com.garlano.ituner.usecases.playables.suggestions

/** When the suggestions notification follows the app going to the background; a negative delay turns it off. */
data class SuggestionsConfig(val delaySeconds: Int) {
    companion object {
        /** One day after the app goes to the background. */
        val current = SuggestionsConfig(24 * 60 * 60)
    }
}
