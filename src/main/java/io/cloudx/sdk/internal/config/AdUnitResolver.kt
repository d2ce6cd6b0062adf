package io.cloudx.sdk.internal.config

import io.cloudx.sdk.AdError
import io.cloudx.sdk.AdErrors
import io.cloudx.sdk.ErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.util.Result

/**
 * Resolves and validates an ad unit from the config.
 *
 * @param config The remote config
 * @param adUnitId The ad unit ID to resolve
 * @param requestedAdType The ad type being requested
 * @return Result with the resolved ad unit or an error
 */
internal fun resolveAdUnit(
    config: Config,
    adUnitId: String,
    requestedAdType: AdType,
): Result<Config.AdUnit.RefreshableAdUnit> {
    // A missing key gives null here, which validateAdUnit reports as "not found".
    val adUnit = config.adUnits[adUnitId]
    // Null means the unit exists and its ad type equals requestedAdType.
    val error = validateAdUnit(config, adUnitId, adUnit, requestedAdType)
    return if (error != null) {
        Result.Failure(error)
    } else {
        // Reached only when validateAdUnit returned null, so adUnit is non-null here.
        @Suppress("UNCHECKED_CAST")
        val resolvedAdUnit = adUnit as Config.AdUnit.RefreshableAdUnit
        Result.Success(resolvedAdUnit)
    }
}

/**
 * Resolves and validates an ad unit from the config.
 *
 * @param config The remote config
 * @param adUnitId The ad unit ID to resolve
 * @return Result with the resolved ad unit or an error
 */
internal fun resolveAdUnitWithDefaultType(config: Config, adUnitId: String): Result<Config.AdUnit.RewardedAdUnit> {
    val adUnit = config.adUnits[adUnitId]
    // Validated against InterstitialType whatever the caller needs, so other ad types fail as a
    // mismatch.
    val error = validateAdUnit(config, adUnitId, adUnit, AdType.InterstitialType)
    return if (error != null) {
        Result.Failure(error)
    } else {
        @Suppress("UNCHECKED_CAST")
        val resolvedAdUnit = adUnit as Config.AdUnit.RewardedAdUnit
        Result.Success(resolvedAdUnit)
    }
}

/**
 * Validates an ad unit against the requested ad type.
 *
 * @param config The remote config for error reporting
 * @param adUnitId The ad unit ID for error messages
 * @param adUnit The ad unit from config (may be null)
 * @param requestedAdType The ad type being requested
 * @return AdError if validation fails, null if successful
 */
internal fun validateAdUnit(
    config: Config,
    adUnitId: String,
    adUnit: Config.AdUnit?,
    requestedAdType: AdType,
): AdError? {
    // Ad unit not found
    if (adUnit == null) {
        // Lists only the keys whose type matches the request, so callers see usable alternatives;
        // with no match the message shows "[]".
        val availableAdUnits = config.adUnits.filter { (_, unit) ->
            getAdType(unit) == requestedAdType
        }.keys.joinToString(", ")
        return AdErrors.createWithDescription(
            ErrorCode.invalidAdUnit(),
            "Ad unit '$adUnitId' not found in SDK configuration. " +
                "Available ${requestedAdType.name} ad units: [$availableAdUnits].",
            null
        )
    }

    // Ad type mismatch
    if (getAdType(adUnit) != requestedAdType) {
        // getAdType returns a nullable type, so a null result prints as "Unknown".
        val actualAdType = getAdType(adUnit)
        return AdErrors.createWithDescription(
            ErrorCode.invalidAdUnit(),
            "Ad unit '$adUnitId' exists but has wrong ad type. " +
                "Requested: ${requestedAdType::class.java.simpleName}, " +
                "Actual: ${actualAdType?.javaClass?.simpleName ?: "Unknown"}.",
            null
        )
    }

    // Null signals success; callers treat any non-null value as a failure.
    return null
}

/**
 * Gets the AdType that corresponds to the given AdUnit.
 */
internal fun getAdType(adUnit: Config.AdUnit): AdType? = when (adUnit) {
    is Config.AdUnit.RefreshableAdUnit.BannerAdUnit -> AdType.BannerType.MrecType
    is Config.AdUnit.RefreshableAdUnit.InterstitialAdUnit -> AdType.BannerType.StandardBannerType
    is Config.AdUnit.RewardedAdUnit -> AdType.InterstitialType
    is Config.AdUnit.FormatAdUnit -> AdType.RewardedType
    is Config.AdUnit.NativeAdUnit -> AdType.NativeType
}
