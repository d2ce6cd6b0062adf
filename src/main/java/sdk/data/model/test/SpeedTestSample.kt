package sdk.data.model.test

import sdk.data.SampleBase
import sdk.data.enums.TestOrigin
import sdk.data.model.ConnectivityType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.network.NetworkInfo
import sdk.data.model.time.TrueTime
import sdk.data.model.wifi.WifiSnapshot

/**
 * A stored speed test: its result with the network state taken before and after it.
 */
data class SpeedTestSample(
    override val time: TrueTime,
    val origin: TestOrigin,
    val result: SpeedTestResult,
    val networkInfo: NetworkInfo?,
    val preType: ConnectivityType,
    val postType: ConnectivityType,
    val preWifi: WifiSnapshot?,
    val postWifi: WifiSnapshot?,
    val preMobile: MobileSnapshot?,
    val postMobile: MobileSnapshot?,
    val standbyBucket: Int,
    val location: LocationSnapshot?,
    val appVersion: String?
) : SampleBase
