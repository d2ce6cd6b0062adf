package sdk.network.data.remote.config

import sdk.network.PreferenceStore
import sdk.network.data.remote.model.RemoteConfigurationDto

/**
 * The remote configuration in force, read from the copy cached in the preference store.
 */
object RemoteConfig {
    @Volatile var config: RemoteConfigurationDto? = null

    fun load(store: PreferenceStore) {
        config = store.remoteConfig
    }

    /** Caches [dto] with its fetch time and makes it the configuration in force. */
    fun update(store: PreferenceStore, dto: RemoteConfigurationDto, fetchTime: Long) {
        store.saveRemoteConfig(dto)
        store.setRemoteConfigLastFetchTime(fetchTime)
        config = dto
    }
}
