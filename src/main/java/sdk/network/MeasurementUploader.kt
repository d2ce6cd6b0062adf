package sdk.network

import org.json.JSONArray
import org.json.JSONObject
import sdk.network.data.remote.network.HiveApi

/**
 * Sends the stored measurements to the backend, oldest first in batches of the store's page size,
 * and deletes each batch once the backend has taken it.
 */
class MeasurementUploader(
    private val database: CrowdDatabaseHelper,
    private val api: HiveApi
) {
    /** Returns how many measurements were sent. A failed upload keeps its batch for the next run. */
    fun uploadPending(): Int {
        var sent = 0
        while (true) {
            val batch = database.loadMeasurements()
            if (batch.isEmpty()) break
            val body = JSONArray()
            // a value that could not be decrypted is empty: it can't be sent, so it is only dropped
            batch.filter { it.value.isNotEmpty() }.forEach {
                body.put(
                    JSONObject().put("id", it.id).put("timestamp", it.timestamp)
                        .put("type", it.type.name).put("value", JSONObject(it.value))
                )
            }
            if (body.length() > 0 && api.uploadMeasurements(body.toString()).isFailure) break
            database.deleteMeasurements(batch.mapNotNull { it.id })
            sent += body.length()
            // a short page was the last one; this also ends the loop should a delete fail
            if (batch.size < PAGE_SIZE) break
        }
        return sent
    }

    private companion object {
        const val PAGE_SIZE = 200
    }
}
