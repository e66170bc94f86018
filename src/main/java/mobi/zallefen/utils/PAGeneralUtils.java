/*
 * Static helpers that read app configuration and probe the runtime environment. The SDK key and
 * sender id come from manifest meta-data and PASharedData preferences, with opposite precedence.
 * Other methods query the PackageManager, detect which push library is on the classpath by loading
 * known class names, and convert Bundles and OneSignal notifications into org.json structures.
 * Most failures are logged or swallowed and turned into default values rather than thrown.
 */
package mobi.zallefen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.onesignal.OSNotification;

import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAGeneralUtils {

    /**
     * The manifest value wins; the stored CUSTOM_SDK_KEY preference, read with "" as its default,
     * is used only when the meta-data entry is null or empty.
     */
    public static String getSdkKey(Context context) {
        String sdkKey = getStringFromMetaDataByKey("ZalleFen_SdkKey", context);

        if (sdkKey == null || sdkKey.length() == 0) {
            sdkKey = PASharedData.getInstance(context).getPrefString(
                    "CUSTOM_SDK_KEY", "");
        }

        return sdkKey;
    }

    /**
     * Precedence is the opposite of getSdkKey: a stored CUSTOM_SENDER_ID preference overrides the
     * manifest entry, which is read only when the preference is null or empty.
     */
    public static String getSenderId(Context context) {
        String senderId = PASharedData.getInstance(context).getPrefString(
                "CUSTOM_SENDER_ID", "");

        if (senderId == null || senderId.length() == 0) {
            senderId = getStringFromMetaDataByKey("ZalleFen_SenderId", context);
        }

        return senderId;
    }

    /**
     * Returns "" when the package lookup fails or the app has no meta-data, but Bundle.getString
     * returns null for an absent or non-string key, so callers must check for both.
     */
    public static String getStringFromMetaDataByKey(String key, Context context) {
        String stringFromMeta = "";
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the app declares no meta-data at all.
            if (bundle != null)
                stringFromMeta = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.log("getStringFromMetaDataByKey Exception:" + e.getMessage());
        }
        return stringFromMeta;
    }

    /**
     * Returns false when the key is absent, the package lookup fails or the app has no meta-data.
     */
    public static boolean getBooleanFromMetaDataByKey(String key, Context context) {
        boolean booleanFromMeta = false;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null)
                booleanFromMeta = bundle.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.log("getBooleanFromMetaDataByKey Exception:" + e.getMessage());
        }
        return booleanFromMeta;
    }

    /**
     * Bundle.getInt gives 0 for an absent or non-integer key; meta-data declared with
     * android:resource is stored as an int resource id, which is what this reads.
     */
    public static int getResourceFromMetaDataByKey(String key, Context context) {
        int integerFromMeta = 0;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null)
                integerFromMeta = bundle.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            PALogger.log("getResourceFromMetaDataByKey Exception:" + e.getMessage());
        }
        return integerFromMeta;
    }

    /**
     * Looks the name up at runtime among this package's drawables; getIdentifier returns 0 when
     * nothing matches.
     */
    public static int getDrawableByName(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Probes class names in a fixed order and returns the code for the first one that loads, so
     * the earlier check wins when several libraries are present: with both the first and second
     * classes available, the result is PUSH_WOOSH. NONE is returned when none of them loads.
     */
    public static int getCurrentPushProvider() {
        int pushProviderType = PAConfig.PAPushProvider.NONE;

        try {
            // Class.forName(String) also initialises a class it finds, so that library's static
            // initialisers run during detection.
            Class.forName("com.pushwoosh.PushHandlerActivity");
            pushProviderType = PAConfig.PAPushProvider.PUSH_WOOSH;
            PALogger.log("Identified push provider as PushWoosh");
        } catch (ClassNotFoundException e) {
            PALogger.log("No PushWoosh SDK found, going to check for ZalleFen");
            try {
                Class.forName("com.onesignal.OneSignal");
                pushProviderType = PAConfig.PAPushProvider.ONESIGNAL;
                PALogger.log("Identified push provider as OneSignal");
            } catch (ClassNotFoundException e1) {
                PALogger.log("No ZalleFen SDK found");
                try {
                    Class.forName("com.plugin.gcm.PushPlugin");
                    pushProviderType = PAConfig.PAPushProvider.PHONEGAP_DEFAULT_PLUGIN;
                    PALogger.log("Identified push provider as Phonegap default plugin");
                } catch (ClassNotFoundException e2) {
                    PALogger.log("No Phonegap Default Plugin found");
                    try {
                        Class.forName("com.parse.ParseAnalytics");
                        pushProviderType = PAConfig.PAPushProvider.PARSE;
                        PALogger.log("Identified push provider as Parse");
                    } catch (ClassNotFoundException e3) {
                        PALogger.log("No Parse SDK found");
                        try {
                            Class.forName("com.localytics.android.Localytics");
                            pushProviderType = PAConfig.PAPushProvider.LOCALYTICS;
                            PALogger.log("Identified push provider as Parse");
                        } catch (ClassNotFoundException e4) {
                            PALogger.log("No Localytics SDK found");
                            try {
                                Class.forName("com.adobe.phonegap.push.PushPlugin");
                                pushProviderType = PAConfig.PAPushProvider.PHONEGAP_ADOBE_PLUGIN;
                                PALogger.log("Identified push provider as Phonegap Adobe");
                            } catch (ClassNotFoundException e5) {
                                try {
                                    Class.forName("com.groboot.zallefen.PushManager");
                                    pushProviderType = PAConfig.PAPushProvider.PUSH_APPS;
                                    PALogger.log("Identified push provider as ZalleFen");
                                }
                                catch (ClassNotFoundException e6) {
                                    PALogger.log("No OneSignal SDK found");
                                    try {
                                        Class.forName("com.pushbots.push.Pushbots");
                                        pushProviderType = PAConfig.PAPushProvider.PUSHBOTS;
                                        PALogger.log("Identified push provider as PUSHBOTS");
                                    } catch (ClassNotFoundException e7) {
                                        PALogger.log("No PUSHBOTS SDK found");
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

        return pushProviderType;
    }

    /**
     * Both ends are inclusive: randInt(3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5. When
     * max < min the bound is zero or negative, and nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Detects the library by loading its main class; a missing class is logged as an error and
     * reported as false.
     */
    public static boolean isOutbrainSDKInstalled() {
        try {
            Class.forName("com.outbrain.OBSDK.Outbrain");
            PALogger.log("Outbrain SDK is installed.");
            return true;
        } catch (ClassNotFoundException e) {
            PALogger.logError("Could not find Outbrain SDK. No content recommendations will be shown.");
            return false;
        }
    }

    public static String getApplicationName(Context context) {
        // loadLabel reads a label given as a resource or as plain text (labelRes 0).
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns true when getPackageInfo finds the named package and false when it throws
     * NameNotFoundException.
     */
    public static boolean isUrlSchemeAvailable(Context context, String packageName) {
        boolean app_installed;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * True when at least one activity resolves the intent; flags 0 applies no filter such as
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean isActivityAvailableForIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        if (infos.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isPermissionAvailable(Context context, String permission) {
        // checkCallingOrSelfPermission also grants when this app itself holds the permission, not
        // only when an IPC caller does.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static JSONArray bundleAsJsonArray(Bundle bundle) {
        JSONArray jsonArray = new JSONArray();
        // The whole bundle becomes one object, so the returned array has exactly one element.
        jsonArray.put(bundleAsJSONObject(bundle));
        return jsonArray;
    }

    /**
     * Values go in as Bundle.get returns them, so nested Bundles or arrays are not converted. A
     * key whose put throws JSONException, such as one holding a non-finite double, is left out.
     */
    public static JSONObject bundleAsJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Builds [{"custom":{"u":launchURL}}]. A null launchURL leaves custom without "u", because
     * JSONObject.put with null removes the key. Any exception, such as one from a null payload,
     * leaves the array empty.
     */
    public static JSONArray OneSignalNotificationToJSONArray(OSNotification notification) {
        JSONArray arr = new JSONArray();
        try {
            String url = notification.payload.launchURL;

            JSONObject notificationJson = new JSONObject();
            JSONObject custom = new JSONObject();

            custom.put("u", url);
            notificationJson.put("custom",custom);

            arr.put(notificationJson);

        } catch (Exception ex) {
        }
        return arr;
    }
}
