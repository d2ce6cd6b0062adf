// Stand-in for the outside background network-measurement SDK (com.cyleren), which no registry serves:
// the collaborators that TaskFactory builds and caches, with only their constructors.
package com.cyleren

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.hardware.SensorManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import java.util.concurrent.ThreadFactory

class ActivityMonitor(activityManager: ActivityManager?, processInfoReader: ProcessInfoReader?)
class AppInfoProvider(context: Context?)
class BandwidthProbe(serverSelector: ServerSelector?, endpointCache: EndpointCache?, simInfoProvider: SimInfoProvider?)
class BatteryMonitor(context: Context?, batteryManager: BatteryManager?, threadPoolHolder: ThreadPoolHolder?)
class ByteCounter
class CapabilityCheck(threadPoolHolder: ThreadPoolHolder?)
class CellInfoReader(threadPoolHolder: ThreadPoolHolder?)
class CellSignalCollector(cellInfoReader: CellInfoReader?, threadPoolHolder: ThreadPoolHolder?, phoneStateRegistry: PhoneStateRegistry?, serviceStateProvider: ServiceStateProvider?)
class CellSignalMonitor(cellSignalCollector: CellSignalCollector?, threadPoolHolder: ThreadPoolHolder?)
class CellularProbe(context: Context?, telephonyManager: TelephonyManager?, connectivityHelper: ConnectivityHelper?, threadPoolHolder: ThreadPoolHolder?, simInfoProvider: SimInfoProvider?, deviceSdk: DeviceSdk?)
class CheckSet(capabilityCheck: CapabilityCheck?, connectionCheck: ConnectionCheck?, deviceStateCheck: DeviceStateCheck?, permissionCheck: PermissionCheck?, radioCheck: RadioCheck?, serviceCheck: ServiceCheck?)
class ConfigLoader
class ConfigValidator
class ConnectionCheck(threadPoolHolder: ThreadPoolHolder?)
class ConnectionProbe(connectionHelper: ConnectionHelper?)
class ConnectionTracker(resultRecorder: ResultRecorder?, deviceInfo: DeviceInfo?)
class ConnectivityAssistant(scheduleManager: ScheduleManager?, connectivityAssistantHelper: ConnectivityAssistantHelper?, networkStateProvider: NetworkStateProvider?)
class ConnectivityAssistantHelper(serviceLocator: DefaultServiceLocator?, applicationContextHolder: ApplicationContextHolder?)
class ContentObserverTask(contentResolver: ContentResolver?, threadPoolHolder: ThreadPoolHolder?)
class DailyCounter
class DailyDependencies(usageHistory: UsageHistory?, clockSource: ClockSource?, networkStateProvider: NetworkStateProvider?, dailyCounter: DailyCounter?)
class DataRecorder(database: Database?)
class DataUsageStore(database: Database?, connectionHelper: ConnectionHelper?, dataRecorder: DataRecorder?)
class DataUsageTracker(database: Database?)
class DeviceStateCheck(threadPoolHolder: ThreadPoolHolder?)
class EndpointCache(keyValueStore: KeyValueStore?)
class ErrorRecorder
class ExecutionPolicy(threadPoolHolder: ThreadPoolHolder?)
class IdGenerator
class LatencyTimer
class LogEncoder
class MlvisLogFormatter(logStore: LogStore?, networkStateProvider: NetworkStateProvider?, threadPoolHolder: ThreadPoolHolder?, applicationContextHolder: ApplicationContextHolder?)
class MlvisLogSender(context: Context?, networkStateProvider: NetworkStateProvider?, logStore: LogStore?, keyValueStore: KeyValueStore?, appInfoProvider: AppInfoProvider?, applicationContextHolder: ApplicationContextHolder?, logEncoder: LogEncoder?)
class NetworkJobPolicy(taskScheduler: TaskScheduler?, networkStateProvider: NetworkStateProvider?)
class NetworkScheduler(taskScheduler: TaskScheduler?, networkStateProvider: NetworkStateProvider?)
class NetworkTester(context: Context?, connectivityHelper: ConnectivityHelper?, cellularProbe: CellularProbe?, bandwidthProbe: BandwidthProbe?, resultRecorder: ResultRecorder?, telephonyManager: TelephonyManager?, threadPoolHolder: ThreadPoolHolder?, signalMonitor: SignalMonitor?, keyValueStore: KeyValueStore?, deviceSdk: DeviceSdk?, threadFactory: ThreadFactory?, networkScheduler: NetworkScheduler?, networkJobPolicy: NetworkJobPolicy?, dataUsageTracker: DataUsageTracker?, byteCounter: ByteCounter?, connectionProbe: ConnectionProbe?, timingRecorder: TimingRecorder?, packetCounter: PacketCounter?, errorRecorder: ErrorRecorder?, transferProbe: TransferProbe?, requestProbe: RequestProbe?, responseProbe: ResponseProbe?)
class NonThrottleListener
class PacketCounter
class PermissionCheck(threadPoolHolder: ThreadPoolHolder?)
class PingHelper(icmpSource: IcmpSource?, connectivityHelper: ConnectivityHelper?, threadPoolHolder: ThreadPoolHolder?)
class PreferenceStore(applicationContextHolder: ApplicationContextHolder?)
class ProcessInfoReader
class RadioCheck(threadPoolHolder: ThreadPoolHolder?)
class RequestProbe(connectionHelper: ConnectionHelper?)
class RequestRecorder(threadPoolHolder: ThreadPoolHolder?, processInfoReader: ProcessInfoReader?)
class ResponseProbe(connectionHelper: ConnectionHelper?)
class ResultWriter(configHolder: ConfigHolder?)
class SensorMonitor(sensorManager: SensorManager?, clockSource: ClockSource?)
class ServerConfig(scheduleHelper: ScheduleHelper?, clockSource: ClockSource?)
class ServiceCheck(threadPoolHolder: ThreadPoolHolder?)
class SettingsStore(applicationContextHolder: ApplicationContextHolder?)
class SignalMonitor
class SignalStrengthTask(systemStatsProvider: SystemStatsProvider?)
class SpeedDataLoader(networkStateProvider: NetworkStateProvider?, cellSignalCollector: CellSignalCollector?)
class SpeedTestDataSource(signalSource: SignalSource?, speedDataLoader: SpeedDataLoader?)
class SpeedTestTimer
class SubscriptionStore(clockSource: ClockSource?)
class TaskDependencies(resultWriter: ResultWriter?, databaseHelper: DatabaseHelper?, subscriptionStore: SubscriptionStore?, configLoader: ConfigLoader?, serviceLocator: ServiceLocator?, preferenceStore: PreferenceStore?, idGenerator: IdGenerator?, resourceProvider: ResourceProvider?)
class TaskRunner(serverSelector: ServerSelector?, threadFactory: ThreadFactory?)
class TestRunner(checkSet: CheckSet?)
class TimingRecorder
class TracerouteHelper
class TransferProbe(connectionHelper: ConnectionHelper?)
class UdpVerifier
class UpdateConfigDependencies(configHolder: ConfigHolder?, configFetcher: ConfigFetcher?, resultWriter: ResultWriter?, networkStateProvider: NetworkStateProvider?, threadPoolHolder: ThreadPoolHolder?, executionPolicy: ExecutionPolicy?, carrierInfo: CarrierInfo?, deviceSdk: DeviceSdk?, dataUsageStore: DataUsageStore?, database: Database?, resultSender: ResultSender?, deviceInfo: DeviceInfo?, appVersionInfo: AppVersionInfo?, applicationContextHolder: ApplicationContextHolder?, idGenerator: IdGenerator?, systemStatsProvider: SystemStatsProvider?, locationHelper: LocationHelper?, configValidator: ConfigValidator?, resourceProvider: ResourceProvider?)
class VideoCache(keyValueStore: KeyValueStore?)
class VideoPlayerConfig(videoSettings: VideoSettings?, videoCache: VideoCache?)
class VideoResultHolder
class VideoSettings(keyValueStore: KeyValueStore?)
class VideoSignalCollector(signalSource: SignalSource?, cellInfoReader: CellInfoReader?, networkStateProvider: NetworkStateProvider?, threadPoolHolder: ThreadPoolHolder?, phoneStateRegistry: PhoneStateRegistry?, serviceStateProvider: ServiceStateProvider?)
class VideoSource
class WifiInfoElementHolder
class WifiScanHelper(wifiManager: WifiManager?, connectivityHelper: ConnectivityHelper?)
class WifiScanResultHolder
class WifiScanner(wifiManager: WifiManager?)
