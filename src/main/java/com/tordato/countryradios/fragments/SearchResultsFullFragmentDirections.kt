/*
 * Describes the navigation action from the full search results screen to the podcast detail
 * screen, carrying one Podcast. The companion factory wraps the podcast in an action object, which
 * turns it into a Bundle argument on request and compares equal by podcast alone.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import java.io.Serializable

abstract class SearchResultsFullFragmentDirections private constructor() {
    companion object {
        fun actionToPodcastDetailFragment(argPodcast: Podcast): NavDirections = ActionToPodcastDetailFragment(argPodcast)
    }

    class ActionToPodcastDetailFragment constructor(val podcast: Podcast) : NavDirections {
        override val actionId: Int = R.id.action_searchResultsFullFragment_to_podcastDetailFragment

        /**
         * The type check runs each time the Bundle is built. A Parcelable Podcast is stored under
         * "argPodcast" with putParcelable, otherwise a Serializable one with putSerializable, and
         * any other type throws UnsupportedOperationException. The receiving screen must read that
         * same key.
         */
        @Suppress("CAST_NEVER_SUCCEEDS") override val arguments: Bundle
            get() {
                val result: Bundle = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", this.podcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", this.podcast as Serializable)
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

        /**
         * Equality and the hash both depend only on the podcast, so two actions carrying equal
         * podcasts count as the same direction.
         */
        override fun hashCode(): Int {
            return this.podcast.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other is ActionToPodcastDetailFragment) {
                val that: SearchResultsFullFragmentDirections.ActionToPodcastDetailFragment = other
                return this.podcast == that.podcast
            } else {
                return false
            }
        }

        override fun toString(): String = "ActionSearchResultsFullFragmentToPodcastDetailFragment(" +
                "argPodcast=" + this.podcast + ")"
    }
}
