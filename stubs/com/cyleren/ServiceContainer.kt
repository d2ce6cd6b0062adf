// Stand-in for the outside background network-measurement SDK (com.cyleren), which no registry serves:
// its service container, which builds each collaborator on first request and keeps it, and the
// process-wide AppSingleton. Only the members that TaskFactory calls.
package com.cyleren

import android.app.ActivityManager
import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

open class ServiceContainer(val context: Context) {
    val activityManager: ActivityManager? by lazy { context.getSystemService(ActivityManager::class.java) }
    val wifiManager: WifiManager? by lazy { context.getSystemService(WifiManager::class.java) }
    val threadFactory: ThreadFactory by lazy { Executors.defaultThreadFactory() }
    val applicationContextHolder by lazy { ApplicationContextHolder(context) }
    val appVersionInfo by lazy { AppVersionInfo() }
    val carrierInfo by lazy { CarrierInfo() }
    val cellularInfo by lazy { CellularInfo() }
    val clockSource by lazy { ClockSource() }
    val configFetcher by lazy { ConfigFetcher() }
    val configHolder by lazy { ConfigHolder() }
    val connectionHelper by lazy { ConnectionHelper() }
    val connectivityHelper by lazy { ConnectivityHelper() }
    val dataStore by lazy { DataStore(context) }
    val database by lazy { Database() }
    val databaseHelper by lazy { DatabaseHelper() }
    val deviceInfo by lazy { DeviceInfo(context) }
    val deviceSdk by lazy { DeviceSdk() }
    val icmpSource by lazy { IcmpSource() }
    val jobLogger by lazy { JobLogger() }
    val keyValueStore by lazy { KeyValueStore() }
    val knownWifiSource by lazy { KnownWifiSource() }
    val locationHelper by lazy { LocationHelper() }
    val locationTask by lazy { LocationTask() }
    val logStore by lazy { LogStore() }
    val logWriter by lazy { LogWriter() }
    val networkMonitor by lazy { NetworkMonitor() }
    val networkStateProvider: NetworkStateProvider by lazy { NetworkConfig(configHolder.config) }
    val phoneStateRegistry by lazy { PhoneStateRegistry() }
    val pingLogger by lazy { PingLogger() }
    val publicIpTask by lazy { PublicIpTask() }
    val resourceProvider by lazy { ResourceProvider(keyValueStore) }
    val resultCollector by lazy { ResultCollector() }
    val resultRecorder by lazy { ResultRecorder() }
    val resultSender by lazy { ResultSender() }
    val scheduleHelper by lazy { ScheduleHelper() }
    val scheduleManager by lazy { ScheduleManager() }
    val serverSelector by lazy { ServerSelector() }
    val serviceLocator: ServiceLocator by lazy { DefaultServiceLocator() }
    val serviceRegistry by lazy { ServiceRegistry() }
    val serviceStateProvider by lazy { ServiceStateProvider() }
    val settingsReader by lazy { SettingsReader() }
    val simInfoProvider by lazy { SimInfoProvider() }
    val systemStatsProvider by lazy { SystemStatsProvider() }
    val taskScheduler by lazy { TaskScheduler() }
    val threadLooper by lazy { ThreadLooper() }
    val threadPoolHolder by lazy { ThreadPoolHolder() }
    val trafficMonitor by lazy { TrafficMonitor() }
    val usageHistory by lazy { UsageHistory() }

    @JvmField val udpParamsHolder = lazy { UdpParams() }
    @JvmField val udpConfigHolder = lazy { UdpConfig() }
    @JvmField val udpVerificationConfigHolder = lazy { UdpConfig() }
    @JvmField val icmpPingConfigHolder = lazy { IcmpPingConfig() }

    @JvmField var activityMonitor: ActivityMonitor? = null
    @JvmField var appInfoProvider: AppInfoProvider? = null
    @JvmField var audioManager: AudioManager? = null
    @JvmField var bandwidthProbe: BandwidthProbe? = null
    @JvmField var batteryManager: BatteryManager? = null
    @JvmField var batteryMonitor: BatteryMonitor? = null
    @JvmField var cellInfoReader: CellInfoReader? = null
    @JvmField var cellSignalCollector: CellSignalCollector? = null
    @JvmField var cellSignalMonitor: CellSignalMonitor? = null
    @JvmField var cellularProbe: CellularProbe? = null
    @JvmField var configLoader: ConfigLoader? = null
    @JvmField var connectionTracker: ConnectionTracker? = null
    @JvmField var connectivityAssistant: ConnectivityAssistant? = null
    @JvmField var connectivityAssistantHelper: ConnectivityAssistantHelper? = null
    @JvmField var contentObserverTask: ContentObserverTask? = null
    @JvmField var dailyCounter: DailyCounter? = null
    @JvmField var dailyDependencies: DailyDependencies? = null
    @JvmField var dataUsageStore: DataUsageStore? = null
    @JvmField var dataUsageTracker: DataUsageTracker? = null
    @JvmField var endpointCache: EndpointCache? = null
    @JvmField var executionPolicy: ExecutionPolicy? = null
    @JvmField var logEncoder: LogEncoder? = null
    @JvmField var mlvisLogFormatter: MlvisLogFormatter? = null
    @JvmField var mlvisLogSender: MlvisLogSender? = null
    @JvmField var networkJobPolicy: NetworkJobPolicy? = null
    @JvmField var networkScheduler: NetworkScheduler? = null
    @JvmField var networkTester: NetworkTester? = null
    @JvmField var nonThrottleListener: NonThrottleListener? = null
    @JvmField var pingHelper: PingHelper? = null
    @JvmField var preferenceStore: PreferenceStore? = null
    @JvmField var processInfoReader: ProcessInfoReader? = null
    @JvmField var requestRecorder: RequestRecorder? = null
    @JvmField var resultWriter: ResultWriter? = null
    @JvmField var sensorManager: SensorManager? = null
    @JvmField var serverConfig: ServerConfig? = null
    @JvmField var settingsStore: SettingsStore? = null
    @JvmField var signalMonitor: SignalMonitor? = null
    @JvmField var signalStrengthTask: SignalStrengthTask? = null
    @JvmField var speedDataHolder: SpeedDataHolder? = null
    @JvmField var speedTestDataLoader: SpeedDataLoader? = null
    @JvmField var subscriptionStore: SubscriptionStore? = null
    @JvmField var taskDependencies: TaskDependencies? = null
    @JvmField var testRunner: TestRunner? = null
    @JvmField var timer: SpeedTestTimer? = null
    @JvmField var updateConfigDependencies: UpdateConfigDependencies? = null
    @JvmField var videoCache: VideoCache? = null
    @JvmField var videoDependencies: VideoDependencies? = null
    @JvmField var videoPlayerConfig: VideoPlayerConfig? = null
    @JvmField var videoResultHolder: VideoResultHolder? = null
    @JvmField var videoSource: VideoSource? = null
    @JvmField var wifiInfoElementHolder: WifiInfoElementHolder? = null
    @JvmField var wifiScanHelper: WifiScanHelper? = null
    @JvmField var wifiScanResultHolder: WifiScanResultHolder? = null
    @JvmField var wifiScanner: WifiScanner? = null

    companion object {
        /** The number of SIMs that the process-wide container knows. */
        @JvmStatic fun findSimCount(): Int = AppSingleton.instance?.dataStore?.simInfoBySubscription?.size ?: 0
    }
}

/** The process-wide container; the SDK's start sets instance. */
class AppSingleton(context: Context) : ServiceContainer(context) {
    companion object {
        @JvmField var instance: AppSingleton? = null
    }
}

/** The SIMs by subscription id; it starts with the default data subscription. */
class DataStore(context: Context) {
    @JvmField val simInfoBySubscription: MutableMap<Int, SignalSource> = LinkedHashMap()

    init {
        simInfoBySubscription[ServiceRegistry().subscriptionId] = SignalSource(context.getSystemService(TelephonyManager::class.java))
    }

    fun getForSubscription(subscriptionId: Int): SignalSource? = simInfoBySubscription[subscriptionId]
}

class ServiceRegistry {
    val subscriptionId: Int get() = android.telephony.SubscriptionManager.getDefaultDataSubscriptionId()
}

class DeviceInfo(context: Context) {
    val simInfo = SignalSource(context.getSystemService(TelephonyManager::class.java))
}

class SignalSource(@JvmField val telephonyManager: TelephonyManager?)
class ResourceProvider(@JvmField val keyValueStore: KeyValueStore)
open class NetworkStateProvider
class NetworkConfig(@JvmField val sdkConfig: SdkConfig) : NetworkStateProvider()
class ConfigHolder { val config = SdkConfig() }
class SdkConfig { @JvmField val cellularConfig = CellularConfig() }
class CellularConfig { @JvmField val simConfig = SimConfig() }
/** simSelectionMode 1 measures the registry's current subscription; any other value takes the first connected SIM. */
class SimConfig { @JvmField var simSelectionMode = 0 }
open class ServiceLocator
class DefaultServiceLocator : ServiceLocator()
class SpeedDataHolder(@JvmField val dataLoader: SpeedDataLoader?)
class VideoDependencies(
    @JvmField val cellInfoReader: CellInfoReader?, @JvmField val networkStateProvider: NetworkStateProvider?,
    @JvmField val threadPoolHolder: ThreadPoolHolder?, @JvmField val phoneStateRegistry: PhoneStateRegistry?,
    @JvmField val serviceStateProvider: ServiceStateProvider?,
)

/** Keeps the lines that tasks log, and hands them to Logcat. */
class JobLogger {
    val lines = mutableListOf<String>()

    fun log(line: String) {
        lines += line
        android.util.Log.i("JobLogger", line)
    }
}

open class ClockSource {
    fun now(): Long = System.currentTimeMillis()
}

class ApplicationContextHolder(val context: Context)
class AppVersionInfo
class CarrierInfo
class CellularInfo
class ConfigFetcher
class ConnectionHelper
class ConnectivityHelper
class Database
class DatabaseHelper
class DeviceSdk
class IcmpSource
class KeyValueStore
class KnownWifiSource
class LocationHelper
class LocationTask
class LogStore
class LogWriter
class NetworkMonitor
class PhoneStateRegistry
class PingLogger
class PublicIpTask
class ResultCollector
class ResultRecorder
class ResultSender
class ScheduleHelper
class ScheduleManager
class ServerSelector
class ServiceStateProvider
class SettingsReader
class SimInfoProvider
class SystemStatsProvider
class TaskScheduler
class ThreadLooper
class ThreadPoolHolder
class TrafficMonitor
class UsageHistory
class UdpParams
class UdpConfig
class IcmpPingConfig
