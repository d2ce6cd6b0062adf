/*
 * Checks use-case rules against the app database on Robolectric. Saving a playlist stores its
 * podcast and logs only the save, and an item that resolves to no content is never saved. The
 * current playable falls back from the saved id to the configured country's station to the most
 * recently played one. Analytics go to a proxy tracker that records each logged event in order, so
 * a test can compare the whole event list.
 */
package com.garlano.ituner.usecases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garlano.ituner.AppServices;
import com.garlano.ituner.managers.analytics.AnalyticsTracker;
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent;
import com.garlano.ituner.preference.AppPreferences;
import com.garlano.ituner.repositories.ContentRepository;
import com.garlano.ituner.repositories.PodcastRepository;
import com.garlano.ituner.usecases.playables.CurrentPlayableUseCase;
import com.garlano.ituner.usecases.usercontent.UserContentUseCase;
import com.garlano.itunerlib.StringResources;
import com.garlano.mytuner.dataprovider.db.objects.MediaItem;
import com.garlano.mytuner.dataprovider.db.objects.Playlist;
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
    private final List<Object> logged = new ArrayList<>();
    /**
     * A dynamic proxy takes the tracker interface's place: only logEvent calls are recorded, by
     * their first argument, and every other call returns null.
     */
    private final AnalyticsTracker tracker = (AnalyticsTracker) Proxy.newProxyInstance(
            AnalyticsTracker.class.getClassLoader(), new Class<?>[] {AnalyticsTracker.class},
            (proxy, method, args) -> {
                if (method.getName().equals("logEvent")) logged.add(args[0]);
                return null;
            });

    private static SQLiteDatabase db() {
        // The raw SQLite database behind the app's database object, used to seed the rows a test
        // needs.
        return AppServices.Companion.getInstance().getDatabase().getDatabase();
    }

    @Test
    public void aPlaylistIsSavedAsItsPodcastAndOnlySavingIsLogged() {
        // The podcast row must exist with the playlist's id 5 for the playlist to resolve to it.
        db().execSQL("INSERT INTO podcast (id, title) VALUES (?, ?)", new Object[] {5, "Historias"});
        UserContentUseCase useCase = new UserContentUseCase(new ContentRepository(), PodcastRepository.INSTANCE, tracker);
        Playlist episodes = new Playlist(5, "Historias", null);

        // toggleSaved returns the new state: true on the first call, false on the second.
        assertTrue(useCase.toggleSaved(episodes));
        assertTrue(new ContentRepository().isSaved(PodcastRepository.INSTANCE.getPodcast(5)));
        assertFalse(useCase.toggleSaved(episodes));
        assertFalse(useCase.isSaved(episodes));
        // Only the first toggle, the save, logged an event; the unsave logged none.
        assertEquals(List.of(AnalyticsEvent.AddedToFavorites.INSTANCE), logged);
    }

    @Test
    public void anItemThatResolvesToNothingIsNeverSaved() {
        UserContentUseCase useCase = new UserContentUseCase(new ContentRepository(), PodcastRepository.INSTANCE, tracker);
        // Adding this item and marking a playlist whose podcast was never inserted as saved must
        // leave nothing saved.
        MediaItem other = new MediaItem("other:1", "Other", null);
        useCase.addItem(other);
        useCase.setSaved(new Playlist(404, "Gone", null), true);

        assertFalse(useCase.isSaved(other));
        assertFalse(useCase.toggleSaved(other));
        // No event either, so a save that resolved to nothing is not logged as a favourite.
        assertTrue(logged.isEmpty());
    }

    @Test
    public void theCurrentPlayableIsTheSavedOneElseTheCountrysElseTheMostRecent() {
        // An app of a country that the catalogue lacks, after two plays.
        AppPreferences.INSTANCE.applyConfig("{\"country\":\"AR\"}");
        // Seeds play times so that station 3002, at 90, is more recent than 3001, at 50.
        db().execSQL("UPDATE playable SET last_played = ? WHERE id = ?", new Object[] {50, 3001});
        db().execSQL("UPDATE playable SET last_played = ? WHERE id = ?", new Object[] {90, 3002});
        assertEquals("no station of the country: the most recent", "station:3002",
                CurrentPlayableUseCase.INSTANCE.getCurrentPlayable().getMediaID());

        // With country GT the country's station, 1001, wins over the most recently played 3002.
        AppPreferences.INSTANCE.applyConfig("{\"country\":\"GT\"}");
        assertEquals("station:1001", CurrentPlayableUseCase.INSTANCE.getCurrentPlayable().getMediaID());

        // A saved last-playable id takes precedence over both the country's station and the play
        // history.
        PreferenceHelper.putLong(AppServices.Companion.getInstance(), StringResources.pref_last_playable_id, 3001L);
        assertEquals("station:3001", CurrentPlayableUseCase.INSTANCE.getCurrentPlayable().getMediaID());
        PreferenceHelper.putLong(AppServices.Companion.getInstance(), StringResources.pref_last_playable_id, 9L);
        // A saved id with no matching station does not fall back to the country's or the most
        // recent station.
        assertNull("a saved id that is gone gives nothing", CurrentPlayableUseCase.INSTANCE.getCurrentPlayable());
    }
}
