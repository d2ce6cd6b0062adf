/*
 * Decodes the AdConfig content into a Bitmap and shows it in an ImageView. load() runs three
 * steps: it extracts the base64 data, decodes that to bytes, and decodes the bytes to an image. A
 * null from any step reports a single load failure. destroy() clears the view, recycles the bitmap
 * and nulls the field, so calling it again does nothing.
 */
package io.bidmachine.rendering.internal.adform.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import io.bidmachine.rendering.AdRenderer;
import io.bidmachine.rendering.internal.adform.AdForm;
import io.bidmachine.rendering.internal.adform.AdFormListener;
import io.bidmachine.rendering.internal.detector.brokencreative.BrokenCreativeDetector;
import io.bidmachine.rendering.internal.event.EventTracker;
import io.bidmachine.rendering.model.AdConfig;
import io.bidmachine.rendering.model.RenderingError;
import io.bidmachine.util.AndroidUtils;
import io.bidmachine.util.BitmapUtils;
import io.bidmachine.util.CommonUtils;

/**
 * Shows the content, a base64 image, scaled to fit.
 */
public final class ImageAdForm extends AdForm {

    public final ImageView imageView;
    public Bitmap bitmap;

    public ImageAdForm(Context context, Object adObject, AdRenderer renderer, AdConfig adConfig,
                       AdFormListener adFormListener, EventTracker eventTracker,
                       BrokenCreativeDetector brokenCreativeDetector) {
        super(context, adObject, renderer, adConfig, adFormListener, eventTracker, brokenCreativeDetector);
        imageView = new ImageView(context);
        // FIT_CENTER keeps the image's aspect ratio and centers it inside the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void load() {
        String content = adConfig.getContent();
        String data = content != null ? AndroidUtils.extractBase64Data(content) : null;
        byte[] bytes = data != null ? CommonUtils.base64DecodeToBytes(data, 0) : null;
        bitmap = bytes != null ? BitmapUtils.decodeBytesSafely(bytes, null) : null;
        if (bitmap == null) {
            adFormListener.onAdFormLoadFailed(this, new RenderingError("Image can't be decoded"));
            return;
        }
        // The bitmap is set before notifyLoaded(), so the broken-creative detector sees the image
        // in the view.
        imageView.setImageBitmap(bitmap);
        notifyLoaded();
    }

    @Override
    public void start(String timeToStart) {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {
        // The view lets go of the bitmap before it is recycled, because drawing a recycled bitmap
        // throws.
        imageView.setImageDrawable(null);
        if (bitmap != null) {
            BitmapUtils.recycleBitmap(bitmap);
            bitmap = null;
        }
    }
}
