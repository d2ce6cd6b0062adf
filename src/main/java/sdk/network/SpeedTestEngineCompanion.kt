package sdk.network

/**
 * The type of SpeedTestEngine.Companion, the lock ComponentFactory takes to create the engine once.
 */
open class SpeedTestEngineCompanion
