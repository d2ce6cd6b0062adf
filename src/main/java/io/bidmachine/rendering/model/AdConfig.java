/*
 * Final fields with plain getters. Each form reads getContent() its own way: LabelAdForm shows it
 * as text, ImageAdForm decodes it as base64 image data, VideoAdForm parses it as a URI, and
 * HtmlAdForm loads it through its MraidController.
 */
package io.bidmachine.rendering.model;

import io.bidmachine.rendering.measurer.MeasurerFactory;

import java.util.List;
import java.util.Map;

/**
 * What to render: the form type, its content (text, base64 image, video or page URL, HTML) and
 * the measurement setup.
 */
public class AdConfig {

    public final AdType adType;
    public final String content;
    public final MeasurerFactory measurerFactory;
    /**
     * The list and map are stored as passed, not copied, so later changes by the caller show
     * through.
     */
    public final List<VerificationResource> verificationResources;
    public final Map<String, String> mraidParams;

    public AdConfig(AdType adType,
                    String content,
                    MeasurerFactory measurerFactory,
                    List<VerificationResource> verificationResources,
                    Map<String, String> mraidParams) {
        this.adType = adType;
        this.content = content;
        this.measurerFactory = measurerFactory;
        this.verificationResources = verificationResources;
        this.mraidParams = mraidParams;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getContent() {
        return content;
    }

    public MeasurerFactory getMeasurerFactory() {
        return measurerFactory;
    }

    public List<VerificationResource> getVerificationResources() {
        return verificationResources;
    }

    public Map<String, String> getMraidParams() {
        return mraidParams;
    }
}
