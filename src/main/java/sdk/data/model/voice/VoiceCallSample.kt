package sdk.data.model.voice

import sdk.data.SampleBase
import sdk.data.enums.mobile.NetworkType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.time.TrueTime

/**
 * One voice call as VoiceCallCollector follows it: updated on every poll while the call lasts,
 * stored when it ends. duration is in seconds.
 */
data class VoiceCallSample(
    override val time: TrueTime,
    var callState: CallState,
    var networkType: NetworkType,
    val mobileSnapshot: MobileSnapshot?,
    val locationSnapshot: LocationSnapshot?,
    var duration: Long = 0,
    val handovers: MutableList<VoiceCallHandover> = mutableListOf()
) : SampleBase
