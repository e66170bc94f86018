/*
 * Reports a push-opened intent to Parse analytics, logging rather than propagating any exception.
 */
package mobi.zallefen.external;

import android.content.Intent;

import com.parse.ParseAnalytics;

import mobi.zallefen.utils.PALogger;

public class PAParseManager {

	public static void reportPushOpened(Intent intent) {
		try {
			ParseAnalytics.trackAppOpenedInBackground(intent);
		} catch (Exception e) {
			PALogger.logError("Failed tracking push opened, via Parse SDK");
		}
	}
}
