package com.tordato.countryradios.screens.podcasts

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.db.objects.Location
import com.garlano.mytuner.dataprovider.db.objects.MediaItem
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.ListingTabFragment

/**
 * A podcast's screen: the podcast of its argument (name, artist and artwork, with its heart) over
 * its episodes from the radio API. A tap on an episode plays it through the playback service.
 */
class PodcastDetailFragment : ListingTabFragment() {
    /** An episode as a row and a playable item: its title, under it the podcast's name. */
    class Episode(id: Long, title: String, imageURL: String?, private val podcastName: String, val mediaUrl: String?) :
        MediaItem("episode:$id", title, imageURL) {
        override fun getSubTitle(location: Location?): String = podcastName
    }

    private val podcast: Podcast
        get() = requireArguments().getSerializable(ARG_PODCAST) as Podcast

    override fun title(): CharSequence = podcast.title

    override fun emptyText(): CharSequence = getString(R.string.podcast_no_episodes)

    override fun loadItems(): List<MediaItem> {
        val podcast = podcast
        return listOf(podcast) + ApiClient.podcastEpisodes(podcast.objectId).map {
            Episode(it.id, it.title.orEmpty(), podcast.imageURL, podcast.title, it.mediaUrl)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.visibility = View.VISIBLE
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
    }

    override fun onItemClick(item: Any) {
        if (item !is Episode || item.mediaUrl.isNullOrEmpty()) return
        MediaControllerCompat.getMediaController(requireActivity())?.transportControls
            ?.playFromUri(Uri.parse(item.mediaUrl), bundleOf(MediaService2.EXTRA_ITEM to item))
    }

    companion object {
        /** The argument that names the podcast, as the search screens' directions put it. */
        const val ARG_PODCAST = "argPodcast"
    }
}
