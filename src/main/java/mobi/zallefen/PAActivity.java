/*
 * Handles a tap on a notification or one of its buttons. onCreate calls handleClick, which
 * rebuilds the notification, the optional campaign and other models from the intent's JSON extras.
 * It picks one branch from the extras present and the PAClickType extra, reports the click, then
 * starts a share, view, calendar, SMS, email, map or popup activity. The helpers read the extras,
 * notification and campaign fields that handleClick sets first, so they only run after it.
 * finish() runs whatever happens, so the activity closes right after the click is handled.
 */
package mobi.zallefen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PAFeature.PAActionButtonType;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.models.PATemplate;
import mobi.zallefen.notifications.PANotificationBuilder.PAClickType;
import mobi.zallefen.tags.PATag;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PAStringUtils;
import mobi.zallefen.webservice.PASenderListener;

import org.json.JSONObject;

/**
 * Target of every PendingIntent PANotificationBuilder makes. Reads the extras, reports the click,
 * performs the click's action and finishes without showing anything.
 */
public class PAActivity extends Activity {

	/**
	 * Shared by every report call; it only logs the status code the server returned.
	 */
	private static final PASenderListener CLICK_LISTENER = new PASenderListener() {
		@Override
		public void response(int statusCode, String statusMessage, JSONObject output) {
			PALogger.log("Reported notification click, status: " + statusCode);
		}
	};

	/**
	 * Filled by handleClick before any helper runs; campaign stays null when the intent has no
	 * PACampaign extra, and getClickedFeature then returns null.
	 */
	private Bundle extras;
	private PANotification notification;
	private PACampaign campaign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while handling the click is logged here instead of crashing the app, such as
		// malformed JSON in an extra or no app able to take an intent.
		try {
			handleClick();
		} catch (Exception e) {
			PALogger.logError("Could not handle the notification click: " + e.getMessage());
		}
		// Reached after an early return or an exception too, so the activity never stays open.
		finish();
	}

	private void handleClick() throws Exception {
		extras = getIntent().getExtras();
		// Without a PANotification extra there is nothing to rebuild, so the activity just
		// finishes.
		if (extras == null || !extras.containsKey("PANotification"))
			return;
		notification = new PANotification(new JSONObject(extras.getString("PANotification")));
		if (extras.containsKey("PACampaign"))
			campaign = new PACampaign(new JSONObject(extras.getString("PACampaign")));
		// Defaults to an empty string so the equals and startsWith checks below cannot throw; an
		// empty type falls to the default branch unless a PAPoll or PAArticle extra is present.
		String clickType = extras.getString("PAClickType", "");
		// One timestamp serves whichever event the chosen branch creates.
		long now = System.currentTimeMillis();

		// Branch order matters: a PAPoll extra wins over every click type, and the share, video
		// and landing-page types are checked before the PAArticle extra, so an article intent with
		// one of those types is handled as that type.
		if (extras.containsKey("PAPoll")) {
			handlePollClick(now);
		} else if (clickType.equals(PAClickType.PASmallShareClick) || clickType.equals(PAClickType.PABigShareClick)) {
			// Unlike the other branches, a share click without a campaign is not reported; the
			// share still opens.
			if (campaign != null)
				report(PAEventManager.createClickShareEvent(notification, campaign, clickType, now));
			// The shared link is the notification's own url.
			startActivity(getShareIntent(null, notification.getUrl()));
		} else if (clickType.equals(PAClickType.PAVideoClick)) {
			report(PAEventManager.createClickOtherEvent(notification, campaign, clickType, now));
			openUrl(extras.getString("PAVideoUrl"));
		} else if (clickType.equals(PAClickType.PAOutbrainLinkClick)) {
			report(PAEventManager.createClickOtherEvent(notification, campaign, clickType, now));
			openUrl(PAConfig.OUTBRAIN_LANDING_PAGE);
		} else if (extras.containsKey("PAArticle")) {
			PAArticle article = new PAArticle(new JSONObject(extras.getString("PAArticle")));
			// Null when there is no campaign, no selected template or no feature at PAPosition,
			// and then no click event is made for the article.
			PAFeature feature = getClickedFeature();
			// Saves its own event
			if (feature != null)
				PAEventManager.createClickContentEvent(this, notification, campaign, feature, article, now);
			// An article marked to open in the browser goes straight to its url; otherwise the
			// popup gets all the extras.
			if (article.isShouldOpenInBrowser())
				openUrl(article.getUrl());
			else
				PAPopup.startActivityAccordingToPushProvider(this, extras);
		} else if (clickType.startsWith(PAClickType.PAEnrichmentClick + "_")) {
			// Action button click types are the enrichment type followed by an underscore and more
			// text.
			handleActionButtonClick(now);
		} else {
			// Default, Main and SmallView
			report(PAEventManager.createClickOtherEvent(notification, campaign, clickType, now));
			PAPopup.startActivityAccordingToPushProvider(this, extras);
		}
	}

	/**
	 * Reports a vote or a plain poll click, then opens PAPopup on the poll's url and tells it
	 * whether to show the results.
	 */
	private void handlePollClick(long now) throws Exception {
		PAPoll poll = new PAPoll(new JSONObject(extras.getString("PAPoll")));
		// The action is "<poll click type>_<notification id>"
		String action = getIntent().getAction();
		// Strips the last underscore and what follows it: an action a_b_7 gives a_b. With no
		// underscore, or with only one at index 0, the whole action (or null) is used.
		String pollClickType = (action != null && action.lastIndexOf('_') > 0) ? action.substring(0, action.lastIndexOf('_')) : action;
		// -1 when the intent carries no position.
		int position = extras.getInt("PAPosition", -1);
		// A vote is told apart from a plain click only by the presence of the PAPollAnswer extra,
		// not by its value.
		boolean isVote = extras.containsKey("PAPollAnswer");

		if (isVote)
			report(PAEventManager.createPollVoteEvent(this, notification, poll, pollClickType, position, now));
		else
			report(PAEventManager.createClickPollEvent(this, notification, poll, pollClickType, position, now));

		Intent popupIntent = new Intent(this, PAPopup.class);
		// All incoming extras are copied first, so the popup also gets the notification, campaign
		// and poll JSON; the keys put after them are added on top.
		popupIntent.putExtras(extras);
		popupIntent.putExtra("PAPopup_Url", poll.getUrl());
		popupIntent.putExtra("PAPopup_NotificationId", notification.getNotificationId());
		// Sent as the text true or false, not as a boolean extra.
		popupIntent.putExtra("PAPopup_ShowResults", String.valueOf(isVote));
		popupIntent.putExtra(PAPopup.PAPollArticleUrl, poll.getArticleUrl());
		startActivity(popupIntent);
	}

	private void handleActionButtonClick(long now) {
		PAFeature feature = getClickedFeature();
		// Without a feature or its data the click is neither reported nor acted on.
		if (feature == null || feature.getData() == null) {
			PALogger.logError("Could not find the clicked action button");
			return;
		}
		// Reported before the action runs, so the event is sent even when starting the activity
		// later throws.
		report(PAEventManager.createClickActionButtonEvent(this, notification, campaign, feature, now));

		JSONObject data = feature.getData();
		// optString gives an empty string for a missing key, so a button without a type ends in
		// the unknown-type log, and a missing url falls back below.
		String type = data.optString("type");
		String url = data.optString("url");
		// The button's own url wins; without one, the share, SMS, email and URL buttons use the
		// notification's url.
		String shareUrl = PAStringUtils.isEmptyString(url) ? notification.getUrl() : url;

		if (type.equals(PAActionButtonType.SHARE)) {
			startActivity(getShareIntent(null, shareUrl));
		} else if (type.equals(PAActionButtonType.FACEBOOK) || type.equals(PAActionButtonType.WHATSAPP)) {
			String packageName = type.equals(PAActionButtonType.FACEBOOK) ? "com.facebook.katana" : "com.whatsapp";
			// Targets the app's package when isUrlSchemeAvailable reports it, otherwise falls back
			// to a chooser.
			startActivity(getShareIntent(PAGeneralUtils.isUrlSchemeAvailable(this, packageName) ? packageName : null, shareUrl));
		} else if (type.equals(PAActionButtonType.SMS)) {
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			// The smsto: uri carries no number, so the user picks the recipient; sms_body prefills
			// the message text.
			smsIntent.putExtra("sms_body", getShareText(shareUrl));
			startActivity(smsIntent);
		} else if (type.equals(PAActionButtonType.EMAIL)) {
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, notification.getTitle());
			emailIntent.putExtra(Intent.EXTRA_TEXT, getShareText(shareUrl));
			startActivity(emailIntent);
		} else if (type.equals(PAActionButtonType.CALENDAR)) {
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
			long begin = parseTime(data.optString("start_date_time"));
			long end = parseTime(data.optString("end_date_time"));
			// parseTime returns -1 for a missing or unreadable date, so that time is left for the
			// calendar app to choose.
			if (begin > 0)
				calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
			if (end > 0)
				calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
			calendarIntent.putExtra(CalendarContract.Events.TITLE, data.optString("title"));
			calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, data.optString("description"));
			startActivity(calendarIntent);
		} else if (type.equals(PAActionButtonType.VIDEO)) {
			// A video button falls back to the notification's video url, not its page url.
			openUrl(PAStringUtils.isEmptyString(url) ? notification.getVideoUrl() : url);
		} else if (type.equals(PAActionButtonType.URL)) {
			openUrl(shareUrl);
		} else if (type.equals(PAActionButtonType.NAVIGATE)) {
			// Missing coordinates become empty strings; lat 32.1 and lng 34.8 give
			// geo:32.1,34.8?q=32.1,34.8, where the q part repeats the point as a search query.
			String latLng = data.optString("lat") + "," + data.optString("lng");
			Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng));
			// Without a maps app, the location opens in the browser
			if (!PAGeneralUtils.isActivityAvailableForIntent(this, navIntent))
				navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=" + latLng));
			startActivity(navIntent);
		} else if (type.equals(PAActionButtonType.CUSTOM)) {
			// A custom button opens the popup with all the extras, like the default click.
			PAPopup.startActivityAccordingToPushProvider(this, extras);
		} else {
			PALogger.logError("Unknown action button type: " + type);
		}
	}

	/**
	 * The clicked feature is the one at PAPosition in the campaign's selected template; any
	 * missing link in that chain gives null, and a missing PAPosition passes -1.
	 */
	private PAFeature getClickedFeature() {
		PATemplate template = campaign != null ? campaign.getSelectedTemplate() : null;
		return template != null ? template.getFeatureByPosition(extras.getInt("PAPosition", -1)) : null;
	}

	private void report(PAEvent event) {
		// The application context outlives this activity, which finishes right after the click is
		// handled.
		ZalleFen.reportClicks(getApplicationContext(), Collections.singletonList(event), CLICK_LISTENER);
	}

	private void openUrl(String url) {
		// A null or empty url is logged and nothing opens.
		if (PAStringUtils.isEmptyString(url)) {
			PALogger.logError("No url to open for this click");
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private String getShareText(String url) {
		String text = notification.getText() != null ? notification.getText() : "";
		// Text and url are joined by one space and trimmed, so empty text with url u gives u
		// without a leading space; without a url the text alone is returned, possibly empty.
		return PAStringUtils.isEmptyString(url) ? text : (text + " " + url).trim();
	}

	/**
	 * A share to the given package, or a chooser when packageName is null.
	 */
	private Intent getShareIntent(String packageName, String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, notification.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText(url));
		if (packageName == null)
			return Intent.createChooser(shareIntent, null);
		shareIntent.setPackage(packageName);
		return shareIntent;
	}

	/**
	 * A date time in the project's format, PATag.DATE_FORMAT (UTC); -1 when unreadable.
	 */
	private static long parseTime(String value) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// parsing independent of the device language.
		SimpleDateFormat format = new SimpleDateFormat(PATag.DATE_FORMAT, Locale.US);
		// Values are read as UTC whatever the device's time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Any parse failure, including a value that does not match the pattern, yields -1.
			return format.parse(value).getTime();
		} catch (Exception e) {
			return -1;
		}
	}
}
