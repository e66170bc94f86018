/*
 * Receives GCM messages and decides how each is shown. After checking that push is enabled, an
 * optional processor may consume the message. Messages carrying the SDK's notification data are
 * passed to PAEventManager.reportGcmPushReceivedEvent and given the app name when they have no
 * title. They are then routed by type to the developer listener, to ZalleFen.buildNotification
 * with a fallback, to a poll notification or to the default notification. Other messages go to the
 * developer listener only and are dropped when none is set.
 */
package mobi.zallefen.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import mobi.zallefen.PANotificationListener;
import mobi.zallefen.ZalleFen;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.notifications.PANotificationBuilder;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PAGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Taken first so the received event carries the arrival time rather than the time
        // processing finished.
        long timestamp = System.currentTimeMillis();

        if (!ZalleFen.isPushEnabled(getApplicationContext())) {
            return;
        }

        // A processor returning false stops all further handling, including the received-event
        // report.
        if(ZalleFen.getNotificationProcessor(getApplicationContext()) != null) {
            boolean shouldContinue = ZalleFen.getNotificationProcessor(getApplicationContext()).onMessageProcessing(getApplicationContext(), data);
            if (!shouldContinue) {
            	//if the processor stopped processing the data, don't do anything else and return.
            	return;
            }
        }
        
        if (PANotification.bundleContainsPANotification(data)) {
            final PANotification notification = new PANotification(data);
            PAEventManager.reportGcmPushReceivedEvent(getApplicationContext(), notification.getNotificationId(), timestamp);

            if(PAStringUtils.isEmptyString(notification.getTitle())) {
                notification.setTitle(PAGeneralUtils.getApplicationName(getApplicationContext()));
            }
            
            String notificationType = notification.getType();
            // Default and campaign types share one path, where only the presence of a campaign id
            // chooses the branch.
            if(notificationType.equals(PANotification.PANotificationType.DEFAULT) || notificationType.equals(PANotification.PANotificationType.CAMPAIGN)) {
                // Without a campaign id, a registered developer listener gets the raw bundle and
                // the SDK shows nothing itself; with no listener the default notification is
                // built.
                if(PAStringUtils.isEmptyString(notification.getCampaignId())) {
                	final PANotificationListener listener = ZalleFen.getNotificationListener(getApplicationContext());
                	if (listener != null) {
 		        	   	//let the developer decide what to do
                		listener.onMessageReceived(getApplicationContext(), data);
                	} else {
	                	//developer didn't define a listener, just show the pa default notification
	                	buildDefaultNotification(getApplicationContext(), data, notification);
                	}
                    return;
                } else {
                    // With a campaign id, building is delegated, and the anonymous listener is the
                    // fallback that builds the default notification when it is invoked.
                    ZalleFen.buildNotification(getApplicationContext(), data, notification, new PANotificationListener() {
                        @Override
                        public void onMessageReceived(Context context, Bundle bundle) {
                            //backup plan
                            buildDefaultNotification(context, data, notification);
                        }
                    });
                }
            } else {
	            if (notificationType.equals(PANotification.PANotificationType.POLL)) {
	            	//special poll case
                    try {
                        // The poll is a JSON string under d inside the JSON string in the pa
                        // extra; if d is absent nothing is shown, and a parse error is only
                        // logged.
                        JSONObject paJson = new JSONObject(data.getString("pa"));
                        if (paJson.has("d")) {
                            PAPoll poll = new PAPoll(new JSONObject(paJson.getString("d")));
                            PANotificationBuilder paNotificationBuilder = new PANotificationBuilder(getApplicationContext(), data, null, notification);
                            paNotificationBuilder.buildPollNotification(poll);
                        }
                    } catch (JSONException e) {
                        PALogger.logError("Cannot create poll object");
                    }
	            } else {
	                buildDefaultNotification(getApplicationContext(), data, notification);
	            } 
	        }
        } else {
            PANotificationListener listener = ZalleFen.getNotificationListener(getApplicationContext());
            if(listener != null) {
                listener.onMessageReceived(getApplicationContext(), data);
            }
        }
    }

    /**
     * Shared by every path that ends with the standard notification, including the campaign
     * fallback.
     */
    private void buildDefaultNotification(Context context, Bundle bundle, PANotification notification) {
        PANotificationBuilder paNotificationBuilder = new PANotificationBuilder(context, bundle, null, notification);
        paNotificationBuilder.buildDefaultNotification();

    }
}
