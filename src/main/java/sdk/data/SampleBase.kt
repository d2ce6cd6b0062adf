package sdk.data

import sdk.data.model.time.TrueTime

/**
 * A measurement kept in CrowdDatabase.db: every sample carries the time it was taken.
 */
interface SampleBase {
    val time: TrueTime
}
