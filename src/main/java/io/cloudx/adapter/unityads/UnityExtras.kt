package io.cloudx.adapter.unityads

import android.os.Bundle
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode

/** The Unity game ID from the network's init extras. */
internal fun Bundle.getGameId(): String? = getString("gameId")

/** The Unity placement ID from an ad request's extras, under the key the other adapters use. */
internal fun Bundle.getPlacementId(): String? = getString("placement_id")

/**
 * Unity errors carry only a message: one that tells of no fill maps to noFill, any other to
 * unknown. The message is kept behind a "[Unity Ads]" prefix.
 */
internal fun UnityAdsError.toCloudXError(): AdError = AdErrors.createWithDescription(
    if (message?.contains("no fill", ignoreCase = true) == true) ErrorCode.noFill() else ErrorCode.unknown(),
    "[Unity Ads] $message",
    null,
)
