/*
 * Builds a flat, borderless text button whose optional icon sits after the label, scaled to fit a
 * 24 dp square and tinted with the primary color. The constructor sets size, padding, gravity and
 * text color once. setActionIcon is the way an icon is set: it runs the icon through scaleIcon and
 * places the result as the end compound drawable.
 */
package io.bidmachine.rendering.internal.view.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;

import io.bidmachine.rendering.ColorIds;
import io.bidmachine.util.CommonUtils;

import org.jetbrains.annotations.Nullable;

public final class ActionButton extends Button {
    public ActionButton(Context context) {
        super(context);
        setAllCaps(false);
        setMinHeight(CommonUtils.dpToPx(context, 40f));
        setMinWidth(0);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setElevation(0);
        // Dropping the state list animator, together with zero elevation, keeps the button from
        // gaining a shadow or lifting when pressed.
        setStateListAnimator(null);
        int horizontal = CommonUtils.dpToPx(context, 24f);
        int vertical = CommonUtils.dpToPx(context, 10f);
        int compoundPadding = CommonUtils.dpToPx(context, 8f);
        setPadding(horizontal, vertical, horizontal, vertical);
        setCompoundDrawablePadding(compoundPadding);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(CommonUtils.getColor(context, ColorIds.secondaryColor));
    }

    public final Drawable scaleIcon(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return drawable;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int size = CommonUtils.dpToPx(getContext(), 24f);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == size && height == size) {
            return drawable;
        }
        // Taking the smaller ratio makes the longer side land on the target and keeps the aspect
        // ratio. For example, a 96x48 bitmap with a 72 px target gives ratio 0.75 and a 72x36
        // result. Bitmaps smaller than the target are scaled up the same way.
        float ratio = Math.min((float) size / width, (float) size / height);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * ratio), (int) (height * ratio), true);
        return new BitmapDrawable(getContext().getResources(), scaledBitmap);
    }

    public final void setActionIcon(@Nullable Drawable drawable) {
        int primaryColor = CommonUtils.getColor(getContext(), ColorIds.primaryColor);
        if (drawable != null) {
            // mutate keeps the tint on this drawable instance rather than on state it may share
            // with other drawables loaded from the same source. A null icon skips this step and
            // clears the end drawable.
            drawable = scaleIcon(drawable).mutate();
            drawable.setTint(primaryColor);
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
