/*
 * Feeds each network adapter's error mapper sample failures and checks the SDK error code it picks
 * together with the message it builds. Two mappers choose by the network's numeric or enum code
 * and write both code and message after a bracketed tag. The other two choose by the words in the
 * failure text and keep that text after the tag. Each mapper is also given null, which must yield
 * UNKNOWN with a fixed message.
 */
package io.cloudx.adapter

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import io.cloudx.adapter.inmobi.InMobiUtils
import io.cloudx.adapter.ixnedor.IxnedorUtils
import io.cloudx.adapter.meta.MetaUtils
import io.cloudx.adapter.mintegral.MintegralHelper
import io.cloudx.sdk.AdError
import org.junit.Assert.assertEquals
import org.junit.Test

/** Each network's failures become the SDK's error codes, with the network's own text kept. */
class AdapterErrorMappingTest {

    /**
     * Joins the code's name and the message so that one equality check covers both.
     */
    private fun AdError.text() = "${code.name}: $message"

    @Test
    fun metaErrorCodesMapToSdkCodes() {
        assertEquals("NO_FILL: [Meta] code=2002, message=no ads", MetaUtils.mapError(com.facebook.ads.AdError(2002, "no ads")).text())
        assertEquals("NETWORK_ERROR: [Meta] code=6001, message=offline", MetaUtils.mapError(com.facebook.ads.AdError(6001, "offline")).text())
        assertEquals("ADAPTER_AD_EXPIRED: [Meta] code=2009, message=old", MetaUtils.mapError(com.facebook.ads.AdError(2009, "old")).text())
        // A null error still maps, with both fields printed as null.
        assertEquals("UNKNOWN: [Meta] code=null, message=null", MetaUtils.mapError(null).text())
    }

    @Test
    fun inMobiStatusesGroupIntoSdkCodes() {
        fun map(code: StatusCode) = InMobiUtils.toAdapterError(InMobiAdRequestStatus(code, "m")).text()
        assertEquals("ADAPTER_INVALID_LOAD_STATE: [InMobi] code=REPETITIVE_LOAD, message=m", map(StatusCode.REPETITIVE_LOAD))
        assertEquals("ADAPTER_INVALID_CONFIGURATION: [InMobi] code=MONETIZATION_DISABLED, message=m", map(StatusCode.MONETIZATION_DISABLED))
        // Even a status that reports no error becomes a failure, under INTERNAL_ERROR.
        assertEquals("INTERNAL_ERROR: [InMobi] code=NO_ERROR, message=m", map(StatusCode.NO_ERROR))
    }

    @Test
    fun mintegralMessagesMapByTheirText() {
        assertEquals("NO_FILL: [Mintegral] load no ad from server", MintegralHelper.toSdkError("load no ad from server").text())
        assertEquals("INVALID_AD_UNIT: [Mintegral] EXCEPTION_UNIT_NOT_FOUND", MintegralHelper.toSdkError("EXCEPTION_UNIT_NOT_FOUND").text())
        assertEquals("NETWORK_TIMEOUT: [Mintegral] Load Timeout", MintegralHelper.toSdkError("Load Timeout").text())
        // Null text falls back to UNKNOWN with the mapper's own message.
        assertEquals("UNKNOWN: [Mintegral] Unknown Mintegral error", MintegralHelper.toSdkError(null).text())
    }

    @Test
    fun ixnedorMessagesMapByTheFirstPhraseFound() {
        // The messages need not match exactly, since the chosen phrase sits inside longer text.
        // Whatever code is picked, the whole message is kept after the tag.
        assertEquals("NO_FILL: [Ixnedor] network said 204", IxnedorUtils.mapErrorMessage("network said 204").text())
        assertEquals("NETWORK_SERVER_ERROR: [Ixnedor] failed, status 503", IxnedorUtils.mapErrorMessage("failed, status 503").text())
        assertEquals("ADAPTER_AD_NOT_READY: [Ixnedor] Ad not ready", IxnedorUtils.mapErrorMessage("Ad not ready").text())
        assertEquals("NETWORK_ERROR: [Ixnedor] No Internet", IxnedorUtils.mapErrorMessage("No Internet").text())
        assertEquals("UNKNOWN: [Ixnedor] Unknown error", IxnedorUtils.mapErrorMessage(null).text())
    }
}
