package mobi.zallefen.sync;

import android.app.Notification;
import android.content.Context;

import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONObject;

/**
 * The configuration the sync saved last; each value missing from it keeps its default.
 */
public class PASyncConfigurationModel {

	/**
	 * PASyncReceiver saves the server's configuration under this key.
	 */
	static final String CONFIGURATION_KEY = "SYNC_CONFIGURATION";

	private boolean enabled = true;
	private int priority = Notification.PRIORITY_DEFAULT;
	/**
	 * 1440 minutes, one day.
	 */
	private int event_rate = 1440;
	private double s_sim_th = 0.8;

	public PASyncConfigurationModel(Context context) {
		try {
			String saved = PASharedData.getInstance(context).getPrefString(CONFIGURATION_KEY, "");
			// The empty default means nothing has been saved yet, so every value keeps its
			// default.
			if (saved.length() > 0) {
				JSONObject configuration = new JSONObject(saved);
				// Each opt call keeps the default when the key is missing or holds a value of the
				// wrong type.
				enabled = configuration.optBoolean("enabled", enabled);
				priority = configuration.optInt("priority", priority);
				event_rate = configuration.optInt("event_rate", event_rate);
				s_sim_th = configuration.optDouble("s_sim_th", s_sim_th);
			}
		} catch (Exception e) {
			// Saved text that is not valid JSON leaves every default in place.
			PALogger.logError("Could not read the sync configuration: " + e.getLocalizedMessage());
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * @return minutes between two flushes of the analytics events
	 */
	public int getEvent_rate() {
		return event_rate;
	}

	/**
	 * @return the similarity above which a recommendation counts as the push's own article
	 */
	public double getS_sim_th() {
		return s_sim_th;
	}
}
