/*
 * Builds explicit intents that start the SDK's activities from any context.
 */
package io.bidmachine.rendering.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class IntentUtils {

    /**
     * Outside an Activity the intent starts a new task.
     */
    public static Intent createActivityIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Android throws when an activity is started from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
