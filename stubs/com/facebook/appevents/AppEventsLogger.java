// Stand-in for the Facebook analytics SDK's event logger (outside SDK, not served): events go to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d("FacebookEvents", applicationId + " " + eventName + " " + valueToSum + " " + parameters);
    }
}
