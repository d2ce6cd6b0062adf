/*
 * Banner-specific AdErrorListener with no members of its own; it gives banner errors a distinct
 * type.
 */
package io.cloudx.sdk.adapter;

public interface BannerErrorListener extends AdErrorListener {

}
