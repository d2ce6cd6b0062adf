/*
 * Keeps the latest telephony state heard for the default data subscription and combines it with
 * the active subscriptions into a MobileSnapshot. getInstance registers a MobileStateListener on
 * the main thread once. Each update method stores its part of the radio state and stamps
 * updatedAt. getMobileSnapshot builds one card per active subscription, gives the heard radio
 * state only to the data subscription's card, and reports how long ago the last update came.
 */
package sdk.network.repository.collectors.mobile

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.CellInfo
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import sdk.data.enums.mobile.DuplexMode
import sdk.data.enums.mobile.NetworkType
import sdk.data.enums.mobile.ServiceStatus
import sdk.data.model.mobile.MobileDataState
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.mobile.SimCard
import sdk.data.model.mobile.SimState
import sdk.network.CellInfoUtils
import sdk.network.MobileStateListener

/**
 * The state of the SIM cards and of the data subscription's radio. MobileStateListener feeds it
 * the telephony callbacks of the default data subscription; getMobileSnapshot reads the cards.
 */
object MobileCollector {
    private var appContext: Context? = null
    private var telephonyManager: TelephonyManager? = null
    @Volatile private var serviceState: ServiceState? = null
    @Volatile private var cells: List<CellInfo> = emptyList()
    @Volatile private var networkType: Int = TelephonyManager.NETWORK_TYPE_UNKNOWN
    /**
     * -1 means no data state has been heard yet.
     */
    @Volatile private var dataState: Int = -1
    @Volatile private var signalStrength: SignalStrength? = null
    /**
     * 0 means no update has arrived, which makes the snapshot's ageMillis null.
     */
    @Volatile private var updatedAt: Long = 0

    /** The first call starts listening to the telephony callbacks (on the main thread). */
    fun getInstance(context: Context): MobileCollector {
        // A set context means listening has already started, so later calls register nothing
        // again.
        if (appContext != null) return this
        appContext = context.applicationContext
        val manager = context.applicationContext.getSystemService(TelephonyManager::class.java)
        telephonyManager = manager
        if (manager != null) {
            Handler(Looper.getMainLooper()).post {
                try {
                    // Below Android N there is no default data subscription id. An invalid id
                    // makes the listener use the default TelephonyManager instead of a
                    // per-subscription one.
                    val dataSubId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultDataSubscriptionId() else SubscriptionManager.INVALID_SUBSCRIPTION_ID
                    val target = if (dataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) manager.createForSubscriptionId(dataSubId) else manager
                    @Suppress("DEPRECATION")
                    target.listen(
                        MobileStateListener(),
                        PhoneStateListener.LISTEN_SERVICE_STATE or PhoneStateListener.LISTEN_CELL_INFO or
                            PhoneStateListener.LISTEN_DATA_CONNECTION_STATE or PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    )
                } catch (e: SecurityException) {
                    // without READ_PHONE_STATE only the snapshot's readable parts remain
                }
            }
        }
        return this
    }

    /**
     * Uses elapsedRealtime, so the age of the state does not change when the wall clock is
     * changed.
     */
    private fun touch() {
        updatedAt = SystemClock.elapsedRealtime()
    }

    fun updateSimCardServiceMetadata(state: ServiceState) {
        serviceState = state
        touch()
    }

    fun updateSimCardCells(cellInfo: List<CellInfo>?) {
        // A null cell list is stored as an empty one.
        cells = cellInfo ?: emptyList()
        touch()
    }

    fun updateSimCardNetworkType(type: Int, state: Int) {
        networkType = type
        dataState = state
        touch()
    }

    fun updateSignal(strength: SignalStrength) {
        signalStrength = strength
        touch()
    }

    /** One SimCard per active subscription; the data subscription gets the radio state heard. */
    @SuppressLint("MissingPermission")
    fun getMobileSnapshot(): MobileSnapshot {
        val context = appContext ?: return MobileSnapshot(dataSubscriptionId = null)
        val dataSubId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SubscriptionManager.getDefaultDataSubscriptionId() else SubscriptionManager.INVALID_SUBSCRIPTION_ID
        // Without the phone-state permission, the SecurityException leads to an empty list and so
        // to no cards.
        val subscriptions = try {
            context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList
        } catch (e: SecurityException) {
            null
        } ?: emptyList()
        // The volatile field is read once, so every card in this snapshot sees the same service
        // state.
        val state = serviceState
        val cards = subscriptions.map { info ->
            val primary = info.subscriptionId == dataSubId
            // If the per-subscription manager cannot be made, isMobileDataOn becomes null.
            val perSub = try { telephonyManager?.createForSubscriptionId(info.subscriptionId) } catch (e: Exception) { null }
            // A card that is not the primary data card gets UNKNOWN network type, duplex mode and
            // service state, no roaming, a null data state and no bandwidths. MCC and MNC come
            // from the string getters on API 29 and up and from the integer ones before. eSIM is
            // null below API 28.
            val card = SimCard(
                slotIndex = info.simSlotIndex,
                subscriptionId = info.subscriptionId,
                carrier = info.carrierName?.toString(),
                mcc = if (Build.VERSION.SDK_INT >= 29) info.mccString else info.mcc.toString(),
                mnc = if (Build.VERSION.SDK_INT >= 29) info.mncString else info.mnc.toString(),
                eSIM = if (Build.VERSION.SDK_INT >= 28) info.isEmbedded else null,
                isPrimaryData = primary,
                country = info.countryIso ?: "",
                dataRoamingEnabled = info.dataRoaming == SubscriptionManager.DATA_ROAMING_ENABLE,
                networkType = if (primary) NetworkType.fromInt(networkType) else NetworkType.UNKNOWN,
                serviceState = if (primary) ServiceStatus.fromInt(state?.state) else ServiceStatus.UNKNOWN,
                roaming = primary && state?.roaming == true,
                duplexMode = if (primary && state != null && Build.VERSION.SDK_INT >= 28) DuplexMode.fromInt(state.duplexMode) else DuplexMode.UNKNOWN,
                dataState = if (primary) MobileDataState.fromInt(dataState) else null,
                isMobileDataOn = try { perSub?.isDataEnabled } catch (e: Exception) { null },
                bandwidths = if (primary && state != null && Build.VERSION.SDK_INT >= 28) state.cellBandwidths.toList() else emptyList(),
                simState = SimState.fromInt(telephonyManager?.getSimState(info.simSlotIndex) ?: TelephonyManager.SIM_STATE_UNKNOWN)
            )
            // The cells heard are matched to this card by CellInfoUtils.collectSimCells.
            card.copy(registeredCells = CellInfoUtils.collectSimCells(card, cells))
        }
        // With no primary card, for example when the data subscription id is invalid,
        // dataConnectionSim is null and every card is in otherSimCards. For ageMillis, an update
        // at elapsed time 10,000 read at 12,500 gives 2,500.
        return MobileSnapshot(
            dataSubscriptionId = dataSubId.takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID },
            dataConnectionSim = cards.firstOrNull { it.isPrimaryData },
            otherSimCards = cards.filterNot { it.isPrimaryData },
            ageMillis = if (updatedAt == 0L) null else SystemClock.elapsedRealtime() - updatedAt
        )
    }
}
