package sdk.network

/**
 * The data-usage collector handed to CollectionManager. It holds no state of its own.
 */
object UsageCollector
