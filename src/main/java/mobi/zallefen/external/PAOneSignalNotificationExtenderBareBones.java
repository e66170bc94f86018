package mobi.zallefen.external;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * Suppresses OneSignal's own display so this SDK alone handles notifications.
 */
public class PAOneSignalNotificationExtenderBareBones extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Returning true keeps OneSignal from displaying the notification itself.
        return true;
    }
}
