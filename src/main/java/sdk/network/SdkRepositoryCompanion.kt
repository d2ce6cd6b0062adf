package sdk.network

/**
 * The type of SdkRepository.Companion, the lock ComponentFactory takes to create the repository once.
 */
open class SdkRepositoryCompanion
