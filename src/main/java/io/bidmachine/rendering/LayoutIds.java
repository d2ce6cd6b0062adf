/*
 * Resource id of the expanded layout, held in a reassignable static field.
 */
package io.bidmachine.rendering;

public abstract class LayoutIds {
    public static int expandedLayout = R.layout.mad_expanded_layout;
}
