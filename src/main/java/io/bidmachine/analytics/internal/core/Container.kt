package io.bidmachine.analytics.internal.core

import io.bidmachine.analytics.internal.model.Metric

/** Where the analytics module keeps and sends its data; its host supplies the provider. */
class Container(val storage: Storage) {

    class Storage(val provider: Provider)

    interface Provider {
        /** Sends a metric on. */
        fun dispatch(metric: Metric)

        /** The value stored under [key]. */
        fun read(key: String): Result<Any?>

        /** Loads the data stored for a session that started at [stamp]. */
        fun load(stamp: Long)
    }
}
