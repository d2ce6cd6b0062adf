/*
 * Turns a JobType into a ready-to-run task object by collecting its collaborators from a
 * ServiceContainer and passing them, in a fixed order, to that task's constructor. Many
 * collaborators are built lazily: a field on the container, or on AppSingleton.instance, is
 * checked for null, filled on first use and then read back, so later tasks share that instance.
 * Others, such as LatencyTimer, TaskRunner, DataRecorder and SpeedTestDataSource, are made anew
 * for each task. createTask is the entry point; it hands the result-sending types to createJob and
 * reuses the shared getters for network tools, settings, timers, ping helpers and the cellular
 * data source. The trailing String argument is forwarded unchanged as the last constructor
 * argument of every task built here.
 */
package com.cyleren;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadFactory;

import kotlin.NoWhenBranchMatchedException;

/**
 * Keeps no cached state of its own; all reuse goes through the container's fields, so two
 * TaskFactory objects over one container share every lazily built object.
 */
public final class TaskFactory {
    /**
     * Every dependency is read from here, and the factory also writes newly built objects back
     * into its public fields, so the container's state grows as tasks are created.
     */
    public final ServiceContainer container;

    public TaskFactory(ServiceContainer container) {
        this.container = container;
    }

    /**
     * Returns the container's one SettingsStore, building it on the first call from the
     * application context holder; the download, upload and latency cases all pass this same
     * instance to their tasks.
     */
    public final SettingsStore getSettingsStore() {
        ServiceContainer serviceContainer = this.container;
        if (serviceContainer.settingsStore == null) {
            serviceContainer.settingsStore = new SettingsStore(serviceContainer.getApplicationContextHolder());
        }
        SettingsStore settingsStore = serviceContainer.settingsStore;
        return settingsStore == null ? null : settingsStore;
    }

    /**
     * Builds a JobTask for the result-sending job types, passing the list and string through
     * unchanged. createTask calls it with an empty list for SEND_RESULTS, with ["daily"] for
     * SEND_DAILY_RESULTS, and with a one-element list holding the string for
     * SEND_SINGLE_TASK_RESULT.
     */
    public final JobTask createJob(JobType jobType, List list, String str) {
        ConfigHolder configHolder = this.container.getConfigHolder();
        ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
        ClockSource clockSource = this.container.getClockSource();
        JobLogger jobLogger = this.container.getJobLogger();
        ServiceContainer serviceContainer = this.container;
        // TaskDependencies is assembled once per container. Its parts are cached on their own
        // fields too, so a second createJob call skips this whole block and reuses the same
        // ResultWriter, SubscriptionStore, ConfigLoader and PreferenceStore.
        if (serviceContainer.taskDependencies == null) {
            if (serviceContainer.resultWriter == null) {
                // The writer stays on the container's resultWriter field as well as inside
                // TaskDependencies, so any later reader of that field gets the same object.
                serviceContainer.resultWriter = new ResultWriter(serviceContainer.getConfigHolder());
            }
            ResultWriter resultWriter = serviceContainer.resultWriter;
            if (resultWriter == null) {
                resultWriter = null;
            }
            DatabaseHelper databaseHelper = serviceContainer.getDatabaseHelper();
            if (serviceContainer.subscriptionStore == null) {
                serviceContainer.subscriptionStore = new SubscriptionStore(serviceContainer.getClockSource());
            }
            SubscriptionStore subscriptionStore = serviceContainer.subscriptionStore;
            if (subscriptionStore == null) {
                subscriptionStore = null;
            }
            if (serviceContainer.configLoader == null) {
                serviceContainer.configLoader = new ConfigLoader();
            }
            ConfigLoader configLoader = serviceContainer.configLoader;
            if (configLoader == null) {
                configLoader = null;
            }
            ServiceLocator serviceLocator = serviceContainer.getServiceLocator();
            if (serviceContainer.preferenceStore == null) {
                serviceContainer.preferenceStore = new PreferenceStore(serviceContainer.getApplicationContextHolder());
            }
            PreferenceStore preferenceStore = serviceContainer.preferenceStore;
            if (preferenceStore == null) {
                preferenceStore = null;
            }
            ResourceProvider resourceProvider = serviceContainer.getResourceProvider();
            // A new IdGenerator is made here, but only on the first build, since the block is
            // guarded by the taskDependencies check; every JobTask then shares it through
            // TaskDependencies.
            IdGenerator idGenerator = new IdGenerator();
            serviceContainer.taskDependencies = new TaskDependencies(resultWriter, databaseHelper, subscriptionStore, configLoader, serviceLocator, preferenceStore, idGenerator, resourceProvider);
        }
        TaskDependencies taskDependencies = serviceContainer.taskDependencies;
        if (taskDependencies == null) {
            taskDependencies = null;
        }
        // These four are fetched on every call and are not cached by this method; whether the same
        // objects come back each time depends on the container's getters.
        ResultSender resultSender = this.container.getResultSender();
        ResultCollector resultCollector = this.container.getResultCollector();
        DatabaseHelper databaseHelper = this.container.getDatabaseHelper();
        ResultRecorder resultRecorder = this.container.getResultRecorder();
        // The constructor order differs from this method's parameters: the list and job type come
        // after the result recorder, and the string argument is last.
        return new JobTask(configHolder, resultSender, taskDependencies, applicationContextHolder, clockSource, resultCollector, databaseHelper, resultRecorder, list, jobType, jobLogger, str);
    }

    /**
     * Returns the container's one ConnectionTracker, built on the first call from the result
     * recorder and device info; the download, upload and latency cases give this same tracker to
     * their tasks.
     */
    public final ConnectionTracker getNetworkInfoProvider() {
        ServiceContainer serviceContainer = this.container;
        if (serviceContainer.connectionTracker == null) {
            serviceContainer.connectionTracker = new ConnectionTracker(serviceContainer.getResultRecorder(), serviceContainer.getDeviceInfo());
        }
        ConnectionTracker connectionTracker = serviceContainer.connectionTracker;
        return connectionTracker == null ? null : connectionTracker;
    }

    /**
     * Maps each JobType to a freshly built task without running it. Each case gathers its
     * collaborators in its own order and hands them to one constructor. A null jobType makes the
     * enum switch throw NullPointerException, SDK_TASK_LOGGER is rejected with
     * IllegalArgumentException, and any constant without a case reaches the default branch.
     */
    public final Task createTask(JobType jobType, String str) {
        switch (jobType) {
            case UPDATE_CONFIG: {
                // Config-update dependencies are cached on AppSingleton.instance rather than on
                // this.container, so they are shared through that instance even when this factory
                // was built over another container.
                AppSingleton singleton = AppSingleton.instance;
                // The nineteen-argument UpdateConfigDependencies is built only once; later
                // UPDATE_CONFIG tasks reuse it, including the ConfigFetcher, ExecutionPolicy,
                // DataUsageStore, IdGenerator and ConfigValidator made during that first build.
                if (singleton.updateConfigDependencies == null) {
                    ConfigHolder configHolder = singleton.getConfigHolder();
                    ConfigFetcher configFetcher = singleton.getConfigFetcher();
                    // Uses the resultWriter field of AppSingleton.instance, the same field name
                    // createJob fills on this.container; the two paths share one writer only when
                    // the container and the singleton are the same object.
                    if (singleton.resultWriter == null) {
                        ConfigHolder configHolder2 = singleton.getConfigHolder();
                        singleton.resultWriter = new ResultWriter(configHolder2);
                    }
                    ResultWriter resultWriter = singleton.resultWriter;
                    if (resultWriter == null) {
                        resultWriter = null;
                    }
                    NetworkStateProvider networkStateProvider = singleton.getNetworkStateProvider();
                    ThreadPoolHolder threadPoolHolder = singleton.getThreadPoolHolder();
                    // ExecutionPolicy wraps the singleton's thread pool holder and is cached
                    // there, so every config-update task receives the same policy object.
                    if (singleton.executionPolicy == null) {
                        ThreadPoolHolder threadPoolHolder2 = singleton.getThreadPoolHolder();
                        singleton.executionPolicy = new ExecutionPolicy(threadPoolHolder2);
                    }
                    ExecutionPolicy executionPolicy = singleton.executionPolicy;
                    if (executionPolicy == null) {
                        executionPolicy = null;
                    }
                    CarrierInfo carrierInfo = singleton.getCarrierInfo();
                    DeviceSdk deviceSdk = singleton.getDeviceSdk();
                    // The DataUsageStore gets the database twice, once directly and once inside a
                    // new DataRecorder; both come from singleton.getDatabase(), and the store is
                    // cached so this happens once.
                    if (singleton.dataUsageStore == null) {
                        Database database = singleton.getDatabase();
                        ConnectionHelper connectionHelper = singleton.getConnectionHelper();
                        Database database2 = singleton.getDatabase();
                        DataRecorder dataRecorder = new DataRecorder(database2);
                        singleton.dataUsageStore = new DataUsageStore(database, connectionHelper, dataRecorder);
                    }
                    DataUsageStore dataUsageStore = singleton.dataUsageStore;
                    if (dataUsageStore == null) {
                        dataUsageStore = null;
                    }
                    Database database = singleton.getDatabase();
                    ResultSender resultSender = singleton.getResultSender();
                    DeviceInfo deviceInfo = singleton.getDeviceInfo();
                    AppVersionInfo appVersionInfo = singleton.getAppVersionInfo();
                    ApplicationContextHolder applicationContextHolder = singleton.getApplicationContextHolder();
                    IdGenerator idGenerator = new IdGenerator();
                    SystemStatsProvider systemStatsProvider = singleton.getSystemStatsProvider();
                    LocationHelper locationHelper = singleton.getLocationHelper();
                    ConfigValidator configValidator = new ConfigValidator();
                    ResourceProvider resourceProvider = singleton.getResourceProvider();
                    singleton.updateConfigDependencies = new UpdateConfigDependencies(configHolder, configFetcher, resultWriter, networkStateProvider, threadPoolHolder, executionPolicy, carrierInfo, deviceSdk, dataUsageStore, database, resultSender, deviceInfo, appVersionInfo, applicationContextHolder, idGenerator, systemStatsProvider, locationHelper, configValidator, resourceProvider);
                }
                UpdateConfigDependencies updateConfigDependencies = singleton.updateConfigDependencies;
                if (updateConfigDependencies == null) {
                    updateConfigDependencies = null;
                }
                // Clock and logger come from this.container and are read for each task, while the
                // dependency bundle above comes from the cached singleton field.
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                return new UpdateConfigTask(updateConfigDependencies, clockSource, jobLogger, str);
            }
            case CORE: {
                // CORE gathers the widest set of collaborators, thirty-four constructor arguments,
                // mixing plain container getters, lazily cached monitors and helpers, and a few
                // objects made for each task.
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                DeviceSdk deviceSdk = this.container.getDeviceSdk();
                LocationHelper locationHelper = this.container.getLocationHelper();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                ServiceRegistry serviceRegistry = this.container.getServiceRegistry();
                ThreadLooper threadLooper = this.container.getThreadLooper();
                DataStore dataStore = this.container.getDataStore();
                DeviceInfo deviceInfo = this.container.getDeviceInfo();
                ConnectivityHelper connectivityHelper = this.container.getConnectivityHelper();
                ServiceContainer serviceContainer = this.container;
                // The ContentObserverTask is created once from the context's ContentResolver and
                // the thread pool holder, so every CORE task built on this container shares one
                // observer object.
                if (serviceContainer.contentObserverTask == null) {
                    ContentResolver contentResolver = serviceContainer.getContext().getContentResolver();
                    ThreadPoolHolder threadPoolHolder2 = serviceContainer.getThreadPoolHolder();
                    serviceContainer.contentObserverTask = new ContentObserverTask(contentResolver, threadPoolHolder2);
                }
                ContentObserverTask contentObserverTask = serviceContainer.contentObserverTask;
                if (contentObserverTask == null) {
                    contentObserverTask = null;
                }
                // The SIM count is fetched through a static call for each CORE task rather than
                // being cached by this method.
                int simCount = ServiceContainer.findSimCount();
                SettingsReader settingsReader = this.container.getSettingsReader();
                ServiceContainer serviceContainer2 = this.container;
                // Three-level lazy chain: CellInfoReader feeds CellSignalCollector, which feeds
                // CellSignalMonitor. Each level is cached on the container, so END_CORE receives
                // this same monitor and getCellularDataSource reuses the same collector when it
                // already exists.
                if (serviceContainer2.cellSignalMonitor == null) {
                    // The collector check sits inside the monitor check, so a collector built
                    // earlier by getCellularDataSource or END_CORE is reused here instead of being
                    // replaced.
                    if (serviceContainer2.cellSignalCollector == null) {
                        if (serviceContainer2.cellInfoReader == null) {
                            serviceContainer2.cellInfoReader = new CellInfoReader(serviceContainer2.getThreadPoolHolder());
                        }
                        CellInfoReader cellInfoReader = serviceContainer2.cellInfoReader;
                        if (cellInfoReader == null) {
                            cellInfoReader = null;
                        }
                        ThreadPoolHolder threadPoolHolder2 = serviceContainer2.getThreadPoolHolder();
                        PhoneStateRegistry phoneStateRegistry = serviceContainer2.getPhoneStateRegistry();
                        ServiceStateProvider serviceStateProvider = serviceContainer2.getServiceStateProvider();
                        serviceContainer2.cellSignalCollector = new CellSignalCollector(cellInfoReader, threadPoolHolder2, phoneStateRegistry, serviceStateProvider);
                    }
                    CellSignalCollector cellSignalCollector = serviceContainer2.cellSignalCollector;
                    if (cellSignalCollector == null) {
                        cellSignalCollector = null;
                    }
                    ThreadPoolHolder threadPoolHolder2 = serviceContainer2.getThreadPoolHolder();
                    serviceContainer2.cellSignalMonitor = new CellSignalMonitor(cellSignalCollector, threadPoolHolder2);
                }
                CellSignalMonitor cellSignalMonitor = serviceContainer2.cellSignalMonitor;
                if (cellSignalMonitor == null) {
                    cellSignalMonitor = null;
                }
                TrafficMonitor trafficMonitor = this.container.getTrafficMonitor();
                ServiceContainer serviceContainer3 = this.container;
                // WifiScanHelper pairs the WifiManager with the connectivity helper and is cached;
                // WIFI_SCAN uses a separate WifiScanner built from the same WifiManager getter.
                if (serviceContainer3.wifiScanHelper == null) {
                    WifiManager wifiManager = serviceContainer3.getWifiManager();
                    ConnectivityHelper connectivityHelper2 = serviceContainer3.getConnectivityHelper();
                    serviceContainer3.wifiScanHelper = new WifiScanHelper(wifiManager, connectivityHelper2);
                }
                WifiScanHelper wifiScanHelper = serviceContainer3.wifiScanHelper;
                if (wifiScanHelper == null) {
                    wifiScanHelper = null;
                }
                ClockSource clockSource = this.container.getClockSource();
                // The shared PingHelper from getPingHelper, the same instance that END_CORE and
                // PUBLIC_IP tasks receive.
                PingHelper pingHelper = getPingHelper();
                ServiceContainer serviceContainer4 = this.container;
                // The BatteryManager is looked up by the service name "batterymanager"
                // (Context.BATTERY_SERVICE) and cached on the container before the BatteryMonitor
                // wraps it together with the context and thread pool holder.
                if (serviceContainer4.batteryMonitor == null) {
                    Context context = serviceContainer4.getContext();
                    if (serviceContainer4.batteryManager == null) {
                        serviceContainer4.batteryManager = (BatteryManager) serviceContainer4.getContext().getSystemService("batterymanager");
                    }
                    BatteryManager batteryManager = serviceContainer4.batteryManager;
                    if (batteryManager == null) {
                        batteryManager = null;
                    }
                    ThreadPoolHolder threadPoolHolder2 = serviceContainer4.getThreadPoolHolder();
                    serviceContainer4.batteryMonitor = new BatteryMonitor(context, batteryManager, threadPoolHolder2);
                }
                BatteryMonitor batteryMonitor = serviceContainer4.batteryMonitor;
                if (batteryMonitor == null) {
                    batteryMonitor = null;
                }
                LocationTask locationTask = this.container.getLocationTask();
                CellularInfo cellularInfo = this.container.getCellularInfo();
                NetworkMonitor networkMonitor = this.container.getNetworkMonitor();
                PublicIpTask publicIpTask = this.container.getPublicIpTask();
                ServiceContainer serviceContainer5 = this.container;
                // ServerConfig is given its own new ClockSource instead of the container's clock,
                // so the two are separate objects; the ServerConfig is cached after the first CORE
                // task.
                if (serviceContainer5.serverConfig == null) {
                    ScheduleHelper scheduleHelper = serviceContainer5.getScheduleHelper();
                    ClockSource clockSource2 = new ClockSource();
                    serviceContainer5.serverConfig = new ServerConfig(scheduleHelper, clockSource2);
                }
                ServerConfig serverConfig = serviceContainer5.serverConfig;
                if (serverConfig == null) {
                    serverConfig = null;
                }
                // From here the singleton is read as a ServiceContainer; the test runner, audio
                // manager, sensor manager and schedule helper for CORE come from it, not from
                // this.container.
                ServiceContainer singleton = AppSingleton.instance;
                // All six checks get the same thread pool holder; they are bundled into one
                // CheckSet, and the TestRunner built around it is cached on the singleton for
                // every later CORE task.
                if (singleton.testRunner == null) {
                    ThreadPoolHolder threadPoolHolder2 = singleton.getThreadPoolHolder();
                    CapabilityCheck capabilityCheck = new CapabilityCheck(threadPoolHolder2);
                    ConnectionCheck connectionCheck = new ConnectionCheck(threadPoolHolder2);
                    DeviceStateCheck deviceStateCheck = new DeviceStateCheck(threadPoolHolder2);
                    PermissionCheck permissionCheck = new PermissionCheck(threadPoolHolder2);
                    RadioCheck radioCheck = new RadioCheck(threadPoolHolder2);
                    ServiceCheck serviceCheck = new ServiceCheck(threadPoolHolder2);
                    CheckSet checkSet = new CheckSet(capabilityCheck, connectionCheck, deviceStateCheck, permissionCheck, radioCheck, serviceCheck);
                    singleton.testRunner = new TestRunner(checkSet);
                }
                TestRunner testRunner = singleton.testRunner;
                if (testRunner == null) {
                    testRunner = null;
                }
                // "audio" is Context.AUDIO_SERVICE; the AudioManager is cached on the singleton
                // and passed straight into CoreTask.
                if (singleton.audioManager == null) {
                    singleton.audioManager = (AudioManager) singleton.getContext().getSystemService("audio");
                }
                AudioManager audioManager = singleton.audioManager;
                if (audioManager == null) {
                    audioManager = null;
                }
                LogWriter logWriter = this.container.getLogWriter();
                ServiceContainer serviceContainer6 = this.container;
                // RequestRecorder and ActivityMonitor both need a ProcessInfoReader; each block
                // creates it only if the field is still null, so whichever block runs first
                // creates it and both end up with the same reader.
                if (serviceContainer6.requestRecorder == null) {
                    ThreadPoolHolder threadPoolHolder2 = serviceContainer6.getThreadPoolHolder();
                    if (serviceContainer6.processInfoReader == null) {
                        serviceContainer6.processInfoReader = new ProcessInfoReader();
                    }
                    ProcessInfoReader processInfoReader = serviceContainer6.processInfoReader;
                    if (processInfoReader == null) {
                        processInfoReader = null;
                    }
                    serviceContainer6.requestRecorder = new RequestRecorder(threadPoolHolder2, processInfoReader);
                }
                RequestRecorder requestRecorder = serviceContainer6.requestRecorder;
                if (requestRecorder == null) {
                    requestRecorder = null;
                }
                ServiceContainer serviceContainer7 = this.container;
                // Same check on processInfoReader as above; because serviceContainer6 and
                // serviceContainer7 are the same container, this branch finds the reader set
                // whenever the recorder block created it.
                if (serviceContainer7.activityMonitor == null) {
                    ActivityManager activityManager = serviceContainer7.getActivityManager();
                    if (serviceContainer7.processInfoReader == null) {
                        serviceContainer7.processInfoReader = new ProcessInfoReader();
                    }
                    ProcessInfoReader processInfoReader = serviceContainer7.processInfoReader;
                    if (processInfoReader == null) {
                        processInfoReader = null;
                    }
                    serviceContainer7.activityMonitor = new ActivityMonitor(activityManager, processInfoReader);
                }
                ActivityMonitor activityMonitor = serviceContainer7.activityMonitor;
                if (activityMonitor == null) {
                    activityMonitor = null;
                }
                Context context = this.container.getContext();
                // "sensor" is Context.SENSOR_SERVICE; the manager is cached on the singleton, but
                // a new SensorMonitor is built around it for each CORE task with this container's
                // clock.
                if (singleton.sensorManager == null) {
                    singleton.sensorManager = (SensorManager) singleton.getContext().getSystemService("sensor");
                }
                SensorManager sensorManager = singleton.sensorManager;
                if (sensorManager == null) {
                    sensorManager = null;
                }
                ClockSource clockSource2 = this.container.getClockSource();
                SensorMonitor sensorMonitor = new SensorMonitor(sensorManager, clockSource2);
                ServiceContainer serviceContainer8 = this.container;
                // SignalStrengthTask is built once from the system stats provider and then shared
                // by every CORE task on this container.
                if (serviceContainer8.signalStrengthTask == null) {
                    SystemStatsProvider systemStatsProvider = serviceContainer8.getSystemStatsProvider();
                    serviceContainer8.signalStrengthTask = new SignalStrengthTask(systemStatsProvider);
                }
                SignalStrengthTask signalStrengthTask = serviceContainer8.signalStrengthTask;
                if (signalStrengthTask == null) {
                    signalStrengthTask = null;
                }
                JobLogger jobLogger = this.container.getJobLogger();
                ScheduleHelper scheduleHelper = singleton.getScheduleHelper();
                // The string argument is the last of the thirty-four constructor arguments, right
                // after the job logger.
                return new CoreTask(threadPoolHolder, deviceSdk, locationHelper, resultRecorder, serviceRegistry, threadLooper, dataStore, deviceInfo, connectivityHelper, contentObserverTask, simCount, settingsReader, cellSignalMonitor, trafficMonitor, wifiScanHelper, clockSource, pingHelper, batteryMonitor, locationTask, cellularInfo, networkMonitor, publicIpTask,
                        serverConfig, testRunner, audioManager, logWriter, requestRecorder, activityMonitor, context, sensorMonitor, signalStrengthTask, scheduleHelper, jobLogger, str);
            }
            case END_CORE: {
                // END_CORE repeats CORE's cell signal chain, so it still works when no CORE task
                // was created first; when one was, both receive the same cached CellSignalMonitor
                // and the same PingHelper.
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                ThreadLooper threadLooper = this.container.getThreadLooper();
                DataStore dataStore = this.container.getDataStore();
                ServiceContainer serviceContainer = this.container;
                if (serviceContainer.cellSignalMonitor == null) {
                    if (serviceContainer.cellSignalCollector == null) {
                        if (serviceContainer.cellInfoReader == null) {
                            serviceContainer.cellInfoReader = new CellInfoReader(serviceContainer.getThreadPoolHolder());
                        }
                        CellInfoReader cellInfoReader = serviceContainer.cellInfoReader;
                        if (cellInfoReader == null) {
                            cellInfoReader = null;
                        }
                        ThreadPoolHolder threadPoolHolder = serviceContainer.getThreadPoolHolder();
                        PhoneStateRegistry phoneStateRegistry = serviceContainer.getPhoneStateRegistry();
                        ServiceStateProvider serviceStateProvider = serviceContainer.getServiceStateProvider();
                        serviceContainer.cellSignalCollector = new CellSignalCollector(cellInfoReader, threadPoolHolder, phoneStateRegistry, serviceStateProvider);
                    }
                    CellSignalCollector cellSignalCollector = serviceContainer.cellSignalCollector;
                    if (cellSignalCollector == null) {
                        cellSignalCollector = null;
                    }
                    ThreadPoolHolder threadPoolHolder = serviceContainer.getThreadPoolHolder();
                    serviceContainer.cellSignalMonitor = new CellSignalMonitor(cellSignalCollector, threadPoolHolder);
                }
                CellSignalMonitor cellSignalMonitor = serviceContainer.cellSignalMonitor;
                if (cellSignalMonitor == null) {
                    cellSignalMonitor = null;
                }
                ClockSource clockSource = this.container.getClockSource();
                PingHelper pingHelper = getPingHelper();
                JobLogger jobLogger = this.container.getJobLogger();
                return new EndCoreTask(resultRecorder, threadLooper, dataStore, cellSignalMonitor, clockSource, pingHelper, jobLogger, str);
            }
            // Download, upload and latency gather the same shared network tester, settings store,
            // timer, schedule manager and connection tracker, plus a new LatencyTimer, TaskRunner
            // and SpeedTestDataSource for each task.
            case DOWNLOAD_SPEED: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                SettingsStore settingsStore = getSettingsStore();
                SpeedTestTimer timer = getTimer();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                DeviceInfo deviceInfo = this.container.getDeviceInfo();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                ConnectionTracker networkInfoProvider = getNetworkInfoProvider();
                // getCellularDataSource picks the SIM at this moment, so the task keeps the signal
                // source chosen when it was created; that source can be null when no SIM
                // qualified.
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                ClockSource clockSource = this.container.getClockSource();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                LogWriter logWriter = this.container.getLogWriter();
                JobLogger jobLogger = this.container.getJobLogger();
                // Arguments are matched by position, and this order (context, log writer, tracker,
                // runner, clock, ...) differs from the upload task's order.
                return new DownloadSpeedTask(context, logWriter, networkInfoProvider, taskRunner, clockSource, latencyTimer, jobLogger, timer, scheduleManager, resultRecorder, cellularDataSource, settingsStore, deviceInfo, networkTester, str);
            }
            // Upload takes everything download takes plus the application context holder, passed
            // in a different constructor order.
            case UPLOAD_SPEED: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                SettingsStore settingsStore = getSettingsStore();
                SpeedTestTimer timer = getTimer();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                DeviceInfo deviceInfo = this.container.getDeviceInfo();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                ClockSource clockSource = this.container.getClockSource();
                ConnectionTracker networkInfoProvider = getNetworkInfoProvider();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
                LogWriter logWriter = this.container.getLogWriter();
                TaskRunner taskRunner = createTaskRunner();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                JobLogger jobLogger = this.container.getJobLogger();
                return new UploadSpeedTask(context, networkTester, settingsStore, timer, scheduleManager, deviceInfo, resultRecorder, clockSource, networkInfoProvider, cellularDataSource, applicationContextHolder, latencyTimer, taskRunner, logWriter, jobLogger, str);
            }
            // Latency collects the same collaborators as download and passes them to LatencyTask
            // in exactly the same order.
            case LATENCY: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                DeviceInfo deviceInfo = this.container.getDeviceInfo();
                SettingsStore settingsStore = getSettingsStore();
                SpeedTestTimer timer = getTimer();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                ClockSource clockSource = this.container.getClockSource();
                ConnectionTracker networkInfoProvider = getNetworkInfoProvider();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                LogWriter logWriter = this.container.getLogWriter();
                JobLogger jobLogger = this.container.getJobLogger();
                return new LatencyTask(context, logWriter, networkInfoProvider, taskRunner, clockSource, latencyTimer, jobLogger, timer, scheduleManager, resultRecorder, cellularDataSource, settingsStore, deviceInfo, networkTester, str);
            }
            // All three result-sending cases go through createJob; here the job type stays
            // SEND_RESULTS and the list is empty.
            case SEND_RESULTS:
                return createJob(JobType.SEND_RESULTS, kotlin.collections.CollectionsKt.emptyList(), str);
            case SEND_DAILY_RESULTS: {
                // The daily variant keeps its own job type and passes the one-element list
                // ["daily"].
                List list = kotlin.collections.CollectionsKt.listOf("daily");
                return createJob(JobType.SEND_DAILY_RESULTS, list, str);
            }
            case SEND_SINGLE_TASK_RESULT: {
                // The single-result variant is reported as SEND_RESULTS, not as its own type, and
                // the string argument appears twice. For a string "abc" the JobTask gets list
                // ["abc"], type SEND_RESULTS and final string "abc".
                List list = kotlin.collections.CollectionsKt.listOf(str);
                return createJob(JobType.SEND_RESULTS, list, str);
            }
            case OPTIONAL_LOCATION: {
                // The task is named by the enum constant, here "OPTIONAL_LOCATION", and the false
                // flag sets it apart from VALID_LOCATION and MANDATORY_LOCATION, which pass true.
                String name = jobType.name();
                JobLogger jobLogger = this.container.getJobLogger();
                LocationHelper locationHelper = this.container.getLocationHelper();
                ClockSource clockSource = this.container.getClockSource();
                return new LocationCheckTask(name, false, locationHelper, clockSource, jobLogger, str);
            }
            // Both FRESH_LOCATION cases take the clock, location helper, public IP task and
            // logger; only the known-WiFi variant adds a KnownWifiSource and builds a
            // KnownWifiTask.
            case FRESH_LOCATION_OR_WIFI_IP: {
                ClockSource clockSource = this.container.getClockSource();
                LocationHelper locationHelper = this.container.getLocationHelper();
                PublicIpTask publicIpTask = this.container.getPublicIpTask();
                JobLogger jobLogger = this.container.getJobLogger();
                return new FreshLocationWifiTask(clockSource, locationHelper, publicIpTask, jobLogger, str);
            }
            case FRESH_LOCATION_OR_KNOWN_WIFI_IP: {
                ClockSource clockSource = this.container.getClockSource();
                LocationHelper locationHelper = this.container.getLocationHelper();
                PublicIpTask publicIpTask = this.container.getPublicIpTask();
                JobLogger jobLogger = this.container.getJobLogger();
                KnownWifiSource knownWifiSource = this.container.getKnownWifiSource();
                return new KnownWifiTask(clockSource, locationHelper, publicIpTask, knownWifiSource, jobLogger, str);
            }
            case CONNECTIVITY_ASSISTANT: {
                // ConnectivityAssistant is built once from the schedule manager, a cached helper
                // and the network state provider; later tasks of this type share it.
                ServiceContainer serviceContainer = this.container;
                if (serviceContainer.connectivityAssistant == null) {
                    ScheduleManager scheduleManager = serviceContainer.getScheduleManager();
                    if (serviceContainer.connectivityAssistantHelper == null) {
                        // The cast requires getServiceLocator() to return a DefaultServiceLocator;
                        // any other implementation makes the first build throw ClassCastException.
                        DefaultServiceLocator serviceLocator = (DefaultServiceLocator) serviceContainer.getServiceLocator();
                        ApplicationContextHolder applicationContextHolder = serviceContainer.getApplicationContextHolder();
                        serviceContainer.connectivityAssistantHelper = new ConnectivityAssistantHelper(serviceLocator, applicationContextHolder);
                    }
                    ConnectivityAssistantHelper connectivityAssistantHelper = serviceContainer.connectivityAssistantHelper;
                    if (connectivityAssistantHelper == null) {
                        connectivityAssistantHelper = null;
                    }
                    NetworkStateProvider networkStateProvider = serviceContainer.getNetworkStateProvider();
                    serviceContainer.connectivityAssistant = new ConnectivityAssistant(scheduleManager, connectivityAssistantHelper, networkStateProvider);
                }
                ConnectivityAssistant connectivityAssistant = serviceContainer.connectivityAssistant;
                if (connectivityAssistant == null) {
                    connectivityAssistant = null;
                }
                JobLogger jobLogger = this.container.getJobLogger();
                ClockSource clockSource = this.container.getClockSource();
                Context context = this.container.getContext();
                ServiceContainer serviceContainer2 = this.container;
                // NonThrottleListener is created once with no arguments and shared by every
                // connectivity assistant job built on this container.
                if (serviceContainer2.nonThrottleListener == null) {
                    serviceContainer2.nonThrottleListener = new NonThrottleListener();
                }
                NonThrottleListener nonThrottleListener = serviceContainer2.nonThrottleListener;
                if (nonThrottleListener == null) {
                    nonThrottleListener = null;
                }
                return new ConnectivityAssistantJob(connectivityAssistant, clockSource, context, nonThrottleListener, jobLogger, str);
            }
            case VALID_LOCATION:
            // VALID_LOCATION and MANDATORY_LOCATION share one branch; only the name from
            // jobType.name() differs, and both pass true where OPTIONAL_LOCATION passes false.
            case MANDATORY_LOCATION: {
                String name = jobType.name();
                JobLogger jobLogger = this.container.getJobLogger();
                LocationHelper locationHelper = this.container.getLocationHelper();
                ClockSource clockSource = this.container.getClockSource();
                return new LocationCheckTask(name, true, locationHelper, clockSource, jobLogger, str);
            }
            case UDP: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                // Params and config are read from their holders and cast at creation time; a later
                // change of the holder's value does not replace the objects this task already
                // received.
                UdpParams udpParams = (UdpParams) this.container.udpParamsHolder.getValue();
                UdpConfig udpConfig = (UdpConfig) this.container.udpConfigHolder.getValue();
                ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                LogWriter logWriter = this.container.getLogWriter();
                return new UdpTask(context, networkTester, clockSource, applicationContextHolder, scheduleManager, udpParams, udpConfig, cellularDataSource, latencyTimer, taskRunner, logWriter, jobLogger, str);
            }
            case UDP_VERIFICATION: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                // Verification takes its UdpConfig from udpVerificationConfigHolder instead of
                // udpConfigHolder, while its UdpParams come from the same holder as the UDP case;
                // a new UdpVerifier is made for each task.
                UdpConfig udpConfig = (UdpConfig) this.container.udpVerificationConfigHolder.getValue();
                UdpVerifier udpVerifier = new UdpVerifier();
                UdpParams udpParams = (UdpParams) this.container.udpParamsHolder.getValue();
                ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                LogWriter logWriter = this.container.getLogWriter();
                return new UdpVerificationTask(context, networkTester, clockSource, applicationContextHolder, scheduleManager, udpConfig, udpVerifier, udpParams, cellularDataSource, latencyTimer, taskRunner, logWriter, jobLogger, str);
            }
            // The throughput download, upload and ICMP cases pass identical argument lists:
            // context, tester, clock, logger, a new LatencyTimer and TaskRunner, a new cellular
            // data source, the log writer and the string.
            case THROUGHPUT_DOWNLOAD: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LogWriter logWriter = this.container.getLogWriter();
                return new ThroughputDownloadTask(context, networkTester, clockSource, jobLogger, latencyTimer, taskRunner, cellularDataSource, logWriter, str);
            }
            case VIDEO: {
                // VIDEO draws from two places: the video source, result holder and player config
                // are cached on this.container, while VideoDependencies and the task's database
                // come from AppSingleton.instance.
                NetworkTester networkTester = getNetworkTools();
                ServiceContainer serviceContainer = this.container;
                if (serviceContainer.videoSource == null) {
                    serviceContainer.videoSource = new VideoSource();
                }
                VideoSource videoSource = serviceContainer.videoSource;
                if (videoSource == null) {
                    videoSource = null;
                }
                ClockSource clockSource = this.container.getClockSource();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                JobLogger jobLogger = this.container.getJobLogger();
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                ServiceContainer singleton = AppSingleton.instance;
                // VideoDependencies only bundles five objects built once; below they are unpacked
                // and handed, with a freshly chosen signal source, to a new VideoSignalCollector
                // for each task.
                if (singleton.videoDependencies == null) {
                    if (singleton.cellInfoReader == null) {
                        singleton.cellInfoReader = new CellInfoReader(singleton.getThreadPoolHolder());
                    }
                    CellInfoReader cellInfoReader = singleton.cellInfoReader;
                    if (cellInfoReader == null) {
                        cellInfoReader = null;
                    }
                    NetworkStateProvider networkStateProvider = singleton.getNetworkStateProvider();
                    ThreadPoolHolder threadPoolHolder2 = singleton.getThreadPoolHolder();
                    PhoneStateRegistry phoneStateRegistry = singleton.getPhoneStateRegistry();
                    ServiceStateProvider serviceStateProvider = singleton.getServiceStateProvider();
                    singleton.videoDependencies = new VideoDependencies(cellInfoReader, networkStateProvider, threadPoolHolder2, phoneStateRegistry, serviceStateProvider);
                }
                VideoDependencies videoDependencies = singleton.videoDependencies;
                if (videoDependencies == null) {
                    videoDependencies = null;
                }
                // getSignalSource runs for each VIDEO task, so each collector is tied to the SIM
                // chosen at creation, or to null when none qualifies.
                SignalSource signalSource = getSignalSource();
                CellInfoReader cellInfoReader = videoDependencies.cellInfoReader;
                NetworkStateProvider networkStateProvider = videoDependencies.networkStateProvider;
                ThreadPoolHolder threadPoolHolder2 = videoDependencies.threadPoolHolder;
                PhoneStateRegistry phoneStateRegistry = videoDependencies.phoneStateRegistry;
                ServiceStateProvider serviceStateProvider = videoDependencies.serviceStateProvider;
                VideoSignalCollector videoSignalCollector = new VideoSignalCollector(signalSource, cellInfoReader, networkStateProvider, threadPoolHolder2, phoneStateRegistry, serviceStateProvider);
                ConnectionHelper connectionHelper = this.container.getConnectionHelper();
                Database database = this.container.getDatabase();
                // A new DataRecorder per task over this container's database, while VideoTask also
                // gets the singleton's database as a separate argument.
                DataRecorder dataRecorder = new DataRecorder(database);
                ServiceContainer serviceContainer2 = this.container;
                if (serviceContainer2.videoResultHolder == null) {
                    serviceContainer2.videoResultHolder = new VideoResultHolder();
                }
                VideoResultHolder videoResultHolder = serviceContainer2.videoResultHolder;
                if (videoResultHolder == null) {
                    videoResultHolder = null;
                }
                ServiceContainer serviceContainer3 = this.container;
                // VideoPlayerConfig is cached after its first build; its VideoSettings reads the
                // resource provider's keyValueStore, while the VideoCache uses getKeyValueStore(),
                // and the cache sits on its own field so it too is built once.
                if (serviceContainer3.videoPlayerConfig == null) {
                    KeyValueStore keyValueStore = serviceContainer3.getResourceProvider().keyValueStore;
                    VideoSettings videoSettings = new VideoSettings(keyValueStore);
                    if (serviceContainer3.videoCache == null) {
                        KeyValueStore keyValueStore2 = serviceContainer3.getKeyValueStore();
                        serviceContainer3.videoCache = new VideoCache(keyValueStore2);
                    }
                    VideoCache videoCache = serviceContainer3.videoCache;
                    if (videoCache == null) {
                        videoCache = null;
                    }
                    serviceContainer3.videoPlayerConfig = new VideoPlayerConfig(videoSettings, videoCache);
                }
                VideoPlayerConfig videoPlayerConfig = serviceContainer3.videoPlayerConfig;
                if (videoPlayerConfig == null) {
                    videoPlayerConfig = null;
                }
                // The task receives the SdkConfig object the config holder returns now, not the
                // holder itself.
                SdkConfig sdkConfig = this.container.getConfigHolder().getConfig();
                Database database2 = singleton.getDatabase();
                ServerSelector serverSelector = this.container.getServerSelector();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                LogWriter logWriter = this.container.getLogWriter();
                return new VideoTask(networkTester, videoSource, clockSource, scheduleManager, threadPoolHolder, videoSignalCollector, connectionHelper, dataRecorder, videoResultHolder, videoPlayerConfig, sdkConfig, serverSelector, database2, jobLogger, cellularDataSource, latencyTimer, taskRunner, logWriter, str);
            }
            case DAILY: {
                // DAILY takes the database from AppSingleton.instance for the task and from
                // this.container for its new DataRecorder; the two are the same object only when
                // the container is that singleton.
                DeviceSdk deviceSdk = this.container.getDeviceSdk();
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                int simCount = ServiceContainer.findSimCount();
                DeviceInfo deviceInfo = this.container.getDeviceInfo();
                ConnectivityHelper connectivityHelper = this.container.getConnectivityHelper();
                Database database = AppSingleton.instance.getDatabase();
                SettingsReader settingsReader = this.container.getSettingsReader();
                ConnectionHelper connectionHelper = this.container.getConnectionHelper();
                ServiceContainer serviceContainer = this.container;
                // DailyDependencies bundles usage history, clock, network state and a
                // DailyCounter; the bundle and the counter are each built once per container, so
                // every daily task shares one counter.
                if (serviceContainer.dailyDependencies == null) {
                    UsageHistory usageHistory = serviceContainer.getUsageHistory();
                    ClockSource clockSource2 = serviceContainer.getClockSource();
                    NetworkStateProvider networkStateProvider = serviceContainer.getNetworkStateProvider();
                    if (serviceContainer.dailyCounter == null) {
                        serviceContainer.dailyCounter = new DailyCounter();
                    }
                    DailyCounter dailyCounter = serviceContainer.dailyCounter;
                    if (dailyCounter == null) {
                        dailyCounter = null;
                    }
                    serviceContainer.dailyDependencies = new DailyDependencies(usageHistory, clockSource2, networkStateProvider, dailyCounter);
                }
                DailyDependencies dailyDependencies = serviceContainer.dailyDependencies;
                if (dailyDependencies == null) {
                    dailyDependencies = null;
                }
                LogWriter logWriter = this.container.getLogWriter();
                Database database2 = this.container.getDatabase();
                DataRecorder dataRecorder = new DataRecorder(database2);
                PublicIpTask publicIpTask = this.container.getPublicIpTask();
                return new DailyTask(deviceSdk, threadPoolHolder, simCount, clockSource, deviceInfo, connectivityHelper, database, settingsReader, connectionHelper, dailyDependencies, logWriter, dataRecorder, publicIpTask, jobLogger, str);
            }
            case PUBLIC_IP: {
                // PUBLIC_IP wraps the container's PublicIpTask in a job together with the result
                // recorder and the shared PingHelper.
                PublicIpTask publicIpTask = this.container.getPublicIpTask();
                ClockSource clockSource = this.container.getClockSource();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                JobLogger jobLogger = this.container.getJobLogger();
                PingHelper pingHelper = getPingHelper();
                return new PublicIpJobTask(publicIpTask, clockSource, resultRecorder, pingHelper, jobLogger, str);
            }
            case TRACEROUTE: {
                // TRACEROUTE gets a new TracerouteHelper for each task; the rest follows the
                // throughput pattern plus the schedule manager and application context holder.
                ClockSource clockSource = this.container.getClockSource();
                TracerouteHelper tracerouteHelper = new TracerouteHelper();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                LogWriter logWriter = this.container.getLogWriter();
                ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
                JobLogger jobLogger = this.container.getJobLogger();
                return new TracerouteTask(clockSource, tracerouteHelper, latencyTimer, taskRunner, cellularDataSource, scheduleManager, applicationContextHolder, logWriter, jobLogger, str);
            }
            case TRIM_DATABASE_TABLES: {
                // The database helper comes from AppSingleton.instance, while clock and logger
                // come from this.container.
                DatabaseHelper databaseHelper = AppSingleton.instance.getDatabaseHelper();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                return new TrimDatabaseTask(databaseHelper, clockSource, jobLogger, str);
            }
            case LOW_DATA_TRANSFER: {
                // As in TRIM_DATABASE_TABLES, the schedule helper is read from the singleton and
                // the clock and logger from this.container.
                ScheduleHelper scheduleHelper = AppSingleton.instance.getScheduleHelper();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                return new LowDataTransferTask(scheduleHelper, clockSource, jobLogger, str);
            }
            case SCHEDULER_INFO: {
                JobLogger jobLogger = this.container.getJobLogger();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                ClockSource clockSource = this.container.getClockSource();
                return new SchedulerInfoTask(jobLogger, scheduleManager, clockSource, str);
            }
            case THROUGHPUT_UPLOAD: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LogWriter logWriter = this.container.getLogWriter();
                return new ThroughputUploadTask(context, networkTester, clockSource, jobLogger, latencyTimer, taskRunner, cellularDataSource, logWriter, str);
            }
            case THROUGHPUT_SERVER_RESPONSE: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LocationHelper locationHelper = this.container.getLocationHelper();
                LogWriter logWriter = this.container.getLogWriter();
                // Server-response throughput reads the same udpConfigHolder as the UDP case and is
                // the only throughput case that also takes the location helper.
                UdpConfig udpConfig = (UdpConfig) this.container.udpConfigHolder.getValue();
                return new ThroughputServerResponseTask(context, networkTester, clockSource, udpConfig, jobLogger, latencyTimer, taskRunner, cellularDataSource, locationHelper, logWriter, str);
            }
            case FLUSH_CONNECTION_INFO: {
                ClockSource clockSource = this.container.getClockSource();
                LogWriter logWriter = this.container.getLogWriter();
                JobLogger jobLogger = this.container.getJobLogger();
                DeviceSdk deviceSdk = this.container.getDeviceSdk();
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                // Looks up the SIM count through the same static call used by CORE, DAILY and
                // WIFI_SCAN.
                int simCount = ServiceContainer.findSimCount();
                return new FlushConnectionInfoTask(clockSource, logWriter, jobLogger, deviceSdk, threadPoolHolder, simCount, str);
            }
            case THROUGHPUT_ICMP: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LogWriter logWriter = this.container.getLogWriter();
                return new ThroughputIcmpTask(context, networkTester, clockSource, jobLogger, latencyTimer, taskRunner, cellularDataSource, logWriter, str);
            }
            case THROUGHPUT_ICMP_PING: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LogWriter logWriter = this.container.getLogWriter();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                // ICMP ping takes its config from icmpPingConfigHolder at creation; ICMP
                // traceroute below gets the schedule manager too but no such config.
                IcmpPingConfig icmpPingConfig = (IcmpPingConfig) this.container.icmpPingConfigHolder.getValue();
                return new IcmpPingTask(context, networkTester, clockSource, scheduleManager, icmpPingConfig, jobLogger, latencyTimer, taskRunner, cellularDataSource, logWriter, str);
            }
            case THROUGHPUT_ICMP_TRACEROUTE: {
                Context context = this.container.getContext();
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                this.container.getPingLogger();
                LatencyTimer latencyTimer = new LatencyTimer();
                TaskRunner taskRunner = createTaskRunner();
                SpeedTestDataSource cellularDataSource = getCellularDataSource();
                LogWriter logWriter = this.container.getLogWriter();
                ScheduleManager scheduleManager = this.container.getScheduleManager();
                return new IcmpTracerouteTask(context, networkTester, clockSource, scheduleManager, jobLogger, latencyTimer, taskRunner, cellularDataSource, logWriter, str);
            }
            case WIFI_SCAN: {
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                LocationHelper locationHelper = this.container.getLocationHelper();
                ConnectivityHelper connectivityHelper = this.container.getConnectivityHelper();
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                DeviceSdk deviceSdk = this.container.getDeviceSdk();
                int simCount = ServiceContainer.findSimCount();
                LogWriter logWriter = this.container.getLogWriter();
                ServiceContainer serviceContainer = this.container;
                // WifiScanner is cached and built from the WifiManager alone.
                if (serviceContainer.wifiScanner == null) {
                    WifiManager wifiManager = serviceContainer.getWifiManager();
                    serviceContainer.wifiScanner = new WifiScanner(wifiManager);
                }
                WifiScanner wifiScanner = serviceContainer.wifiScanner;
                if (wifiScanner == null) {
                    wifiScanner = null;
                }
                ServiceContainer serviceContainer2 = this.container;
                // wifiInfoElementHolder and wifiScanResultHolder are the same container fields
                // used by WIFI_INFORMATION_ELEMENTS, so a scan job and an information-elements job
                // built on one container share both holder objects.
                if (serviceContainer2.wifiInfoElementHolder == null) {
                    serviceContainer2.wifiInfoElementHolder = new WifiInfoElementHolder();
                }
                WifiInfoElementHolder wifiInfoElementHolder = serviceContainer2.wifiInfoElementHolder;
                if (wifiInfoElementHolder == null) {
                    wifiInfoElementHolder = null;
                }
                ServiceContainer serviceContainer3 = this.container;
                if (serviceContainer3.wifiScanResultHolder == null) {
                    serviceContainer3.wifiScanResultHolder = new WifiScanResultHolder();
                }
                WifiScanResultHolder wifiScanResultHolder = serviceContainer3.wifiScanResultHolder;
                if (wifiScanResultHolder == null) {
                    wifiScanResultHolder = null;
                }
                return new WifiScanJob(clockSource, locationHelper, connectivityHelper, threadPoolHolder, deviceSdk, simCount, jobLogger, logWriter, wifiScanner, wifiInfoElementHolder, wifiScanResultHolder, str);
            }
            case WIFI_INFORMATION_ELEMENTS: {
                ThreadPoolHolder threadPoolHolder = this.container.getThreadPoolHolder();
                ClockSource clockSource = this.container.getClockSource();
                WifiManager wifiManager = this.container.getWifiManager();
                ServiceContainer serviceContainer = this.container;
                // Same lazy creation of the two holders as in WIFI_SCAN; whichever of the two job
                // types is created first builds them.
                if (serviceContainer.wifiInfoElementHolder == null) {
                    serviceContainer.wifiInfoElementHolder = new WifiInfoElementHolder();
                }
                WifiInfoElementHolder wifiInfoElementHolder = serviceContainer.wifiInfoElementHolder;
                if (wifiInfoElementHolder == null) {
                    wifiInfoElementHolder = null;
                }
                ServiceContainer serviceContainer2 = this.container;
                if (serviceContainer2.wifiScanResultHolder == null) {
                    serviceContainer2.wifiScanResultHolder = new WifiScanResultHolder();
                }
                WifiScanResultHolder wifiScanResultHolder = serviceContainer2.wifiScanResultHolder;
                if (wifiScanResultHolder == null) {
                    wifiScanResultHolder = null;
                }
                JobLogger jobLogger = this.container.getJobLogger();
                return new WifiInformationElementsJob(threadPoolHolder, clockSource, wifiManager, wifiInfoElementHolder, wifiScanResultHolder, jobLogger, str);
            }
            case SEND_MLVIS_LOGS: {
                // Collects the same result-path objects createJob uses, but builds an MlvisLogJob
                // with a log sender and formatter cached on AppSingleton.instance and the fixed
                // type SEND_MLVIS_LOGS.
                Context context = this.container.getContext();
                ConfigHolder configHolder = this.container.getConfigHolder();
                ApplicationContextHolder applicationContextHolder = this.container.getApplicationContextHolder();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                ResultSender resultSender = this.container.getResultSender();
                ResultCollector resultCollector = this.container.getResultCollector();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                AppSingleton singleton = AppSingleton.instance;
                // MlvisLogSender is built once from context, network state, log store, key-value
                // store, an AppInfoProvider and a LogEncoder; the last two are also cached on the
                // singleton.
                if (singleton.mlvisLogSender == null) {
                    Context context2 = singleton.getContext();
                    NetworkStateProvider networkStateProvider = singleton.getNetworkStateProvider();
                    LogStore logStore = singleton.getLogStore();
                    KeyValueStore keyValueStore = singleton.getKeyValueStore();
                    if (singleton.appInfoProvider == null) {
                        Context context3 = singleton.getContext();
                        singleton.appInfoProvider = new AppInfoProvider(context3);
                    }
                    AppInfoProvider appInfoProvider = singleton.appInfoProvider;
                    if (appInfoProvider == null) {
                        appInfoProvider = null;
                    }
                    ApplicationContextHolder applicationContextHolder2 = singleton.getApplicationContextHolder();
                    if (singleton.logEncoder == null) {
                        singleton.logEncoder = new LogEncoder();
                    }
                    LogEncoder logEncoder = singleton.logEncoder;
                    if (logEncoder == null) {
                        logEncoder = null;
                    }
                    singleton.mlvisLogSender = new MlvisLogSender(context2, networkStateProvider, logStore, keyValueStore, appInfoProvider, applicationContextHolder2, logEncoder);
                }
                MlvisLogSender mlvisLogSender = singleton.mlvisLogSender;
                if (mlvisLogSender == null) {
                    mlvisLogSender = null;
                }
                // The formatter shares the log store and network state provider with the sender
                // and adds the thread pool holder and application context holder.
                if (singleton.mlvisLogFormatter == null) {
                    LogStore logStore = singleton.getLogStore();
                    NetworkStateProvider networkStateProvider = singleton.getNetworkStateProvider();
                    ThreadPoolHolder threadPoolHolder = singleton.getThreadPoolHolder();
                    ApplicationContextHolder applicationContextHolder2 = singleton.getApplicationContextHolder();
                    singleton.mlvisLogFormatter = new MlvisLogFormatter(logStore, networkStateProvider, threadPoolHolder, applicationContextHolder2);
                }
                MlvisLogFormatter mlvisLogFormatter = singleton.mlvisLogFormatter;
                if (mlvisLogFormatter == null) {
                    mlvisLogFormatter = null;
                }
                JobType sendMlvisLogs = JobType.SEND_MLVIS_LOGS;
                return new MlvisLogJob(context, configHolder, resultSender, applicationContextHolder, clockSource, resultCollector, resultRecorder, mlvisLogSender, mlvisLogFormatter, jobLogger, sendMlvisLogs, str);
            }
            case HTTP_HEAD_LATENCY: {
                // HTTP_HEAD_LATENCY and CHECK_BACKGROUND_NETWORK_RESTRICTIONS both use the shared
                // NetworkTester; the latter also receives the result recorder.
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                return new HttpHeadLatencyTask(networkTester, clockSource, jobLogger, str);
            }
            case CHECK_BACKGROUND_NETWORK_RESTRICTIONS: {
                NetworkTester networkTester = getNetworkTools();
                ClockSource clockSource = this.container.getClockSource();
                JobLogger jobLogger = this.container.getJobLogger();
                ResultRecorder resultRecorder = this.container.getResultRecorder();
                return new BackgroundRestrictionsTask(networkTester, clockSource, resultRecorder, jobLogger, str);
            }
            case SDK_TASK_LOGGER: {
                // The job type is concatenated into the message, so the exception text names the
                // rejected type.
                String message = "Type " + jobType + " cannot be instantiated by the JobFactory";
                throw new IllegalArgumentException(message);
            }
            default:
                // Reached by any JobType constant without its own case; Kotlin's
                // NoWhenBranchMatchedException is thrown rather than a null task being returned.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns the container's single NetworkTester, assembling it on the first call from
     * twenty-two parts. Shared probes and trackers are cached on their own fields, while the four
     * connection probes and the byte, packet, timing and error recorders are created for this
     * build only; since the tester is then cached, they are made once per container.
     */
    public final NetworkTester getNetworkTools() {
        ServiceContainer serviceContainer = this.container;
        if (serviceContainer.networkTester == null) {
            Context context = serviceContainer.getContext();
            ConnectivityHelper connectivityHelper = serviceContainer.getConnectivityHelper();
            if (serviceContainer.cellularProbe == null) {
                // The telephony manager comes from the device info's SIM info, and is read again
                // from the same place for the tester itself below.
                TelephonyManager telephonyManager = serviceContainer.getDeviceInfo().getSimInfo().telephonyManager;
                Context context2 = serviceContainer.getContext();
                ConnectivityHelper connectivityHelper2 = serviceContainer.getConnectivityHelper();
                ThreadPoolHolder threadPoolHolder = serviceContainer.getThreadPoolHolder();
                SimInfoProvider simInfoProvider = serviceContainer.getSimInfoProvider();
                DeviceSdk deviceSdk = serviceContainer.getDeviceSdk();
                serviceContainer.cellularProbe = new CellularProbe(context2, telephonyManager, connectivityHelper2, threadPoolHolder, simInfoProvider, deviceSdk);
            }
            CellularProbe cellularProbe = serviceContainer.cellularProbe;
            if (cellularProbe == null) {
                cellularProbe = null;
            }
            // BandwidthProbe combines the server selector, a cached EndpointCache over the
            // key-value store and the SIM info provider.
            if (serviceContainer.bandwidthProbe == null) {
                ServerSelector serverSelector = serviceContainer.getServerSelector();
                if (serviceContainer.endpointCache == null) {
                    KeyValueStore keyValueStore = serviceContainer.getKeyValueStore();
                    serviceContainer.endpointCache = new EndpointCache(keyValueStore);
                }
                EndpointCache endpointCache = serviceContainer.endpointCache;
                if (endpointCache == null) {
                    endpointCache = null;
                }
                SimInfoProvider simInfoProvider = serviceContainer.getSimInfoProvider();
                serviceContainer.bandwidthProbe = new BandwidthProbe(serverSelector, endpointCache, simInfoProvider);
            }
            BandwidthProbe bandwidthProbe = serviceContainer.bandwidthProbe;
            if (bandwidthProbe == null) {
                bandwidthProbe = null;
            }
            ResultRecorder resultRecorder = serviceContainer.getResultRecorder();
            TelephonyManager telephonyManager = serviceContainer.getDeviceInfo().getSimInfo().telephonyManager;
            ThreadPoolHolder threadPoolHolder = serviceContainer.getThreadPoolHolder();
            if (serviceContainer.signalMonitor == null) {
                serviceContainer.signalMonitor = new SignalMonitor();
            }
            SignalMonitor signalMonitor = serviceContainer.signalMonitor;
            if (signalMonitor == null) {
                signalMonitor = null;
            }
            KeyValueStore keyValueStore = serviceContainer.getKeyValueStore();
            DeviceSdk deviceSdk = serviceContainer.getDeviceSdk();
            ThreadFactory threadFactory = serviceContainer.getThreadFactory();
            // NetworkScheduler and NetworkJobPolicy are built from the same task scheduler and
            // network state provider, each cached on its own field.
            if (serviceContainer.networkScheduler == null) {
                serviceContainer.networkScheduler = new NetworkScheduler(serviceContainer.getTaskScheduler(), serviceContainer.getNetworkStateProvider());
            }
            NetworkScheduler networkScheduler = serviceContainer.networkScheduler;
            if (networkScheduler == null) {
                networkScheduler = null;
            }
            if (serviceContainer.networkJobPolicy == null) {
                TaskScheduler taskScheduler = serviceContainer.getTaskScheduler();
                NetworkStateProvider networkStateProvider = serviceContainer.getNetworkStateProvider();
                serviceContainer.networkJobPolicy = new NetworkJobPolicy(taskScheduler, networkStateProvider);
            }
            NetworkJobPolicy networkJobPolicy = serviceContainer.networkJobPolicy;
            if (networkJobPolicy == null) {
                networkJobPolicy = null;
            }
            if (serviceContainer.dataUsageTracker == null) {
                Database database = serviceContainer.getDatabase();
                serviceContainer.dataUsageTracker = new DataUsageTracker(database);
            }
            DataUsageTracker dataUsageTracker = serviceContainer.dataUsageTracker;
            if (dataUsageTracker == null) {
                dataUsageTracker = null;
            }
            // Each of the four probes makes its own getConnectionHelper() call; they share one
            // helper only if that getter returns the same object.
            ConnectionHelper connectionHelper = serviceContainer.getConnectionHelper();
            ConnectionProbe connectionProbe = new ConnectionProbe(connectionHelper);
            ConnectionHelper connectionHelper2 = serviceContainer.getConnectionHelper();
            RequestProbe requestProbe = new RequestProbe(connectionHelper2);
            ConnectionHelper connectionHelper3 = serviceContainer.getConnectionHelper();
            ResponseProbe responseProbe = new ResponseProbe(connectionHelper3);
            ConnectionHelper connectionHelper4 = serviceContainer.getConnectionHelper();
            TransferProbe transferProbe = new TransferProbe(connectionHelper4);
            ByteCounter byteCounter = new ByteCounter();
            PacketCounter packetCounter = new PacketCounter();
            TimingRecorder timingRecorder = new TimingRecorder();
            ErrorRecorder errorRecorder = new ErrorRecorder();
            // Argument order differs from the order the parts were built in; byteCounter comes
            // before connectionProbe, and timingRecorder before packetCounter.
            serviceContainer.networkTester = new NetworkTester(context, connectivityHelper, cellularProbe, bandwidthProbe, resultRecorder, telephonyManager, threadPoolHolder, signalMonitor, keyValueStore, deviceSdk, threadFactory, networkScheduler, networkJobPolicy, dataUsageTracker, byteCounter, connectionProbe, timingRecorder, packetCounter, errorRecorder, transferProbe, requestProbe,
                    responseProbe);
        }
        NetworkTester networkTester = serviceContainer.networkTester;
        if (networkTester == null) {
            return null;
        }
        return networkTester;
    }

    /**
     * Returns a new SpeedTestDataSource on each call, pairing the SIM chosen by getSignalSource at
     * this moment with the container's shared SpeedDataLoader. The loader and the SpeedDataHolder
     * that carries it are built once; only the signal source changes between calls.
     */
    public final SpeedTestDataSource getCellularDataSource() {
        ServiceContainer serviceContainer = this.container;
        // The holder is read straight from the field, so the build below runs only while it is
        // still null.
        SpeedDataHolder speedDataHolder = serviceContainer.speedDataHolder;
        if (speedDataHolder == null) {
            if (serviceContainer.speedTestDataLoader == null) {
                NetworkStateProvider networkStateProvider = serviceContainer.getNetworkStateProvider();
                // The collector is shared with the CellSignalMonitor chain in CORE and END_CORE;
                // whichever path runs first creates it, and the nested null checks stop a second
                // one being made.
                if (serviceContainer.cellSignalCollector == null) {
                    if (serviceContainer.cellInfoReader == null) {
                        serviceContainer.cellInfoReader = new CellInfoReader(serviceContainer.getThreadPoolHolder());
                    }
                    CellInfoReader cellInfoReader = serviceContainer.cellInfoReader;
                    if (cellInfoReader == null) {
                        cellInfoReader = null;
                    }
                    ThreadPoolHolder threadPoolHolder = serviceContainer.getThreadPoolHolder();
                    PhoneStateRegistry phoneStateRegistry = serviceContainer.getPhoneStateRegistry();
                    ServiceStateProvider serviceStateProvider = serviceContainer.getServiceStateProvider();
                    serviceContainer.cellSignalCollector = new CellSignalCollector(cellInfoReader, threadPoolHolder, phoneStateRegistry, serviceStateProvider);
                }
                CellSignalCollector cellSignalCollector = serviceContainer.cellSignalCollector;
                if (cellSignalCollector == null) {
                    cellSignalCollector = null;
                }
                serviceContainer.speedTestDataLoader = new SpeedDataLoader(networkStateProvider, cellSignalCollector);
            }
            SpeedDataLoader speedDataLoader = serviceContainer.speedTestDataLoader;
            if (speedDataLoader == null) {
                speedDataLoader = null;
            }
            // Once set, the holder keeps this loader for the life of the container, since nothing
            // in this class replaces it.
            serviceContainer.speedDataHolder = new SpeedDataHolder(speedDataLoader);
        }
        SpeedDataHolder speedDataHolder2 = serviceContainer.speedDataHolder;
        if (speedDataHolder2 == null) {
            speedDataHolder2 = null;
        }
        SignalSource signalSource = getSignalSource();
        // The loader is read from the holder, not from speedTestDataLoader; the two match when the
        // holder was built by the block above.
        SpeedDataLoader speedDataLoader2 = speedDataHolder2.dataLoader;
        return new SpeedTestDataSource(signalSource, speedDataLoader2);
    }

    /**
     * Returns the single SpeedTestTimer on the container; download, upload and latency tasks share
     * it.
     */
    public final SpeedTestTimer getTimer() {
        ServiceContainer serviceContainer = this.container;
        if (serviceContainer.timer == null) {
            serviceContainer.timer = new SpeedTestTimer();
        }
        SpeedTestTimer timer = serviceContainer.timer;
        return timer == null ? null : timer;
    }

    /**
     * Unlike the cached getters here, each call returns a new TaskRunner over the container's
     * server selector and thread factory, so no two tasks built here share a runner.
     */
    public final TaskRunner createTaskRunner() {
        ServiceContainer serviceContainer = this.container;
        return new TaskRunner(serviceContainer.getServerSelector(), serviceContainer.getThreadFactory());
    }

    /**
     * Chooses which SIM's SignalSource the speed, video and throughput tasks use. When the SDK
     * config's simSelectionMode equals 1, the data store's entry for the service registry's
     * subscription id is returned; otherwise the SIMs in the data store are scanned for one whose
     * data connection is up.
     */
    public final SignalSource getSignalSource() {
        // The network state provider must be a NetworkConfig, or this cast throws
        // ClassCastException.
        if (((NetworkConfig) this.container.getNetworkStateProvider()).sdkConfig.cellularConfig.simConfig.simSelectionMode == 1) {
            // Returns whatever getForSubscription gives for that id, without the data-state check
            // the loop below applies.
            return this.container.getDataStore().getForSubscription(this.container.getServiceRegistry().getSubscriptionId());
        }
        // Otherwise pick the first SIM whose data connection is up
        Iterator iterator = this.container.getDataStore().simInfoBySubscription.values().iterator();
        // Walks the map's values in the order its values() iterator yields and returns the first
        // whose data state is 2. With two SIMs whose states are 0 and 2, the second is returned.
        while (iterator.hasNext()) {
            SignalSource signalSource = (SignalSource) iterator.next();
            // Starts as null, so a SIM with no telephony manager, or one whose read throws
            // SecurityException, fails the check and is skipped.
            Integer dataState = null;
            try {
                TelephonyManager telephonyManager = signalSource.telephonyManager;
                if (telephonyManager != null) {
                    dataState = telephonyManager.getDataState();
                }
            } catch (SecurityException e) {
                // data state is not readable without the phone permission
            }
            // 2 is TelephonyManager.DATA_CONNECTED
            if (dataState != null && dataState.intValue() == 2) {
                return signalSource;
            }
        }
        // Reached when the map is empty or no SIM has an active data connection;
        // getCellularDataSource and the VIDEO case then pass this null on to the objects they
        // build.
        return null;
    }

    /**
     * Returns the container's PingHelper, built once from the ICMP source, connectivity helper and
     * thread pool holder; CORE, END_CORE and PUBLIC_IP tasks share it.
     */
    public final PingHelper getPingHelper() {
        ServiceContainer serviceContainer = this.container;
        if (serviceContainer.pingHelper == null) {
            serviceContainer.pingHelper = new PingHelper(serviceContainer.getIcmpSource(), serviceContainer.getConnectivityHelper(), serviceContainer.getThreadPoolHolder());
        }
        PingHelper pingHelper = serviceContainer.pingHelper;
        return pingHelper == null ? null : pingHelper;
    }
}
