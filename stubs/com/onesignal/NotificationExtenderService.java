// Stand-in for OneSignal's NotificationExtenderService (not on Maven Central; a push service, not
// rebuilt): the service OneSignal asks whether it should display a received notification itself.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
