/*
 * A Runnable whose run calls onRun and passes any throwable to onError; failures inside onError
 * are swallowed, and by default it does nothing.
 */
package io.bidmachine.util;

public interface SafeRunnable extends Runnable {

    @java.lang.Override
    default void run() {
        try {
            onRun();
        } catch (Throwable e) {
            try {
                onError(e);
            } catch (Throwable e2) {
            }
        }
    }

    default void onError(Throwable error) {
    }

    void onRun();

}
