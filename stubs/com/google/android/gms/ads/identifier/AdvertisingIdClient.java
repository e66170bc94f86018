// Stand-in for Google Play services' AdvertisingIdClient (not on Maven Central; an ad service, not
// rebuilt): answers as a device whose user limited ad tracking, with the all-zero id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        // Answers at once on any thread; Play services throws when this is called on the main
        // thread.
        return new Info("00000000-0000-0000-0000-000000000000", true);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
