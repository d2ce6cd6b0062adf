/*
 * Lists up to limit profile playables through the repository, with the DAO session given at
 * construction: recent ones, else the country's.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.PlayableRepository
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.MediaItem

class GetPlayablesFromProfileUseCase(private val session: DaoSession, private val repository: PlayableRepository) {
    fun execute(limit: Int): List<MediaItem> = repository.profilePlayables(session, limit)
}
