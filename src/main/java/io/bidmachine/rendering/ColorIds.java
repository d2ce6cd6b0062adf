/*
 * Primary and secondary color resource ids, kept in reassignable static fields.
 */
package io.bidmachine.rendering;

public abstract class ColorIds {
    public static int primaryColor = R.color.mad_primary_color;
    public static int secondaryColor = R.color.mad_secondary_color;
}
