/*
 * Resource id of the close button label, held in a reassignable static field.
 */
package io.bidmachine.rendering;

public abstract class StringIds {
    public static int closeLabel = R.string.mad_close_button_label;
}
