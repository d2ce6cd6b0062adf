/*
 * Picks the playable to treat as current. The first choice is the one whose id was last saved in
 * preferences, which PrefsUsageTracker.setLastPlayableId writes. Otherwise it takes one from the
 * user's country, and failing that the most recent one. The result can be null.
 */
package com.garlano.ituner.usecases.playables;

import com.garlano.ituner.AppServices;
import com.garlano.ituner.preference.AppPreferences;
import com.garlano.itunerlib.StringResources;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord;
import com.garlano.mytuner.dataprovider.db.objects.UserLocation;
import com.garlano.mytuner.dataprovider.helpers.PreferenceHelper;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CurrentPlayableUseCase {
    public static final CurrentPlayableUseCase INSTANCE = new CurrentPlayableUseCase();

    public final PlayableRecord getCurrentPlayable() {
        AppServices services = AppServices.Companion.getInstance();
        // -1 marks that no id has been saved.
        long savedId = PreferenceHelper.getLong(services, StringResources.pref_last_playable_id, -1L);
        DaoSession daoSession = services.getDatabase();
        
        PlayableRecord playable;
        if (savedId != -1L) {
            // A saved id skips both fallbacks, whatever findById returns.
            playable = PlayableRecord.Companion.findById(daoSession, savedId);
        } else {
            // Fall back to a playable from the user's country, or any recent one
            UserLocation location = AppPreferences.INSTANCE.getLocation();
            // Asks for at most one record.
            List playables = PlayableRecord.Companion.findByCountry(daoSession, location.getCountryCode(), 1);
            if (playables.isEmpty()) {
                playables = PlayableRecord.Companion.findRecent(daoSession, 1);
            }
            // Null when both the country and recent lookups come back empty.
            playable = (PlayableRecord) CollectionsKt.firstOrNull(playables);
        }
        
        return playable;
    }
}
