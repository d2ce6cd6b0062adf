package io.bidmachine.rendering.model;

/**
 * A viewability vendor and the parameters its measurer is made with.
 */
public class VerificationResource {

    public final String vendor;
    public final String parameters;

    public VerificationResource(String vendor, String parameters) {
        this.vendor = vendor;
        this.parameters = parameters;
    }

    public String getVendor() {
        return vendor;
    }

    public String getParameters() {
        return parameters;
    }
}
