/*
 * Reasons a banner load can fail, as passed to BannerListener.onAdFailed.
 */
package com.garlano.coreprovider.ads.domain

enum class AdLoadError {
    EXCEPTION_BEFORE_REQUEST,
    NULL_VIEW,
    ADMOB_FAILED,
    CLOUDX_FAILED,
    EMPTY_AD_UNIT,
    BLOCKED_BY_APPHARBR
}
