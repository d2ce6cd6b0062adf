package com.garlano.ituner.repositories

import com.garlano.ituner.usecases.location.LocationUseCase
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.PlayableRecord

class PlayableRepository(private val locationUseCase: LocationUseCase) {
    /** The user's recent playables, or else the first ones of the user's country. */
    fun profilePlayables(session: DaoSession, limit: Int): List<PlayableRecord> =
        PlayableRecord.findRecent(session, limit).ifEmpty {
            PlayableRecord.findByCountry(session, locationUseCase.countryCode(), limit)
        }
}
