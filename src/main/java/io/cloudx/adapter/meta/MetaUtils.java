/*
 * Reads Meta placement settings from an adapter's extras bundle and turns Meta ad errors into SDK
 * errors. Placement lookups use the keys "placement_id" and "placementIds". The error mapper sorts
 * Meta's numeric codes into SDK error codes and keeps the raw code and message in the error text.
 */
package io.cloudx.adapter.meta;

import android.os.Bundle;

import com.facebook.ads.AdError;

import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public abstract class MetaUtils {

  public static final String getPlacementId(Bundle bundle) {
    return bundle.getString("placement_id");
  }

  /**
   * Reads the placement IDs array, or an empty list when it is absent.
   */ 
  public static final List getPlacementIds(Bundle bundle) {
    String[] array = bundle.getStringArray("placementIds");
    // A missing array gives null here, which the next line replaces with the empty list, so
    // callers never receive null.
    List list = array != null ? ArraysKt.asList(array) : null;
    return list != null ? list : CollectionsKt.emptyList();
  }
  
  /**
   * Maps a Meta ad error to an SDK error; a missing error maps to unknown.
   */
  public static final io.cloudx.sdk.AdError mapError(AdError error) {
    // A null error leaves code null, which selects unknown in the first branch.
    Integer code = error != null ? error.getErrorCode() : null;

    ErrorCode errorCode;
    if (code == null) {
      errorCode = ErrorCode.unknown();
    } else if (code == 1000) {
      errorCode = ErrorCode.Companion.getAdapterInternalError();
    } else if (code == 1001) {
      errorCode = ErrorCode.Companion.getAdapterBadRequest();
    } else if (code == 2000 || code == 2008) {
      errorCode = ErrorCode.Companion.getAdapterAdNotReady();
    } else if (code == 2001 || code == 2009) {
      errorCode = ErrorCode.Companion.getAdapterAdExpired();
    } else if (code == 2002 || code == 2100 || code == 7001 || code == 7002 || code == 1002 || code == 7007 || code == 7004) {
      errorCode = ErrorCode.noFill();
    } else if (code == 2003 || code == 2004 || code == 2006) {
      errorCode = ErrorCode.unknown();
    } else if (code == 6001 || code == 6002 || code == 6003) {
      errorCode = ErrorCode.networkError();
    } else if (code == 7003) {
      errorCode = ErrorCode.Companion.getAdapterInvalidConfiguration();
    } else {
      // Codes matched by no branch, such as 2005, also map to unknown.
      errorCode = ErrorCode.unknown();
    }

    // The text is built from the error itself, so a null error yields "[Meta] code=null,
    // message=null".
    String msg = "[Meta] code=" + (error != null ? error.getErrorCode() : null) +
      ", message=" + (error != null ? error.getErrorMessage() : null);
    return AdErrors.create(errorCode, msg, null);
  }

}
