/*
 * Helpers for notification building: a resource lookup that fails loudly, and the current time as
 * text.
 */
package mobi.zallefen.notifications;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.zallefen.exceptions.PANotificationMissingIdException;

public class PANotificationUtils {

    /**
     * Looks a resource up by name in the app's package.
     */
    public static int getIdentifier(String name, String type, Context context) throws PANotificationMissingIdException {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // Resources.getIdentifier returns 0 when no resource has that name and type, so 0 becomes
        // an exception naming the missing resource.
        if (id == 0) {
            throw new PANotificationMissingIdException(name);
        }
        return id;
    }

    public static String getCurrentTimeStringInHoursMinuteFormat() {
        // Hours and minutes on a 24-hour clock in the device's locale and time zone, for example
        // 09:05.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
