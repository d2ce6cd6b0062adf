/*
 * Builds the SDK's shared components from a Context, mostly by fetching singletons and filling in
 * their static dependency fields. createCollectionManager wires DataRepository, and wires
 * VoiceCallCollector once, then initialises CollectionManager with the gathered collectors.
 * getSpeedTestEngine and getRepository build their object only while its static instance field is
 * still null, using double-checked locking on the companion. getNetworkStateHolder attaches a
 * newly created PreferenceStore to the shared TimeSource on every call.
 */
package sdk.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.network.data.manager.CollectionManager;
import sdk.network.data.remote.config.RemoteConfig;
import sdk.network.data.remote.model.RemoteConfigurationDto;
import sdk.network.data.remote.network.HiveApi;
import sdk.network.data.remote.speedtest.SpeedTestEngine;
import sdk.network.repository.collectors.connectivity.ConnectivityCollector;
import sdk.network.repository.collectors.location.LocationCollector;
import sdk.network.repository.collectors.mobile.MobileCollector;
import sdk.network.repository.collectors.wifi.WiFiCollector;

public abstract class ComponentFactory {
	public static final TaskRunner createTaskRunner() {
	return new TaskRunner();
	}

	/**
	 * All components come from singleton accessors, so repeated calls rewire the same objects. The
	 * DataRepository fields are reassigned on every call, while the VoiceCallCollector block runs
	 * only while its context is still null.
	 */
	public static final CollectionManager createCollectionManager(Context context) {
	CollectionManager manager = CollectionManager.INSTANCE;
	AppInfoHelper appInfoHelper = AppInfoHelper.INSTANCE.getInstance(context);
	WiFiCollector wiFiCollector = WiFiCollector.INSTANCE.getInstance(context);
	MobileCollector mobileCollector = MobileCollector.INSTANCE.getInstance(context);
	ConnectivityCollector connectivityCollector = ConnectivityCollector.INSTANCE.getInstance(context);
	LocationCollector locationCollector = LocationCollector.INSTANCE.getInstance(context);
	UsageCollector usageCollector = UsageCollector.INSTANCE;
	DataRepository dataRepository = DataRepository.INSTANCE;
	MobileCollector mc = MobileCollector.INSTANCE.getInstance(context);
	WiFiCollector wc = WiFiCollector.INSTANCE.getInstance(context);
	SdkRepository repository = getRepository(context);
	CrowdDatabaseHelper db = CrowdDatabaseHelper.Companion.getInstance(context);
	StandbyBucketHelper standbyHelper = StandbyBucketHelper.INSTANCE.getInstance(context);
	ComponentFactory.initDeviceInfo(context);
	InstalledAppsHelper installedAppsHelper = InstalledAppsHelper.INSTANCE;
	AppInfoHelper appHelper = AppInfoHelper.INSTANCE.getInstance(context);
	// DataRepository is configured through static fields, and all of them are set before it is
	// registered with the location collector below.
	DataRepository.mobileCollector = mc;
	DataRepository.wifiCollector = wc;
	DataRepository.repository = repository;
	DataRepository.database = db;
	DataRepository.standbyHelper = standbyHelper;
	DataRepository.installedAppsHelper = installedAppsHelper;
	DataRepository.appInfoHelper = appHelper;
	RemoteConfig rc = RemoteConfig.INSTANCE;
	RemoteConfigurationDto localConfig = rc.getConfig();
	// When RemoteConfig has no configuration yet, both the location and coverage settings are set
	// to null instead of keeping earlier values.
	DataRepository.locationConfig = localConfig != null ? localConfig.getLocationConfig() : null;
	RemoteConfigurationDto coverageSource = rc.getConfig();
	DataRepository.coverageConfig = coverageSource != null ? coverageSource.getCoverageConfig() : null;
	locationCollector.register(dataRepository);
	ComponentFactory.initDeviceInfo(context);
	StandbyBucketHelper callStandbyHelper = StandbyBucketHelper.INSTANCE.getInstance(context);
	VoiceCallCollector voiceCallCollector = VoiceCallCollector.INSTANCE;
	// the call collector is wired only once
	if (VoiceCallCollector.context == null) {
	VoiceCallCollector.context = context;
	// "phone" is the value of Context.TELEPHONY_SERVICE, so the cast yields the TelephonyManager.
	VoiceCallCollector.telephonyManager = (TelephonyManager) context.getSystemService("phone");
	VoiceCallCollector.timeSource = getNetworkStateHolder(context);
	MobileCollector callMobileCollector = MobileCollector.INSTANCE.getInstance(context);
	VoiceCallCollector.mobileCollector = callMobileCollector;
	// The mobile snapshot is captured once, when the call collector is first wired, and later
	// calls of this method do not refresh it.
	VoiceCallCollector.mobileSnapshot = callMobileCollector.getMobileSnapshot();
	VoiceCallCollector.locationCollector = LocationCollector.INSTANCE.getInstance(context);
	VoiceCallCollector.wifiCollector = WiFiCollector.INSTANCE.getInstance(context);
	VoiceCallCollector.standbyHelper = StandbyBucketHelper.INSTANCE.getInstance(context);
	ComponentFactory.initDeviceInfo(context);
	VoiceCallCollector.installedAppsHelper = installedAppsHelper;
	VoiceCallCollector.appInfoHelper = AppInfoHelper.INSTANCE.getInstance(context);
	VoiceCallCollector.connectivityCollector = ConnectivityCollector.INSTANCE.getInstance(context);
	}
	// CollectionManager.INSTANCE.init receives the components gathered above, and whatever it
	// returns is this method's result.
	return manager.init(context, appInfoHelper, wiFiCollector, mobileCollector, connectivityCollector, locationCollector, usageCollector, installedAppsHelper, callStandbyHelper, voiceCallCollector);
	}

	/**
	 * Sets InstalledAppsHelper's context, package manager and package name only while appContext
	 * is null. The first Context therefore wins, and the repeated calls made throughout this class
	 * change nothing after it.
	 */
	public static final void initDeviceInfo(Context context) {
	if (InstalledAppsHelper.appContext == null) {
	InstalledAppsHelper.appContext = context;
	InstalledAppsHelper.packageManager = context.getPackageManager();
	InstalledAppsHelper.packageName = InstalledAppsHelper.appContext.getPackageName();
	}
	}

	/**
	 * Every call gathers the engine's dependencies first, including a full createCollectionManager
	 * pass with its wiring side effects, even when an engine already exists and is simply
	 * returned.
	 */
	public static final SpeedTestEngine getSpeedTestEngine(Context context) {
	SpeedTestEngineCompanion companion = SpeedTestEngine.Companion;
	SdkRepository repository = getRepository(context);
	CrowdDatabaseHelper db = CrowdDatabaseHelper.Companion.getInstance(context);
	CollectionManager collectionManager = createCollectionManager(context);
	HiveApi api = HiveApi.INSTANCE;
	StandbyBucketHelper standbyHelper = StandbyBucketHelper.INSTANCE.getInstance(context);
	ComponentFactory.initDeviceInfo(context);
	InstalledAppsHelper installedAppsHelper = InstalledAppsHelper.INSTANCE;
	TimeSource timeSource = getNetworkStateHolder(context);
	AppInfoHelper appInfoHelper = AppInfoHelper.INSTANCE.getInstance(context);
	LocationCollector locationCollector = LocationCollector.INSTANCE.getInstance(context);
	SpeedTestEngine engine = SpeedTestEngine.instance;
	if (engine == null) {
	// The field is read again inside the lock, so a thread that waited while another built the
	// engine returns that engine instead of making a second one.
	synchronized (companion) {
	engine = SpeedTestEngine.instance;
	if (engine == null) {
	engine = new SpeedTestEngine(repository, db, collectionManager, api, standbyHelper, installedAppsHelper, timeSource, appInfoHelper, locationCollector);
	SpeedTestEngine.instance = engine;
	}
	}
	}
	return engine;
	}

	/**
	 * Each call replaces TimeSource's static preferenceStore with a newly built PreferenceStore,
	 * then returns the shared TimeSource.
	 */
	public static final TimeSource getNetworkStateHolder(Context context) {
	TimeSource timeSource = TimeSource.INSTANCE;
	PreferenceStore preferenceStore = createPreferenceStore(context);
	TimeSource.preferenceStore = preferenceStore;
	return timeSource;
	}

	public static final PreferenceStore createPreferenceStore(Context context) {
	return new PreferenceStore(context);
	}

	public static final SdkRepository getRepository(Context context) {
	// Same double-checked pattern as getSpeedTestEngine. The dependencies, including a fresh
	// PreferenceStore, are built on every call but are used only when no repository exists yet.
	SdkRepositoryCompanion companion = SdkRepository.Companion;
	PreferenceStore preferenceStore = createPreferenceStore(context);
	AppInfoHelper appInfoHelper = AppInfoHelper.INSTANCE.getInstance(context);
	CrowdDatabaseHelper db = CrowdDatabaseHelper.Companion.getInstance(context);
	StandbyBucketHelper standbyHelper = StandbyBucketHelper.INSTANCE.getInstance(context);
	ComponentFactory.initDeviceInfo(context);
	TimeSource timeSource = getNetworkStateHolder(context);
	SdkRepository repository = SdkRepository.instance;
	if (repository == null) {
	synchronized (companion) {
	repository = SdkRepository.instance;
	if (repository == null) {
	repository = SdkRepository.instance = new SdkRepository(preferenceStore, appInfoHelper, db, standbyHelper, timeSource);
	}
	}
	}
	return repository;
	}

	/**
	 * Creates a new uploader on each call, pairing the measurement database with the HiveApi
	 * singleton.
	 */
	public static final MeasurementUploader createMeasurementUploader(Context context) {
	return new MeasurementUploader(CrowdDatabaseHelper.Companion.getInstance(context), HiveApi.INSTANCE);
	}
}
