/*
 * Close and play icon drawable resource ids, kept in reassignable static fields.
 */
package io.bidmachine.rendering;

public abstract class DrawableIds {
    public static int closeIcon = R.drawable.mad_ic_close;
    public static int playIcon = R.drawable.mad_ic_play;
}
