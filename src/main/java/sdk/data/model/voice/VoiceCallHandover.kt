/*
 * Records a voice-call handover: call state, a delta in seconds, mobile snapshots before and at
 * the handover, optional location and network type.
 */
package sdk.data.model.voice

import sdk.data.enums.mobile.NetworkType
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot

data class VoiceCallHandover(
    val callState: CallState,
    val deltaSeconds: Int,
    val mobileSnapshotBeforeHandover: MobileSnapshot,
    val mobileSnapshotAtHandover: MobileSnapshot,
    val locationSnapshot: LocationSnapshot?,
    val voiceCallNetworkType: NetworkType,
) {
}
