package sdk.network

/**
 * The runtime permissions whose grant PermissionOpWatcher reports.
 */
enum class RuntimePermission {
    ACCESS_FINE_LOCATION,
    READ_PHONE_STATE
}
