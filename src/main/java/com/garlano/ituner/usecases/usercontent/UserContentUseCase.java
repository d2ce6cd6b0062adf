/*
 * Saves, checks and toggles favourite media items through the content repository, resolving each
 * item first. Playable records and podcasts pass through unchanged. A playlist is replaced by the
 * podcast fetched with its id, and any other type resolves to null and is ignored. setSaved and
 * toggleSaved log an analytics event when an item becomes saved.
 */
package com.garlano.ituner.usecases.usercontent;

import com.garlano.ituner.managers.analytics.AnalyticsTracker;
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent;
import com.garlano.ituner.repositories.ContentRepository;
import com.garlano.ituner.repositories.PodcastRepository;
import com.garlano.mytuner.dataprovider.db.objects.MediaItem;
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord;
import com.garlano.mytuner.dataprovider.db.objects.Playlist;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;

public final class UserContentUseCase {
    public final ContentRepository contentRepository;
    public final PodcastRepository podcastRepository;
    public final AnalyticsTracker analytics;

    public UserContentUseCase(ContentRepository contentRepository, PodcastRepository podcastRepository, AnalyticsTracker analytics) {
        this.contentRepository = contentRepository;
        this.podcastRepository = podcastRepository;
        this.analytics = analytics;
    }

    public final MediaItem resolveItem(MediaItem mediaItem) {
        MediaItem resolved;
        if (mediaItem instanceof PlayableRecord) {
            resolved = mediaItem;
        } else if (mediaItem instanceof Podcast) {
            resolved = mediaItem;
        } else if (mediaItem instanceof Playlist) {
            // The playlist's id is used as the podcast id for the lookup.
            resolved = podcastRepository.getPodcast(((Playlist) mediaItem).getId());
        } else {
            resolved = null;
        }
        return resolved;
    }

    public final void addItem(MediaItem mediaItem) {
        MediaItem resolved = this.resolveItem(mediaItem);
        if (resolved != null) {
            // Unlike setSaved and toggleSaved, adding through this path logs no analytics event.
            contentRepository.save(resolved);
        }
    }

    public final boolean isSaved(MediaItem mediaItem) {
        MediaItem resolved = this.resolveItem(mediaItem);
        boolean saved = true;
        if (resolved != null) {
            saved = contentRepository.isSaved(resolved);
        } else {
            // Items that cannot be resolved always report as not saved.
            saved = false;
        }
        return saved;
    }

    public final void setSaved(MediaItem mediaItem, boolean save) {
        MediaItem resolved = this.resolveItem(mediaItem);
        if (resolved != null) {
            contentRepository.setSaved(resolved, save);
            // Only saving logs the event; unsaving logs nothing.
            if (save) {
                analytics.logEvent(AnalyticsEvent.AddedToFavorites.INSTANCE);
            }
        }
    }

    public final boolean toggleSaved(MediaItem mediaItem) {
        boolean isSaved = false;
        MediaItem resolved = this.resolveItem(mediaItem);
        if (resolved != null) {
            boolean result = contentRepository.toggleSaved(resolved);
            // The repository's result is taken as the new saved state. The event is logged only
            // when the item ends up saved, and unresolvable items return false.
            if (result) {
                analytics.logEvent(AnalyticsEvent.AddedToFavorites.INSTANCE);
            }
            isSaved = result;
        }
        return isSaved;
    }
}
