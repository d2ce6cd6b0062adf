package sdk.network.data.remote.config

import java.util.concurrent.TimeUnit
import sdk.network.PreferenceStore
import sdk.network.data.remote.network.HiveApi
import sdk.network.data.remote.model.RemoteConfigurationDto

/**
 * The remote configuration in force: the backend's, through the copy cached in the preference store.
 */
object RemoteConfig {
    @Volatile var config: RemoteConfigurationDto? = null

    fun load(store: PreferenceStore) {
        config = store.remoteConfig
    }

    /**
     * Fetches the configuration from the backend once a day and caches it with its fetch time; the
     * cached copy stays in force when the fetch is not due or fails.
     */
    fun refresh(store: PreferenceStore, now: Long) {
        if (now - store.remoteConfigLastFetchTime >= REFRESH_MILLIS) {
            HiveApi.getConfig().getOrNull()?.let {
                store.saveRemoteConfig(it)
                store.setRemoteConfigLastFetchTime(now)
            }
        }
        load(store)
    }

    private val REFRESH_MILLIS = TimeUnit.DAYS.toMillis(1)
}
