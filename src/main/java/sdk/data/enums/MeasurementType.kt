package sdk.data.enums

/**
 * The kind of a stored measurement; its name is the measurement_type column.
 */
enum class MeasurementType {
    SPEED_TEST,
    VOICE_CALL
}
