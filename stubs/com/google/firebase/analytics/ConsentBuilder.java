// Stand-in for Firebase Analytics' consent builder (not served).
package com.google.firebase.analytics;

import java.util.EnumMap;
import java.util.Map;

public class ConsentBuilder {
    private final Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> map =
            new EnumMap<>(FirebaseAnalytics.ConsentType.class);

    public void setAnalyticsStorage(FirebaseAnalytics.ConsentStatus status) { map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status); }

    public void setAdStorage(FirebaseAnalytics.ConsentStatus status) { map.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status); }

    public void setAdUserData(FirebaseAnalytics.ConsentStatus status) { map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status); }

    public void setAdPersonalization(FirebaseAnalytics.ConsentStatus status) { map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status); }

    public Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> asMap() { return map; }
}
