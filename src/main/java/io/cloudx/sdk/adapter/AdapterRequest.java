/*
 * Common request data for an ad load: the extras Bundle, the bidder parameter map and the adm
 * string.
 */
package io.cloudx.sdk.adapter;

import android.os.Bundle;

import java.util.Map;

public interface AdapterRequest extends AdapterContext {
    Bundle getExtras();

    Map<String, Object> getBidderParams();

    String getAdm();
}
