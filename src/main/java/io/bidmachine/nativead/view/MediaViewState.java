/*
 * Four media view states; allStates builds a fresh array of them in declaration order.
 */
package io.bidmachine.nativead.view;

public enum MediaViewState {
    Image,
    Playing,
    Loading,
    Paused;

    public static MediaViewState[] allStates() {
        return new MediaViewState[]{Image, Playing, Loading, Paused};
    }
}
