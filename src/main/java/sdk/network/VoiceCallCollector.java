/*
 * The calls have to follow one order: set callState and networkType, then startCall, then
 * updateCallState on each poll, then saveCallSample when the call ends. Calling updateCallState
 * before any startCall dereferences a null currentSnapshot. All state is static and
 * unsynchronized, so one call is tracked at a time, and its calls should come from a single
 * thread.
 */
package sdk.network;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import sdk.data.enums.MeasurementType;
import sdk.data.enums.mobile.NetworkType;
import sdk.data.model.mobile.MobileSnapshot;
import sdk.data.model.voice.CallState;
import sdk.data.model.voice.VoiceCallHandover;
import sdk.data.model.voice.VoiceCallSample;
import sdk.network.repository.collectors.connectivity.ConnectivityCollector;
import sdk.network.repository.collectors.location.LocationCollector;
import sdk.network.repository.collectors.mobile.MobileCollector;
import sdk.network.repository.collectors.wifi.WiFiCollector;

/**
 * Follows one voice call at a time for CallStateMonitor: the call's state, its radio technology and
 * the handovers between technologies, stored as a VOICE_CALL measurement when the call ends.
 * ComponentFactory fills the static dependencies once.
 */
public final class VoiceCallCollector {
	public static final VoiceCallCollector INSTANCE = new VoiceCallCollector();
	public static Context context;
	public static TelephonyManager telephonyManager;
	public static TimeSource timeSource;
	public static MobileCollector mobileCollector;
	/**
	 * This is the mobile state at the start of the current technology segment, meaning the call
	 * start or the last handover. It becomes the "before" side of the next handover.
	 */
	public static MobileSnapshot mobileSnapshot;
	public static LocationCollector locationCollector;
	public static WiFiCollector wifiCollector;
	public static StandbyBucketHelper standbyHelper;
	public static InstalledAppsHelper installedAppsHelper;
	public static AppInfoHelper appInfoHelper;
	public static ConnectivityCollector connectivityCollector;
	private static CallState callState = CallState.CALL_STATE_IDLE;
	private static CallState lastCallState = CallState.CALL_STATE_IDLE;
	private static NetworkType networkType = NetworkType.UNKNOWN;
	/**
	 * UNKNOWN means no poll has run yet in this call, which stops a handover from being recorded
	 * on the first poll.
	 */
	private static NetworkType lastNetworkType = NetworkType.UNKNOWN;
	private static boolean running;
	private static VoiceCallSample currentSnapshot;
	/**
	 * elapsedRealtime keeps durations correct when the wall clock is changed during a call.
	 */
	private static long callStartElapsed;
	private static long lastHandoverElapsed;
	private VoiceCallCollector() {
	}
	public static TimeSource getTimeSource() {
	return timeSource;
	}
	public static TelephonyManager getTelephonyManager() {
	return telephonyManager;
	}
	public static CallState getCallState() {
	return callState;
	}
	public static void setCallState(CallState state) {
	callState = state;
	}
	public static CallState getLastCallState() {
	return lastCallState;
	}
	public static void setLastCallState(CallState state) {
	lastCallState = state;
	}
	public static NetworkType getNetworkType() {
	return networkType;
	}
	public static void setNetworkType(NetworkType type) {
	networkType = type;
	}
	public static NetworkType getLastNetworkType() {
	return lastNetworkType;
	}
	public static void setLastNetworkType(NetworkType type) {
	lastNetworkType = type;
	}
	public static boolean isRunning() {
	return running;
	}
	public static void setRunning(boolean value) {
	running = value;
	}
	public static VoiceCallSample getCurrentSnapshot() {
	return currentSnapshot;
	}
	public static void clearState() {
	currentSnapshot = null;
	// This reset stops the next call's first poll from recording a handover against the previous
	// call's technology. callState and networkType are left as they are.
	lastNetworkType = NetworkType.UNKNOWN;
	}
	// opens the sample of a new call with the network state at its start
	public static void startCall() {
	callStartElapsed = SystemClock.elapsedRealtime();
	lastHandoverElapsed = callStartElapsed;
	mobileSnapshot = mobileCollector.getMobileSnapshot();
	currentSnapshot = new VoiceCallSample(timeSource.now(), callState, networkType, mobileSnapshot,
		locationCollector.getLocationSnapshot(), 0, new ArrayList<>());
	}
	// one poll of a running call: its length, its state, and a handover when the technology changed
	public static void updateCallState() {
	long now = SystemClock.elapsedRealtime();
	// Integer division gives whole seconds, so 95,400 ms since the start becomes 95.
	currentSnapshot.setDuration((now - callStartElapsed) / 1000);
	currentSnapshot.setCallState(callState);
	currentSnapshot.setNetworkType(networkType);
	// For example, polls that read LTE and then UMTS add one handover tagged UMTS (the new
	// technology), with the seconds spent on LTE.
	if (lastNetworkType != NetworkType.UNKNOWN && networkType != lastNetworkType) {
	MobileSnapshot atHandover = mobileCollector.getMobileSnapshot();
	currentSnapshot.getHandovers().add(new VoiceCallHandover(callState, (int) ((now - lastHandoverElapsed) / 1000),
		mobileSnapshot, atHandover, locationCollector.getLocationSnapshot(), networkType));
	// The snapshot taken at the handover opens the next segment, and its clock restarts here.
	mobileSnapshot = atHandover;
	lastHandoverElapsed = now;
	}
	lastCallState = callState;
	lastNetworkType = networkType;
	}
	// stores the ended call; the sample stays current until the next call starts
	public static void saveCallSample() {
	// currentSnapshot is null when no call has started since clearState or since the process
	// began.
	if (currentSnapshot != null) {
	// getInstance also readies DataCipher on first use before the helper is returned.
	CrowdDatabaseHelper.Companion.getInstance(context).insertMeasurement(MeasurementType.VOICE_CALL, currentSnapshot);
	}
	}
}
