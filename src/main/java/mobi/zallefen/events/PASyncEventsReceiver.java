/*
 * Handles a system broadcast by checking that an SDK key is configured and, if so, calling
 * PAEventManager.sendAnalyticsEvents on a newly started thread rather than inside onReceive.
 */
package mobi.zallefen.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;

/**
 * This class receives an event from the system to run the analytics logic
 * on a new thread.
 */
public class PASyncEventsReceiver extends BroadcastReceiver {
	
	   public void onReceive(Context context, Intent intent) {
		   	PALogger.log("PASyncEventsReceiver: onReceive");
			String sdkKey = PAGeneralUtils.getSdkKey(context);
			if (sdkKey == null || sdkKey.length() == 0) {
				PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
				return;
			}
			// The application context is used because the runnable keeps running after onReceive
			// returns.
			final Context finalContext = context.getApplicationContext();
			Runnable runnable = new Runnable() {
				public void run() {
					PALogger.log("going to run on new thread: sendAnalyticsEvents");
					PAEventManager.sendAnalyticsEvents(finalContext);
				}
			};
			Thread thread=new Thread(runnable);
			thread.start();				
		} 	
}
