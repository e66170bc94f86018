/*
 * Shows a portrait web page in a WebView, with its address built from intent extras plus device
 * and SDK query parameters. A link using the custom scheme with host "close", or the back button,
 * hands the push extras to the app activity chosen for the current push provider and then
 * finishes. If the layout or WebView id cannot be resolved, it skips the page and goes straight to
 * that activity. If the URL cannot be built, the activity only finishes and starts nothing.
 */
package mobi.zallefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;

import mobi.zallefen.exceptions.PANotificationMissingIdException;
import mobi.zallefen.external.PAParseManager;
import mobi.zallefen.external.PAPushWooshManager;
import mobi.zallefen.notifications.PANotificationUtils;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PAStringUtils;

public class PAPopup extends Activity {

	public static String PAPollArticleUrl = "PAPopup_ArticleUrl";

	/**
	 * Compared against a lowercased URL, so links match this scheme in any letter case.
	 */
	protected static final String PA_SCHEME = "zallefen";
	protected static final String PA_ACTION_CLOSE = "close";

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int resourceIdForActivity = 0;
		int resourceIdForWebview = 0;
		// Both ids are looked up by name at runtime. If either is missing, the page cannot be
		// shown, so control passes to the app activity before setContentView is ever reached.
		try {
			resourceIdForActivity = PANotificationUtils.getIdentifier("activity", "layout", this);
			resourceIdForWebview = PANotificationUtils.getIdentifier("activity_webview", "id", this);
		} catch (PANotificationMissingIdException e1) {
			e1.printStackTrace();
			startActivityAccordingToPushProvider(this, getIntent().getExtras());
			finish();
			return;
		}
		this.setContentView(resourceIdForActivity);

		webView = findViewById(resourceIdForWebview);
		// History, form data and cache are cleared before loading, so nothing from an earlier
		// popup carries into this page.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// A missing extra gives null here, which string concatenation in getFullPollUrl writes
		// into the query as the text "null".
		String url = getIntent().getStringExtra("PAPopup_Url");
		String notificationId = getIntent().getStringExtra("PAPopup_NotificationId");
		String showResults = getIntent().getStringExtra("PAPopup_ShowResults");


		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				URI uri;
				try {

					uri = new URI(url.toLowerCase());
					PALogger.log("ZalleFen uri: " + uri.toString());

					if (!uri.getScheme().equals(PA_SCHEME))
						return false;

					PALogger.log("ZalleFen uri scheme: " + uri.getScheme());
					performAction(uri.getHost());
					PALogger.log("ZalleFen uri host: " + uri.getHost());
					return true;

				} catch (Exception e) {
					return false;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				PALogger.log("Start loading page with URL: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PALogger.log("Finished loading page for URL: " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				PALogger.logError("Got error loading ZalleFen page: " + description);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				PALogger.logError("Got SSL error loading ZalleFen page.");
			}

		});


		// A null or empty result means the device id or SDK key was missing, so the activity
		// finishes without loading anything.
		String fullUrl = getFullPollUrl(url,notificationId,showResults);
		if (PAStringUtils.isEmptyString(fullUrl)) {
			finish();
			return;
		} 
		webView.loadUrl(fullUrl);		
	}


	/**
	 * Back is handled exactly like a close link rather than by the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		performAction(PA_ACTION_CLOSE);
	}

	/**
	 * Only "close" is acted on. Any other host is ignored, but the link has still been consumed.
	 */
	protected void performAction(String action) {
		if (action.equals(PA_ACTION_CLOSE)) {
			startActivityAccordingToPushProvider(this, getIntent().getExtras());
			finish();
			return;
		} 
	}


	/**
	 * PhoneGap gets its handler activity with the extras nested under "pushBundle". Pushwoosh gets
	 * its handler with a package-based action, a JSON copy of the bundle, and the extras both flat
	 * and nested. Other providers use the class named in the "PAIntent" extra, falling back to the
	 * app's launch intent when that extra is absent or the class fails to load. Any exception, for
	 * example a missing handler class, is logged and nothing is started.
	 */
	static void startActivityAccordingToPushProvider(Context context, Bundle bundle) {


		int pushProvider = PAGeneralUtils.getCurrentPushProvider();

		try {
			if (pushProvider == PAConfig.PAPushProvider.PHONEGAP_DEFAULT_PLUGIN) {
				Intent phonegapIntent = new Intent(context, Class.forName("com.plugin.gcm.PushHandlerActivity"));
				phonegapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (bundle != null) {
					phonegapIntent.putExtra("pushBundle", bundle);
				}
				context.startActivity(phonegapIntent);
			} else if (pushProvider == PAConfig.PAPushProvider.PUSH_WOOSH){
				Intent pwIntent = new Intent(context.getApplicationContext(), Class.forName("com.pushwoosh.PushHandlerActivity"));
		        pwIntent.setAction(context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		        pwIntent.putExtra("PUSH_RECEIVE_EVENT", PAPushWooshManager.bundleToJSON(bundle).toString());
		        pwIntent.putExtras(bundle);
		        pwIntent.putExtra("pushBundle", bundle);
		        context.startActivity(pwIntent);
			} else {
				Intent customIntent = new Intent();
				if (bundle != null && bundle.containsKey("PAIntent")) {
					try {
						customIntent.setClass(context.getApplicationContext(), Class.forName(bundle.getString("PAIntent")));
					}
					catch (Exception e) {
						PALogger.logError(e.getMessage());
						customIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
					}
				} else {
					customIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				}
				if (bundle != null) customIntent.putExtras(bundle);
				customIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Parse is told of the open only after the final intent has its extras and flags.
				if (pushProvider == PAConfig.PAPushProvider.PARSE) {
					PAParseManager.reportPushOpened(customIntent);
				}
				context.startActivity(customIntent);
			}
		} catch (Exception e) {
			PALogger.log("Cannot start main application activity" + e.getMessage());
		}
	}

	/**
	 * Returns null when the device id or SDK key is empty, and the ad id is added only when
	 * present. Values are appended as they are. For example, base "B", device "d1", key "k", no ad
	 * id, id "7" and result "1" give
	 * "B?device_id=d1&sdk_key=k&component=android_sdk&notification_id=7&result=1".
	 */
	private String getFullPollUrl(String baseUrl, String notificationId, String showResults) {

		String fullUrl = baseUrl + "?";
		//Add device_id
		String deviceId = PADeviceUtils.getDeviceId(this);
		if (PAStringUtils.isEmptyString(deviceId)) {
			PALogger.logError("Can't get the device id. Please try again");
			return null;
		}
		fullUrl += "device_id=" + deviceId + "&";

		//Add sdk_key
		String sdkKey = PAGeneralUtils.getSdkKey(this);
		if (PAStringUtils.isEmptyString(sdkKey)) {
			PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
			return null;
		}
		fullUrl += "sdk_key=" + sdkKey + "&";

		//Add ad_id
		String adId = PADeviceUtils.getAdvertisingId(this);
		if (!PAStringUtils.isEmptyString(adId)) { //Optional
			fullUrl += "ad_id=" + adId + "&";
		}

		//Add component
		fullUrl += "component=android_sdk&";
		
		//Add Notification Id
		fullUrl += "notification_id=" + notificationId + "&";
		
		//Add showResults
		fullUrl += "result=" + showResults;

		return fullUrl;
	}
}
