/*
 * Starts PARegistrationIntentService for a register or unregister request; the two public methods
 * differ only in the PAAction extra they send.
 */
package mobi.zallefen.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Hands push registration to PARegistrationIntentService.
 */
public class PAGcmManager {

    public static void register(Context context) {
        startRegistrationService(context, "register");
    }

    public static void unregister(Context context) {
        startRegistrationService(context, "unregister");
    }

    private static void startRegistrationService(Context context, String action) {
        Intent intent = new Intent(context, PARegistrationIntentService.class);
        intent.putExtra("PAAction", action);
        context.startService(intent);
    }
}
