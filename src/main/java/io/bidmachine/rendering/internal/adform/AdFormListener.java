/*
 * Receives an ad form's load outcome: loaded, or failed with a RenderingError.
 */
package io.bidmachine.rendering.internal.adform;

import io.bidmachine.rendering.model.RenderingError;

public interface AdFormListener {

    void onAdFormLoaded(AdForm adForm);

    void onAdFormLoadFailed(AdForm adForm, RenderingError error);
}
