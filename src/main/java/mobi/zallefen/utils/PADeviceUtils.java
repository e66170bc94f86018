package mobi.zallefen.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class PADeviceUtils {

    /**
     * Made once per install and kept in the SDK's preferences.
     */
    public static synchronized String getDeviceId(Context context) {
        PASharedData sharedData = PASharedData.getInstance(context);
        String deviceId = sharedData.getPrefString("DEVICE_ID", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sharedData.setPrefString("DEVICE_ID", deviceId);
        }
        return deviceId;
    }

    /**
     * Returns null when Google Play services cannot tell the advertising id.
     */
    public static String getAdvertisingId(Context context) {
        try {
            // Blocks on Google Play services and throws on the main thread; any failure gives
            // null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            PALogger.log("Advertising id is not available: " + e.getLocalizedMessage());
            return null;
        }
    }
}
