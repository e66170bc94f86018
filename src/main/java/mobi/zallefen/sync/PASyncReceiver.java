/*
 * Runs when the sync alarm fires. With an SDK key it asks the server for the configuration on a
 * new thread and saves the whole JSON answer under the key PASyncConfigurationModel reads. The
 * events alarm is rescheduled only when event_rate changed.
 */
package mobi.zallefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.HttpURLConnection;

import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONObject;

/**
 * This class receives the sync alarm and fetches the configuration from the server on a new
 * thread.
 */
public class PASyncReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		PALogger.log("PASyncReceiver: onReceive");
		final String sdkKey = PAGeneralUtils.getSdkKey(context);
		// Without a key no request can be made, so this alarm is skipped until the next one fires.
		if (sdkKey == null || sdkKey.length() == 0) {
			PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
			return;
		}
		// The application context stays valid after onReceive returns, unlike the receiver's own
		// context.
		final Context finalContext = context.getApplicationContext();
		Runnable runnable = new Runnable() {
			public void run() {
				PAServerManager.getConfiguration(finalContext, sdkKey, new PASenderListener() {
					@Override
					public void response(int statusCode, String statusMessage, JSONObject output) {
						if (statusCode != HttpURLConnection.HTTP_OK || output == null) {
							PALogger.logError("Could not get the sync configuration: " + statusMessage);
							return;
						}
						// The old rate must be read before the save overwrites it; a rate missing
						// from the new answer reads as the default 1440.
						int previousEventRate = new PASyncConfigurationModel(finalContext).getEvent_rate();
						PASharedData.getInstance(finalContext).setPrefString(PASyncConfigurationModel.CONFIGURATION_KEY, output.toString());
						if (new PASyncConfigurationModel(finalContext).getEvent_rate() != previousEventRate)
							PAEventManager.updateEventsAlarmRate(finalContext);
					}
				});
			}
		};
		// PAServerManager runs the request on this thread because it is not the main thread, so
		// the listener also runs here.
		new Thread(runnable).start();
	}
}
