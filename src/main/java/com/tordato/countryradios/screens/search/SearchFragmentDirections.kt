/*
 * Builds the navigation actions that lead away from the search screen, each one as a private
 * NavDirections data class that pairs a fixed action id with a Bundle of arguments. Callers get
 * them only through the companion's factory methods, which hand back the plain NavDirections
 * interface. The arguments Bundle is built from scratch each time the property is read.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

class SearchFragmentDirections private constructor() {
    private data class ActionToSearchResultsFullFragment(
        val contentType: Int
    ) : NavDirections {
        /**
         * A new Bundle is made on every read, so a caller that changes the returned Bundle does
         * not affect later reads.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("contentType", this.contentType)
                return result
            }

        override val actionId: Int
            get() = R.id.action_to_searchResultsFullFragment
    }

    private data class ActionSearchFragmentToPodcastDetailFragment(
        val argPodcast: Podcast
    ) : NavDirections {
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check runs on the Podcast class and not on the instance, so the type alone
                // decides the branch. If Podcast implemented both interfaces, putParcelable would
                // win.
                if (Parcelable::class.java
                        .isAssignableFrom(Podcast::class.java)
                ) {
                    result.putParcelable(
                        "argPodcast",
                        this.argPodcast as Parcelable
                    )
                } else if (Serializable::class.java
                        .isAssignableFrom(Podcast::class.java)
                ) {
                    result.putSerializable(
                        "argPodcast",
                        this.argPodcast as Serializable
                    )
                } else {
                    // This is thrown when arguments is read, for example during navigation, not
                    // when actionToPodcastDetail creates the action.
                    throw UnsupportedOperationException(
                        Podcast::class.java
                            .name +
                            " must implement Parcelable or Serializable or must be an" +
                            " Enum."
                    )
                }
                return result
            }

        override val actionId: Int
            get() = R.id.action_searchFragment_to_podcastDetailFragment
    }

    companion object {
        fun actionToSearchResultsFull(contentType: Int): NavDirections =
            ActionToSearchResultsFullFragment(contentType)

        fun actionToPodcastDetail(podcast: Podcast): NavDirections =
            ActionSearchFragmentToPodcastDetailFragment(podcast)
    }
}
