/*
 * Builds the NavDirections for the main graph's global actions. Favourites carries no arguments,
 * while settings puts its scrollTo value into a Bundle under the key scrollTo.
 */
package com.tordato.countryradios

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** The main graph's global actions. */
class MainNavDirections private constructor() {
    private data class ActionToSettings(val scrollTo: Int) : NavDirections {
        override val actionId: Int get() = R.id.action_to_settings
        override val arguments: Bundle get() = Bundle().apply { putInt("scrollTo", scrollTo) }
    }

    companion object {
        fun actionToFavorites(): NavDirections = ActionOnlyNavDirections(R.id.action_to_favorites)

        /**
         * JvmOverloads gives Java callers a form with no arguments, which passes 0.
         */
        @JvmOverloads
        fun actionToSettings(scrollTo: Int = 0): NavDirections = ActionToSettings(scrollTo)
    }
}
