/*
 * Shortcuts for building Result success and failure values, including failures created from an
 * error code with an optional message and cause.
 */
package io.cloudx.sdk.internal.util;

import io.cloudx.sdk.AdErrors;
import io.cloudx.sdk.ErrorCode;
import io.cloudx.sdk.AdError;

public abstract class Results {

  public static final Result.Failure failure(AdError error) {
    return new Result.Failure(error);
  }

  public static final Result.Failure failureWithMessage(ErrorCode errorCode, String message, Throwable th) {
    return failure(AdErrors.createWithDescription(errorCode, message, th));
  }

  /**
   * Bit 1 of mask drops the message and bit 2 drops the cause, so mask 3 passes both as null.
   */
  public static Result.Failure failureWithDefaults(ErrorCode errorCode, String str, Throwable th, int mask, Object scc) {
    return failureWithMessage(
        errorCode, (mask & 1) != 0 ? null : str, (mask & 2) != 0 ? null : th);
  }

  public static final Result.Success success(Object obj) {
    return new Result.Success(obj);
  }
}
