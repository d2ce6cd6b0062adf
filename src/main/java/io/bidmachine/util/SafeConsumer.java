/*
 * An Action whose execute runs consume and sends any throwable to onError, swallowing anything
 * onError itself throws; the default onError does nothing.
 */
package io.bidmachine.util;

public interface SafeConsumer extends Action {

    @Override
    default void execute(Object param) {
        try {
            consume(param);
        } catch (Throwable e) {
            try {
                onError(e);
            } catch (Throwable e2) {
            }
        }
    }

    void consume(Object param);

    default void onError(Throwable error) {
    }

}
