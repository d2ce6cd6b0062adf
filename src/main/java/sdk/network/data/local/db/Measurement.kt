package sdk.network.data.local.db

import sdk.data.enums.MeasurementType

/**
 * A row of the measurement table with its value decrypted (empty when it could not be).
 */
data class Measurement(
    val id: Long?,
    val timestamp: Long,
    val type: MeasurementType,
    val value: String
)
