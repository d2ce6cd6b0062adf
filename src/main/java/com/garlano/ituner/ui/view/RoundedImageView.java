/*
 * An image view base that clips what it draws in dispatchDraw to a rounded rectangle. The corner
 * radius is read once, at construction, from the cornerRadius styleable attribute, and the clip is
 * applied on each draw.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.garlano.itunerlib.StyleableResources;

public abstract class RoundedImageView extends AppCompatImageView {
    public float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.RoundedImageView, 0, 0);
            // The radius is read in whole pixels; when the attribute is absent it is 0, which
            // gives square corners.
            cornerRadius = a.getDimensionPixelSize(StyleableResources.RoundedImageView_cornerRadius, 0);
            a.recycle();
        } else {
            cornerRadius = 0;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The save count is restored in the finally block, so the clip cannot leak into later
        // drawing on this canvas, even if drawing throws.
        int count = canvas.save();
        try {
            // Clip the drawing to a rounded rectangle covering the whole canvas
            Path clipPath = new Path();
            // The clip covers the canvas size, not the view's padding box.
            RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

            canvas.clipPath(clipPath, Region.Op.INTERSECT);
            // The default clip op also intersects, so this second call clips to the same area
            // again.
            canvas.clipPath(clipPath);

            super.dispatchDraw(canvas);
        } finally {
            canvas.restoreToCount(count);
        }
    }
}
