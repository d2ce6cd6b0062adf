/*
 * The transport categories that ConnectivityInfo and the speed test records store.
 */
package sdk.data.model

enum class ConnectivityType {
    NONE,
    WIFI,
    MOBILE,
    ETHERNET,
    OTHER
}
