package io.cloudx.adapter.ixnedor

/**
 * Process-wide cache of the Ixnedor identifiers attached to bid requests.
 * Populated from [Initializer] and read back by [BidRequestExtrasProvider].
 */
internal object IxnedorConfig {
    /**
     * Volatile makes each new snapshot visible to reader threads. Snapshots are replaced whole and
     * never mutated.
     */
    @Volatile
    var snapshot: Snapshot = Snapshot(accountId = null, siteId = null, zoneIds = emptyList())
        private set

    fun update(accountId: String?, siteId: String?, zoneIds: List<String>) {
        // Copies the list so later changes to the caller's list cannot alter the snapshot.
        snapshot = Snapshot(accountId = accountId, siteId = siteId, zoneIds = zoneIds.toList())
    }

    data class Snapshot(val accountId: String?, val siteId: String?, val zoneIds: List<String>)
}
