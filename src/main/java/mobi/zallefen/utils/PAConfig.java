/*
 * Holds SDK-wide constants: a debug flag, a version string, a landing page address and the
 * device's API level, read once from Build.VERSION.SDK_INT. Nested classes group capability flags
 * derived from that level, integer codes for the detected push provider and string codes for
 * recommendation sources.
 */
package mobi.zallefen.utils;

import android.os.Build;

public class PAConfig {
	
	public static final boolean DEBUG = false;
	public static final String VERSION_2 = "1.7.3";
	public static final String OUTBRAIN_LANDING_PAGE = "http://www.outbrain.com/what-is/default/en-mobile";
	public static final int PA_OS_VERSION =Build.VERSION.SDK_INT;

	public static class PADeviceCapabilities {
		/**
		 * Each flag is fixed when the class initialises; on API 19, for example, the Jelly Bean
		 * checks (API 16) are true and the Lollipop check (API 21) is false.
		 */
		public static final boolean PA_AVAILABLE = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;

		// Device capabilities
		public static final boolean PA_SUPPORT_BIG_CONTENT_VIEW = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
		public static final boolean PA_NOTIFICATION_ICON_BACKGROUND_COLOR = PA_OS_VERSION >= Build.VERSION_CODES.LOLLIPOP;
		public static final boolean PA_NOTIFICATION_PRIORITY = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
		public static final boolean PA_SUPPORT_BIG_TEXT_STYLE = PA_OS_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static class PAPushProvider {
		/**
		 * Codes returned by PAGeneralUtils.getCurrentPushProvider; NONE means no probed class
		 * could be loaded.
		 */
		public static final int NONE = 0;
		public static final int PUSH_WOOSH = 1;
		public static final int PUSH_APPS = 2;
		public static final int PHONEGAP_DEFAULT_PLUGIN = 3;
		public static final int PARSE = 4;
		public static final int LOCALYTICS = 5;
		public static final int AZURE = 6;
		public static final int PHONEGAP_ADOBE_PLUGIN = 7;
		public static final int ONESIGNAL = 8;
		public static final int PUSHBOTS = 9;
	}
	
	public static class PARecommendationsProvider {
		public static final String NONE = "None";
		public static final String ZALLEFEN = "pa";
		public static final String OUTBRAIN = "ob_sdk";
	}
}
