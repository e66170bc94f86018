/*
 * Records push-notification analytics as JSON events, caches them in one shared-preferences string
 * and manages a repeating broadcast to PASyncEventsReceiver. Builder methods turn a notification,
 * campaign, template feature, article or poll into a PAEvent with category "push", an action and
 * optional fields. The report methods and createClickContentEvent store their event through
 * saveAnalyticsEvent; the other click and poll builders only return theirs, and
 * reportGcmPushReceivedEvent sends at once instead of caching. The "pa_analytics_events"
 * preference is the shared state: saveAnalyticsEvent reads, appends and rewrites it, and
 * sendAnalyticsEvents reads it, clears it and passes the array to PAServerManager.
 * startEventsAlarm, clearEventsAlarm and updateEventsAlarmRate find the alarm through one request
 * code and action.
 */
package mobi.zallefen.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;

import java.util.Arrays;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.models.PAPollAnswer;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no state of its own. The event cache and the
 * first-sync flag both live in PASharedData preferences, so they persist across calls and across
 * instances of the process.
 */
public class PAEventManager {

	/**
	 * Request code shared by clearEventsAlarm and startEventsAlarm. Both build the PendingIntent
	 * with this code, the same receiver class and the same action string. If any of the three
	 * differed between them, the lookup in startEventsAlarm would not match the intent that
	 * clearEventsAlarm cancels.
	 */
	public static final int DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID = 2302;

	/**
	 * Cancels the repeating sync alarm. FLAG_UPDATE_CURRENT returns the matching PendingIntent,
	 * creating it if needed. Cancelling the PendingIntent itself, and not only the alarm, is what
	 * lets the later FLAG_NO_CREATE lookup in startEventsAlarm come back null, so that a new alarm
	 * can be scheduled.
	 */
	public static void clearEventsAlarm(Context aContext) {

		AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(aContext, PASyncEventsReceiver.class);
		intent.setAction("mobi.zallefen.events.SYNC_EVENTS");
		PendingIntent pIntent = PendingIntent.getBroadcast(aContext, DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (pIntent != null) {
			pIntent.cancel();
			alarmManager.cancel(pIntent);
		}
	}

	/**
	 * Restarts the alarm so that a changed event rate takes effect. Without the clear step,
	 * startEventsAlarm would find the existing PendingIntent and return without rescheduling,
	 * keeping the old interval. Both calls receive the application context rather than the
	 * caller's context.
	 */
	public static void updateEventsAlarmRate(Context context) {
		clearEventsAlarm(context.getApplicationContext());
		startEventsAlarm(context.getApplicationContext());
	}

	/**
	 * Schedules the repeating broadcast only when no matching PendingIntent exists. An existing
	 * alarm is left exactly as it is, including its interval, which is why updateEventsAlarmRate
	 * clears the alarm before calling this method.
	 */
	public static void startEventsAlarm(Context aContext) {
		PALogger.log("Starting startSyncEvents");

		AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		PALogger.log("Created an alarm manager instance: " + alarmManager.toString());

		Intent intent = new Intent(aContext, PASyncEventsReceiver.class);
		intent.setAction("mobi.zallefen.events.SYNC_EVENTS");
		// FLAG_NO_CREATE turns getBroadcast into a pure lookup that returns null instead of
		// creating an intent. A non-null result therefore means that an alarm from an earlier call
		// is still registered.
		PendingIntent pIntent = PendingIntent.getBroadcast(aContext, DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, intent,
				PendingIntent.FLAG_NO_CREATE);
		boolean alreadyRunning = (pIntent != null);

		PALogger.log("Checked if current alarm already exists: " + (alreadyRunning ? "YES" : "NO"));

		if (!alreadyRunning) {
			PALogger.log("Creating the pending intent");
			// A flags value of 0 creates the PendingIntent now that the lookup found none. Because
			// it uses the same request code, later lookups and clearEventsAlarm can match it.
			pIntent = PendingIntent.getBroadcast(aContext, DEFAULT_SYNC_PENDING_INTENT_EVENTS_ID, intent, 0);

			// The default of 1440 minutes equals 24 hours. It is kept whenever
			// PASyncConfigurationModel reports a rate of zero or less, so only positive rates
			// replace it.
			int intervalMinutes = 1440;
			PASyncConfigurationModel zalleFenSyncConfiguration = new PASyncConfigurationModel(aContext);

			if (zalleFenSyncConfiguration.getEvent_rate() > 0) {
				intervalMinutes = zalleFenSyncConfiguration.getEvent_rate();
			}

			PALogger.log("Going to set an inexact repeating for this app");
			// ELAPSED_REALTIME counts time since boot, so changes to the wall clock do not move
			// the trigger, and this non-wakeup type does not wake a sleeping device.
			long initialTrigTime = SystemClock.elapsedRealtime();

			PASharedData data = PASharedData.getInstance(aContext);

			// Only the very first sync fires immediately; later ones are delayed by an hour
			boolean isEventsFirstTime = data.getPrefBoolean("EVENTS_SYNC_FIRST_TIME", true);
			// Every call after the first pushes the first trigger one hour out. Restarting the alarm
			// therefore never causes an immediate flush.
			if (!isEventsFirstTime) {
				// As an example, with an event rate of 30 the interval is 30 × 60,000 = 1,800,000
				// ms, and on a repeat start the first broadcast is due 3,600,000 ms after the
				// current elapsed time.
				initialTrigTime = initialTrigTime + AlarmManager.INTERVAL_HOUR;
				PALogger.log("Delaying the sync trigger - this is not the first time");
			} else {

				// The flag is written here and nothing in this class sets it back to true, so only
				// one start ever takes the immediate-trigger branch.
				data.setPrefBoolean("EVENTS_SYNC_FIRST_TIME", false);
			}

			// The minutes are multiplied by a long so large rates cannot overflow int. The inexact
			// repeat lets the system batch the broadcasts, so actual spacing can drift from this value.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, initialTrigTime, DateUtils.MINUTE_IN_MILLIS
					* intervalMinutes, pIntent);
		}
	}

	/**
	 * Appends one event to the cache by reading the whole stored string, parsing it, adding the
	 * event's JSON and writing the whole array back. The cost therefore grows with the number of
	 * unsent events. Any exception, including one thrown by toJSON, drops this event with only a
	 * log line.
	 */
	public static void saveAnalyticsEvent(Context aContext, PAEvent aEvent) {

		try {
			// Load all the cached analytics events from shared preferences
			JSONArray events = loadAllAnalyticsEvents(aContext);
			// Add the current event to the list
			events.put(aEvent.toJSON());
			// Save back the list
			PASharedData.getInstance(aContext).setPrefString("pa_analytics_events", events.toString());
		} catch (Exception ex) {
			PALogger.logError("Cannot track event");
		}
	}

	/**
	 * Sends every cached event in a single call. When the cache is empty or unreadable, nothing
	 * happens, because loadAllAnalyticsEvents then returns an empty array. When no SDK key is
	 * found, the method returns before clearing, so the events stay cached for a later attempt.
	 */
	protected static void sendAnalyticsEvents(Context aContext) {

		JSONArray analyticsEvents = loadAllAnalyticsEvents(aContext);

		// An empty array skips both the SDK key lookup and the server call.
		if (analyticsEvents.length() > 0) {
			// Sending back the joined payload (all events in a single array)
			String key = PAGeneralUtils.getSdkKey(aContext);
			// A null key and an empty key are both treated as missing.
			if (key==null||key.length()==0){
				PALogger.logError("Can't find SDK key, events will not be sent. Are you sure it's in your app manifest?");
				return;
			}
			// Clear from local preferences. The cache is emptied before the request is handed to
			// PAServerManager. From here on, the in-memory array loaded above is the only copy of
			// these events.
			clearAllAnalyticsEvents(aContext);

			// Send to server
			PAServerManager.trackEvents(key, aContext, analyticsEvents);
		}
	}

	/**
	 * Returns the cached events, or a new empty array when the preference is absent, empty or
	 * cannot be parsed. A corrupt string therefore reads as no events, and the next
	 * saveAnalyticsEvent replaces it with an array that holds only the new event.
	 */
	private static JSONArray loadAllAnalyticsEvents(Context aContext) {

		JSONArray events = new JSONArray();
		try {

			String eventStr = PASharedData.getInstance(aContext).getPrefString("pa_analytics_events", "");
			if (eventStr.length() > 0) {
				events = new JSONArray(eventStr);
			}
		} catch (Exception ex) {
			// A parse failure is only logged. The stored string is not reset here, so it stays as
			// it is until a later save or clear overwrites it.
			PALogger.logError("Could not parse the pa_analytics_events array: " + ex.getLocalizedMessage());
		}

		return events;

	}

	/**
	 * Writes an empty string rather than removing the key. loadAllAnalyticsEvents treats that
	 * value as an empty cache through its length check.
	 */
	private static void clearAllAnalyticsEvents(Context aContext) {

		PASharedData.getInstance(aContext).setPrefString("pa_analytics_events", "");
		PALogger.log("Cleared all analytics events from local cache");
	}

	/**
	 * Builds an "other_click" event but does not cache it; a caller has to pass it to
	 * saveAnalyticsEvent for it to be stored. Unlike the share, content and action-button
	 * builders, it accepts a null campaign, in which case only the notification fields, the
	 * timestamp and the optional view name are set. The notification itself is read without a null
	 * check.
	 */
	public static PAEvent createClickOtherEvent(PANotification notification, PACampaign campaign, String viewName,
			long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");
		currentEvent.setAction("other_click");

		// *** Main notification parameters ***
		if (notification.getUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
		}

		if (notification.getImageUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
		}

		if (notification.getVideoUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
		}

		if (notification.getText() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
		}

		// notification_id can be set twice: first from the notification here, then from the
		// campaign below when it has one, so the campaign's value is the one added last.
		if (notification.getNotificationId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("notification_id",
					notification.getNotificationId());
		}

		// A control-group user gets template_id "cg" and no layout_id or features. Those two are
		// added only for users outside the group who have a selected template.
		if (campaign != null) {

			// *** Auxiliary campaign parameters ***
			if (campaign.getCampaignId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
			}

			if (campaign.getNotificationId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("notification_id",
						campaign.getNotificationId());
			}

			// *** Handle notification layout details ***
			if (campaign.isPartOfControlGroup()) {
				// This means the current zallefen user is part of control group
				currentEvent.addObjectKeyValueToJsonValue("template_id",
						"cg");
			} else {

				// This means the current zallefen user is not part of control
				// group but selected template element is not null
				if (campaign.getSelectedTemplate() != null) {
					if (campaign.getSelectedTemplate().getTemplateId() != null) {
						currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
								.getSelectedTemplate().getTemplateId());
					}

					if (campaign.getSelectedTemplate().getLayoutId() != null) {
						currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
								.getSelectedTemplate().getLayoutId());
					}

					String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

					if (featuresNames != null) {
						JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

						if (featuresJsonArray != null) {
							currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
						}
					}
				}
			}
		}

		// The timestamp comes from the caller rather than from the clock here, so the event
		// records the time the caller supplies.
		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		if (viewName != null) {
			currentEvent.addObjectKeyValueToJsonValue("view", viewName);
		}

		return currentEvent;
	}

	/**
	 * Builds an uncached "share_click" event with the same rules as createClickOtherEvent, with
	 * two differences: the notification's own notification_id is not copied, and the campaign is
	 * dereferenced without a null check, so a campaign has to be passed.
	 */
	public static PAEvent createClickShareEvent(PANotification notification, PACampaign campaign, String viewName,
			long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");
		currentEvent.setAction("share_click");

		// *** Main notification parameters ***
		if (notification.getUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
		}

		if (notification.getImageUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
		}

		if (notification.getVideoUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
		}

		if (notification.getText() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
		}

		// *** Auxiliary campaign parameters ***
		if (campaign.getCampaignId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
		}

		if (campaign.getNotificationId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("notification_id",
					campaign.getNotificationId());
		}

		// *** Handle notification layout details ***
		if (campaign.isPartOfControlGroup()) {
			// This means the current zallefen user is part of control group
			currentEvent.addObjectKeyValueToJsonValue("template_id",
					"cg");
		} else {

			// This means the current zallefen user is not part of control group
			// but selected template element is not null
			if (campaign.getSelectedTemplate() != null) {
				if (campaign.getSelectedTemplate().getTemplateId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
							.getSelectedTemplate().getTemplateId());
				}

				if (campaign.getSelectedTemplate().getLayoutId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
							.getSelectedTemplate().getLayoutId());
				}

				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		if (viewName != null) {
			currentEvent.addObjectKeyValueToJsonValue("view", viewName);
		}
		return currentEvent;
	}

	/**
	 * Builds a click event for one article shown by a content feature. For the three recognised
	 * feature types it also caches the event through saveAnalyticsEvent, so saving the returned
	 * event again would store a duplicate. Any other feature type leaves the event without an
	 * action and uncached, although it is still returned.
	 */
	public static PAEvent createClickContentEvent(Context aContext, PANotification notification, PACampaign campaign,
			PAFeature feature, PAArticle article, long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");

		// *** Main notification parameters ***
		if (notification.getUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
		}

		if (notification.getImageUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
		}

		if (notification.getVideoUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
		}

		if (notification.getText() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
		}

		// *** Auxiliary campaign parameters ***
		if (campaign.getCampaignId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
		}

		if (campaign.getNotificationId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("notification_id",
					campaign.getNotificationId());
		}

		// *** Handle notification layout details ***
		if (campaign.isPartOfControlGroup()) {
			// This means the current zallefen user is part of control group
			currentEvent.addObjectKeyValueToJsonValue("template_id",
					"cg");
		} else {

			// This means the current zallefen user is not part of control group
			// but selected template element is not null
			if (campaign.getSelectedTemplate() != null) {
				if (campaign.getSelectedTemplate().getTemplateId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
							.getSelectedTemplate().getTemplateId());
				}

				if (campaign.getSelectedTemplate().getLayoutId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
							.getSelectedTemplate().getLayoutId());
				}
			}
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		// position comes from the feature rather than the article. reportContentViewEvents writes
		// the article's zero-based list index under the same key instead.
		currentEvent.addObjectKeyValueToJsonValue("position", feature.getPosition());

		// *** Other parameters (content clicked) ***
		// internal

		if (feature.getType().equals("content_feed")) {

			// For internal content, the article id is looked up by campaign id and selected
			// template id, and the key is left out when that lookup returns null.
			currentEvent.setAction("internal_content_click");

			String articleId = article.getArticleIdForCampaignAndTemplate(campaign.getCampaignId(), campaign
					.getSelectedTemplate().getTemplateId());

			if (articleId != null) {
				currentEvent.addObjectKeyValueToJsonValue("article_id", articleId);
			}

			if (article.getTitle() != null) {
				currentEvent.addObjectKeyValueToJsonValue("article_title", article.getTitle());
			}

			if (article.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("article_url", article.getUrl());
			}

			if (article.getThumbUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("article_image_url",
						article.getThumbUrl());
			}

			if (article.getAlId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("algorithm_id", article.getAlId());
			}

			if (article.getSystemSource() != null) {
				currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
			}

			if (article.getPublisher() != null) {
				currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
			}

			// external is always written, even when false, whereas the string fields before it are
			// skipped when they are null.
			currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

			// In this path, features are taken from the selected template even for control-group
			// users, whereas createClickOtherEvent leaves them out in its control-group branch.
			if (campaign.getSelectedTemplate() != null) {
				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}
			saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
		} else if (feature.getType().equals("external_content")) {

			// External and custom clicks use the keys title, url and image_url and carry no
			// article_id or algorithm_id. The matching view events in reportContentViewEvents use
			// article_title, article_url and article_image_url instead.
			currentEvent.setAction("external_content_click");

			if (article.getTitle() != null) {
				currentEvent.addObjectKeyValueToJsonValue("title", article.getTitle());
			}

			if (article.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("url", article.getUrl());
			}

			if (article.getThumbUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("image_url", article.getThumbUrl());
			}

			if (article.getSystemSource() != null) {
				currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
			}

			if (article.getPublisher() != null) {
				currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
			}

			if (feature.getData() != null) {

				JSONObject jsonData = feature.getData();

				// ob_widget_id is copied from the feature's data only when present. If get throws
				// a JSONException, the error is logged and the event is still completed and saved
				// without that key.
				if (jsonData.has("ob_widget_id")) {

					try {
						currentEvent.addObjectKeyValueToJsonValue("ob_widget_id",
								jsonData.get("ob_widget_id"));
					} catch (JSONException e) {
						PALogger.log("Could not add 'ob_widget_id' parameter");
					}

				}

			}

			currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

			if (campaign.getSelectedTemplate() != null) {
				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}

			saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
		} else if (feature.getType().equals("custom_feed")) {

			// Custom feed clicks carry the same fields as external content clicks, except
			// ob_widget_id.
			currentEvent.setAction("custom_feed_click");

			if (article.getTitle() != null) {
				currentEvent.addObjectKeyValueToJsonValue("title", article.getTitle());
			}

			if (article.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("url", article.getUrl());
			}

			if (article.getThumbUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("image_url", article.getThumbUrl());
			}

			if (article.getSystemSource() != null) {
				currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
			}

			if (article.getPublisher() != null) {
				currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
			}

			currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

			if (campaign.getSelectedTemplate() != null) {
				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}

			saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
		}

		return currentEvent;
	}

	/**
	 * Builds an uncached "action_button_click" event. The common notification and campaign fields
	 * are set first. The button fields are then copied one by one from the feature's data object,
	 * with "type" stored as "button_type" and every other key kept under its own name.
	 */
	public static PAEvent createClickActionButtonEvent(Context aContext, PANotification notification,
			PACampaign campaign, PAFeature feature, long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");
		// *** Main notification parameters ***
		if (notification.getUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
		}

		if (notification.getImageUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
		}

		if (notification.getVideoUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
		}

		if (notification.getText() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
		}

		// *** Auxiliary campaign parameters ***
		if (campaign.getCampaignId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
		}

		if (campaign.getNotificationId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("notification_id",
					campaign.getNotificationId());
		}

		// *** Handle notification layout details ***
		if (campaign.isPartOfControlGroup()) {
			// This means the current zallefen user is part of control group
			currentEvent.addObjectKeyValueToJsonValue("template_id",
					"cg");
		} else {

			// This means the current zallefen user is not part of control group
			// but selected template element is not null
			if (campaign.getSelectedTemplate() != null) {
				if (campaign.getSelectedTemplate().getTemplateId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
							.getSelectedTemplate().getTemplateId());
				}

				if (campaign.getSelectedTemplate().getLayoutId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
							.getSelectedTemplate().getLayoutId());
				}
			}
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		// position is read from the feature before the try block, so a failure while reading the
		// button data cannot remove it.
		currentEvent.addObjectKeyValueToJsonValue("position", feature.getPosition());

		// *** Other parameters (actionButton clicked) ***

		currentEvent.setAction("action_button_click");
		// If the data object is missing or a get fails, the catch logs the error and the event is
		// returned with whatever fields were added before the failure, possibly without features.
		try {
			if (feature.getData().has("type")) {
				currentEvent.addObjectKeyValueToJsonValue("button_type", feature.getData().get("type"));
			}

			if (feature.getData().has("button_id")) {
				currentEvent.addObjectKeyValueToJsonValue("button_id", feature.getData().get("button_id"));
			}

			if (feature.getData().has("title")) {
				currentEvent.addObjectKeyValueToJsonValue("title", feature.getData().get("title"));
			}

			if (feature.getData().has("icon")) {
				currentEvent.addObjectKeyValueToJsonValue("icon", feature.getData().get("icon"));
			}

			if (feature.getData().has("icon_url")) {
				currentEvent.addObjectKeyValueToJsonValue("icon_url", feature.getData().get("icon_url"));
			}

			if (feature.getData().has("url")) {
				currentEvent.addObjectKeyValueToJsonValue("url", feature.getData().get("url"));
			}

			if (feature.getData().has("start_date_time")) {
				currentEvent.addObjectKeyValueToJsonValue("start_date_time", feature.getData().get("start_date_time"));
			}

			if (feature.getData().has("end_date_time")) {
				currentEvent.addObjectKeyValueToJsonValue("end_date_time", feature.getData().get("end_date_time"));
			}

			if (feature.getData().has("description")) {
				currentEvent.addObjectKeyValueToJsonValue("description", feature.getData().get("description"));
			}

			if (feature.getData().has("lat")) {
				currentEvent.addObjectKeyValueToJsonValue("lat", feature.getData().get("lat"));
			}

			if (feature.getData().has("lng")) {
				currentEvent.addObjectKeyValueToJsonValue("lng", feature.getData().get("lng"));
			}

			if (campaign.getSelectedTemplate() != null) {
				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}

		} catch (Exception e) {
			PALogger.log("Error repoting action button event: " + e.getLocalizedMessage());
		}

		return currentEvent;
	}

	/**
	 * Builds an uncached "poll_click" event. The notification, the poll and the view name are all
	 * optional. features is always the one-element array ["poll"], independent of any template.
	 */
	public static PAEvent createClickPollEvent(Context aContext, PANotification notification, PAPoll poll,
			String viewName, int answerPosition, long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");

		currentEvent.setAction("poll_click");

		if (viewName != null) {
			currentEvent.addObjectKeyValueToJsonValue("view", viewName);
		}

		// notification_id is the only notification field that the poll events use; the URL, text
		// and image come from the poll.
		if (notification != null) {
			// *** Auxiliary notification parameters ***
			if (notification.getNotificationId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("notification_id",
						notification.getNotificationId());
			}
		}

		// *** Auxiliary poll parameters ***
		if (poll != null) {
			if (poll.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("url", poll.getUrl());
			}

			if (poll.getText() != null) {
				currentEvent.addObjectKeyValueToJsonValue("text", poll.getText());
			}

			if (poll.getPollId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
			}

			if (poll.getLayoutId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
			}

			if (poll.getImageUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
			}
		}

		// *** Additional information (poll clicked) ***
		String[] features = { "poll" };
		JSONArray featuresJsonArray = new JSONArray(Arrays.asList(features));
		if (featuresJsonArray != null) {
			currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		// -1 means no answer was chosen. Any other index is stored one-based, so answerPosition 0
		// is written as position 1 and answerPosition 2 as position 3.
		if (answerPosition != -1) {
			currentEvent.addLongKeyValueToJsonValue("position", answerPosition + 1);
		}

		return currentEvent;
	}

	/**
	 * Builds an uncached "poll_vote" event with the same fields as createClickPollEvent, plus the
	 * chosen answer's id, text and image URL when the poll has an answer at that index.
	 */
	public static PAEvent createPollVoteEvent(Context aContext, PANotification notification, PAPoll poll,
			String viewName, int answerPosition, long timestamp) {
		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");

		currentEvent.setAction("poll_vote");

		if (viewName != null) {
			currentEvent.addObjectKeyValueToJsonValue("view", viewName);
		}

		if (notification != null) {
			// *** Auxiliary notification parameters ***
			if (notification.getNotificationId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("notification_id",
						notification.getNotificationId());
			}
		}

		// *** Auxiliary poll parameters ***
		if (poll != null) {
			if (poll.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("url", poll.getUrl());
			}

			if (poll.getText() != null) {
				currentEvent.addObjectKeyValueToJsonValue("text", poll.getText());
			}

			if (poll.getPollId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
			}

			if (poll.getLayoutId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
			}

			if (poll.getImageUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
			}
		}

		// *** Additional information (a vote was performed) ***
		String[] features = { "poll" };
		JSONArray featuresJsonArray = new JSONArray(Arrays.asList(features));
		if (featuresJsonArray != null) {
			currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		if (answerPosition != -1) {
			currentEvent.addLongKeyValueToJsonValue("position", answerPosition + 1);

			// The size check keeps get inside the list. With three answers and answerPosition 2, 3
			// > 2 passes and the answer at index 2 is read; with answerPosition 3, the answer
			// fields are skipped but position 4 is still recorded.
			if (poll.getAnswers() != null && poll.getAnswers().size() > answerPosition) {
				// *** Additional information (poll answer parameters) ***
				PAPollAnswer answer = poll.getAnswers().get(answerPosition);
				if (answer != null) {
					if (answer.getAnswerId() != null) {
						currentEvent.addObjectKeyValueToJsonValue("answer_id", answer.getAnswerId());
					}

					if (answer.getText() != null) {
						currentEvent.addObjectKeyValueToJsonValue("answer_text", answer.getText());
					}

					if (answer.getImageUrl() != null) {
						currentEvent.addObjectKeyValueToJsonValue("answer_image_url",
								answer.getImageUrl());
					}
				}
			}
		}

		return currentEvent;
	}

	/**
	 * Builds a "received" event and caches it for the next batched send. The notification and the
	 * campaign may each be null; with both null, the cached event holds only its category, action
	 * and timestamp.
	 */
	public static void reportPushReceivedEvent(Context aContext, PANotification notification, PACampaign campaign,
			long timestamp) {

		PAEvent receivedEvent = new PAEvent();
		receivedEvent.setCategory("push");
		receivedEvent.setAction("received");

		if (notification != null) {
			// *** Main notification parameters (notification received) ***
			if (notification.getUrl() != null) {
				receivedEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
			}

			if (notification.getImageUrl() != null) {
				receivedEvent
						.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
			}

			if (notification.getVideoUrl() != null) {
				receivedEvent
						.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
			}

			if (notification.getText() != null) {
				receivedEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
			}

			if (notification.getNotificationId() != null) {
				receivedEvent.addObjectKeyValueToJsonValue("notification_id",
						notification.getNotificationId());
			}
		}

		if (campaign != null) {

			// *** Auxiliary campaign parameters (notification received) ***
			if (campaign.getCampaignId() != null) {
				receivedEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
			}

			if (campaign.getNotificationId() != null) {
				receivedEvent.addObjectKeyValueToJsonValue("notification_id",
						campaign.getNotificationId());
			}

			// *** Handle notification layout details (notification received) ***
			if (campaign.isPartOfControlGroup()) {
				// This means the current zallefen user is part of control group
				receivedEvent.addObjectKeyValueToJsonValue("template_id",
						"cg");
			} else {

				// This means the current zallefen user is not part of control
				// group but selected template element is not null
				if (campaign.getSelectedTemplate() != null) {
					if (campaign.getSelectedTemplate().getTemplateId() != null) {
						receivedEvent.addObjectKeyValueToJsonValue("template_id", campaign
								.getSelectedTemplate().getTemplateId());
					}

					if (campaign.getSelectedTemplate().getLayoutId() != null) {
						receivedEvent.addObjectKeyValueToJsonValue("layout_id", campaign
								.getSelectedTemplate().getLayoutId());
					}

					String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

					if (featuresNames != null) {
						JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

						if (featuresJsonArray != null) {
							receivedEvent.addObjectKeyValueToJsonValue("features",
									featuresJsonArray);
						}
					}
				}
			}
		}

		receivedEvent.addLongKeyValueToJsonValue("timestamp", timestamp);
		saveAnalyticsEvent(aContext.getApplicationContext(), receivedEvent);

	}

	/**
	 * Reports receipt of a message by notification id alone. The event goes to PAServerManager as
	 * a one-element array instead of the preference cache, so when no SDK key is found it is not
	 * kept anywhere and is lost after the log line.
	 */
	public static void reportGcmPushReceivedEvent(Context aContext, String notificationId, long timestamp) {

		PAEvent receivedEvent = new PAEvent();
		receivedEvent.setCategory("push");
		receivedEvent.setAction("gcm_message_received");

		if (notificationId != null) {
			receivedEvent.addObjectKeyValueToJsonValue("notification_id", notificationId);
		}

		receivedEvent.addLongKeyValueToJsonValue("timestamp", timestamp);
		
		String key = PAGeneralUtils.getSdkKey(aContext);
		if (key==null||key.length()==0){
			PALogger.logError("Can't find SDK key, events will not be sent. Are you sure it's in your app manifest?");
			return;
		}
		
		// Sent right away instead of being cached with the other events
		JSONArray payloadArray = new JSONArray();
		// The payload holds exactly this one event, unlike the batched array that
		// sendAnalyticsEvents sends.
		payloadArray.put(receivedEvent.toJSON());

		PAServerManager.trackEvents(key, aContext, payloadArray);

	}

	/**
	 * Caches a "poll_view" event. Both the notification and the poll may be null, and features is
	 * always ["poll"].
	 */
	public static void reportPollView(Context aContext, PANotification notification, PAPoll poll, long timestamp) {

		PAEvent pollViewEvent = new PAEvent();
		pollViewEvent.setCategory("push");
		pollViewEvent.setAction("poll_view");

		// *** Auxiliary poll parameters ***
		if (poll != null) {
			if (poll.getUrl() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("url", poll.getUrl());
			}

			if (poll.getText() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("text", poll.getText());
			}

			if (poll.getPollId() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("poll_id", poll.getPollId());
			}

			if (poll.getLayoutId() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("layout_id", poll.getLayoutId());
			}

			if (poll.getImageUrl() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("image_url", poll.getImageUrl());
			}
		}

		if (notification != null) {
			// *** Auxiliary notification parameters ***
			if (notification.getNotificationId() != null) {
				pollViewEvent.addObjectKeyValueToJsonValue("notification_id",
						notification.getNotificationId());
			}
		}

		// *** Additional information (poll viewed) ***
		String[] features = { "poll" };
		JSONArray featuresJsonArray = new JSONArray(Arrays.asList(features));
		if (featuresJsonArray != null) {
			pollViewEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
		}

		pollViewEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

		saveAnalyticsEvent(aContext.getApplicationContext(), pollViewEvent);
	}

	/**
	 * Saves view events for every feature of the campaign's selected template. Each content-type
	 * feature produces one event per article in articlesList, each action_button feature produces
	 * one event, and other types produce none. As an example, two content features, one action
	 * button and three articles give 2 × 3 + 1 = 7 saved events. Because the whole loop is in one
	 * try block, an exception stops the remaining features, while the events already saved stay
	 * cached.
	 */
	public static void reportPushFeaturesViewEvent(Context aContext, PANotification notification, PACampaign campaign,
			List<PAArticle> articlesList, long timestamp) {
		try {

			// The same articlesList is passed for every content feature; the list is not divided
			// between features.
			for (int i = 0; i < campaign.getSelectedTemplate().getFeatures().size(); i++) {

				PAFeature feature = campaign.getSelectedTemplate().getFeatures().get(i);

				if (feature.getType().equals("content_feed")
						|| feature.getType().equals("external_content")
						|| feature.getType().equals("custom_feed")) {
					reportContentViewEvents(aContext, notification, campaign, feature, articlesList, timestamp);
				} else if (feature.getType().equals("action_button")) {
					reportActionButtonViewEvent(aContext, notification, campaign, feature, timestamp);
				}

			}
		} catch (Exception e) {
			PALogger.log("Error reporting events: " + e.getLocalizedMessage());

		}

	}

	/**
	 * reportPushFeaturesViewEvent calls this method only for the three content types, so the if
	 * chain below always matches one branch and every article in the list produces a saved event.
	 */
	private static void reportContentViewEvents(Context aContext, PANotification notification, PACampaign campaign,
			PAFeature feature, List<PAArticle> articlesList, long timestamp) {

		// One event is saved per article; the view action and its fields follow the content
		// feature that was shown.
		for (int i = 0; i < articlesList.size(); i++) {

			PAArticle article = articlesList.get(i);
			PAEvent currentEvent = new PAEvent();
			currentEvent.setCategory("push");

			// *** Main notification parameters ***
			if (notification.getUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
			}

			if (notification.getImageUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("main_image_url",
						notification.getImageUrl());
			}

			if (notification.getVideoUrl() != null) {
				currentEvent.addObjectKeyValueToJsonValue("main_video_url",
						notification.getVideoUrl());
			}

			if (notification.getText() != null) {
				currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
			}

			// *** Auxiliary campaign parameters ***
			if (campaign.getCampaignId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
			}

			if (campaign.getNotificationId() != null) {
				currentEvent.addObjectKeyValueToJsonValue("notification_id",
						campaign.getNotificationId());
			}

			// *** Handle notification layout details ***
			if (campaign.isPartOfControlGroup()) {
				// This means the current zallefen user is part of control group
				currentEvent.addObjectKeyValueToJsonValue("template_id",
						"cg");
			} else {

				// This means the current zallefen user is not part of control
				// group but selected template element is not null
				if (campaign.getSelectedTemplate() != null) {
					if (campaign.getSelectedTemplate().getTemplateId() != null) {
						currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
								.getSelectedTemplate().getTemplateId());
					}

					if (campaign.getSelectedTemplate().getLayoutId() != null) {
						currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
								.getSelectedTemplate().getLayoutId());
					}
				}
			}

			currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);

			// position is the zero-based index in articlesList, so the first article is 0. Click
			// events for the same feature use feature.getPosition() instead.
			currentEvent.addLongKeyValueToJsonValue("position", i);

			// *** Other parameters ***
			// internal

			if (feature.getType().equals("content_feed")) {

				currentEvent.setAction("internal_content_view");

				// This is the same article id lookup as the click path, so for the same campaign
				// and template, click and view events for an article carry the same article_id.
				String articleId = article.getArticleIdForCampaignAndTemplate(campaign.getCampaignId(), campaign
						.getSelectedTemplate().getTemplateId());

				if (articleId != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_id", articleId);
				}

				if (article.getTitle() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_title", article.getTitle());
				}

				if (article.getUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_url", article.getUrl());
				}

				if (article.getThumbUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_image_url",
							article.getThumbUrl());
				}

				if (article.getAlId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("algorithm_id", article.getAlId());
				}

				if (article.getSystemSource() != null) {
					currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
				}

				if (article.getPublisher() != null) {
					currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
				}

				currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

				if (campaign.getSelectedTemplate() != null) {
					String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

					if (featuresNames != null) {
						JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

						if (featuresJsonArray != null) {
							currentEvent.addObjectKeyValueToJsonValue("features",
									featuresJsonArray);
						}
					}
				}
				// Each article triggers a full read, append and rewrite of the cache, so n
				// articles cost n such cycles.
				saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
			} else if (feature.getType().equals("external_content")) {

				currentEvent.setAction("external_content_view");

				if (article.getTitle() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_title", article.getTitle());
				}

				if (article.getUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_url", article.getUrl());
				}

				if (article.getThumbUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_image_url",
							article.getThumbUrl());
				}

				if (article.getSystemSource() != null) {
					currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
				}

				if (article.getPublisher() != null) {
					currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
				}

				if (feature.getData() != null) {

					JSONObject jsonData = feature.getData();

					if (jsonData.has("ob_widget_id")) {

						try {
							currentEvent.addObjectKeyValueToJsonValue("ob_widget_id",
									jsonData.get("ob_widget_id"));
						} catch (JSONException e) {
							PALogger.log("Could not add 'ob_widget_id' parameter");
						}

					}

				}

				currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

				if (campaign.getSelectedTemplate() != null) {
					String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

					if (featuresNames != null) {
						JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

						if (featuresJsonArray != null) {
							currentEvent.addObjectKeyValueToJsonValue("features",
									featuresJsonArray);
						}
					}
				}
				saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
			} else if (feature.getType().equals("custom_feed")) {

				// Custom feed views carry the same article fields as external views, except
				// ob_widget_id.
				currentEvent.setAction("custom_feed_view");

				if (article.getTitle() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_title", article.getTitle());
				}

				if (article.getUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_url", article.getUrl());
				}

				if (article.getThumbUrl() != null) {
					currentEvent.addObjectKeyValueToJsonValue("article_image_url",
							article.getThumbUrl());
				}

				if (article.getSystemSource() != null) {
					currentEvent.addObjectKeyValueToJsonValue("source", article.getSystemSource());
				}

				if (article.getPublisher() != null) {
					currentEvent.addObjectKeyValueToJsonValue("publisher", article.getPublisher());
				}

				currentEvent.addBooleanKeyValueToJsonValue("external", article.isExternal());

				if (campaign.getSelectedTemplate() != null) {
					String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

					if (featuresNames != null) {
						JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

						if (featuresJsonArray != null) {
							currentEvent.addObjectKeyValueToJsonValue("features",
									featuresJsonArray);
						}
					}
				}
				saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
			}

		}

	}

	/**
	 * Saves an "action_button_view" event with the same button fields as
	 * createClickActionButtonEvent but without a position, since this method never reads
	 * feature.getPosition().
	 */
	private static void reportActionButtonViewEvent(Context aContext, PANotification notification, PACampaign campaign,
			PAFeature feature, long timestamp) {

		PAEvent currentEvent = new PAEvent();
		currentEvent.setCategory("push");
		// *** Main notification parameters ***
		if (notification.getUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_url", notification.getUrl());
		}

		if (notification.getImageUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_image_url", notification.getImageUrl());
		}

		if (notification.getVideoUrl() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_video_url", notification.getVideoUrl());
		}

		if (notification.getText() != null) {
			currentEvent.addObjectKeyValueToJsonValue("main_text", notification.getText());
		}

		// *** Auxiliary campaign parameters ***
		if (campaign.getCampaignId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("campaign_id", campaign.getCampaignId());
		}

		if (campaign.getNotificationId() != null) {
			currentEvent.addObjectKeyValueToJsonValue("notification_id",
					campaign.getNotificationId());
		}

		// *** Handle notification layout details ***
		if (campaign.isPartOfControlGroup()) {
			// This means the current zallefen user is part of control group
			currentEvent.addObjectKeyValueToJsonValue("template_id",
					"cg");
		} else {

			// This means the current zallefen user is not part of control group
			// but selected template element is not null
			if (campaign.getSelectedTemplate() != null) {
				if (campaign.getSelectedTemplate().getTemplateId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("template_id", campaign
							.getSelectedTemplate().getTemplateId());
				}

				if (campaign.getSelectedTemplate().getLayoutId() != null) {
					currentEvent.addObjectKeyValueToJsonValue("layout_id", campaign
							.getSelectedTemplate().getLayoutId());
				}
			}
		}

		currentEvent.addLongKeyValueToJsonValue("timestamp", timestamp);
		// *** Other parameters (actionButton view) ***

		currentEvent.setAction("action_button_view");
		try {
			if (feature.getData().has("type")) {
				currentEvent.addObjectKeyValueToJsonValue("button_type", feature.getData().get("type"));
			}

			if (feature.getData().has("button_id")) {
				currentEvent.addObjectKeyValueToJsonValue("button_id", feature.getData().get("button_id"));
			}

			if (feature.getData().has("title")) {
				currentEvent.addObjectKeyValueToJsonValue("title", feature.getData().get("title"));
			}

			if (feature.getData().has("icon")) {
				currentEvent.addObjectKeyValueToJsonValue("icon", feature.getData().get("icon"));
			}

			if (feature.getData().has("icon_url")) {
				currentEvent.addObjectKeyValueToJsonValue("icon_url", feature.getData().get("icon_url"));
			}

			if (feature.getData().has("url")) {
				currentEvent.addObjectKeyValueToJsonValue("url", feature.getData().get("url"));
			}

			if (feature.getData().has("start_date_time")) {
				currentEvent.addObjectKeyValueToJsonValue("start_date_time", feature.getData().get("start_date_time"));
			}

			if (feature.getData().has("end_date_time")) {
				currentEvent.addObjectKeyValueToJsonValue("end_date_time", feature.getData().get("end_date_time"));
			}

			if (feature.getData().has("description")) {
				currentEvent.addObjectKeyValueToJsonValue("description", feature.getData().get("description"));
			}

			if (feature.getData().has("lat")) {
				currentEvent.addObjectKeyValueToJsonValue("lat", feature.getData().get("lat"));
			}

			if (feature.getData().has("lng")) {
				currentEvent.addObjectKeyValueToJsonValue("lng", feature.getData().get("lng"));
			}

			if (campaign.getSelectedTemplate() != null) {
				String[] featuresNames = campaign.getSelectedTemplate().getFeaturesName();

				if (featuresNames != null) {
					JSONArray featuresJsonArray = new JSONArray(Arrays.asList(featuresNames));

					if (featuresJsonArray != null) {
						currentEvent.addObjectKeyValueToJsonValue("features", featuresJsonArray);
					}
				}
			}

		} catch (Exception e) {
			PALogger.log("Error repoting action button event: " + e.getLocalizedMessage());
		}
		// The save is outside the try block, so when the data object is missing, the event is
		// still stored with the common fields and whatever button fields were added before the
		// failure.
		saveAnalyticsEvent(aContext.getApplicationContext(), currentEvent);
	}

}
