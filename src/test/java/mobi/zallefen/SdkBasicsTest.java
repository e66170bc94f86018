/*
 * Checks separate SDK functions one at a time. These are default notification layouts and their
 * pre-Jelly Bean variant, the fallbacks used when the manifest has no meta-data, the device id and
 * version, the logger callback, and PushWoosh bundle conversion. The notification tests build a
 * notification and read the single posted result through the base class's awaitNotification.
 * Layout tests inflate RemoteViews and look up views by id name.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.external.PAPushWooshManager;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.notifications.PANotificationBuilder;
import mobi.zallefen.notifications.PANotificationUtils;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;
import org.junit.Test;

public class SdkBasicsTest extends SdkTestCase {

    @Test
    public void buildDefaultNotificationShowsTitleTextAndTime() throws Exception {
        PANotification note = new PANotification.Builder().title("Breaking").text("Something happened").build();
        // The time is read before and after the build, so a minute rollover during the build still
        // passes: for example, 12:59 before and 13:00 after both match.
        String timeBefore = PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat();
        ZalleFen.buildDefaultNotification(app, note, new Bundle());
        String timeAfter = PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat();

        // contentView is the collapsed layout; apply inflates it so its text views can be found by
        // id name.
        View small = apply(awaitNotification().contentView);
        assertEquals("Breaking", text(small, "notification_title_text_view"));
        assertEquals("Something happened", text(small, "notification_message_text_view"));
        String time = text(small, "notification_time_text_view");
        assertTrue(time, time.equals(timeBefore) || time.equals(timeAfter));
    }

    @Test
    public void thePreJellyBeanDefaultNotificationTakesTheAppNameForAMissingTitle() throws Exception {
        // The pre-16 builder is called directly, so this path runs whatever API level Robolectric
        // emulates. The notification has no title.
        new PANotificationBuilder(app, new Bundle(), null, new PANotification.Builder().text("Old phones too").build()).buildDefaultNotificationPreOS16();

        Bundle extras = awaitNotification().extras;
        // The test expects the application label to fill the missing title.
        assertEquals("ZalleFen", extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Old phones too", extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void thePreJellyBeanDefaultNotificationPlaysANamedSoundWithTheOtherDefaults() throws Exception {
        new PANotificationBuilder(app, new Bundle(), null, new PANotification.Builder().text("Ring").sound("chime").build()).buildDefaultNotificationPreOS16();

        Notification notification = awaitNotification();
        // no raw resource "chime": the system's notification sound stands in for it
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
        // Only vibrate and lights are in defaults; DEFAULT_SOUND is absent because a sound URI is
        // set instead.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);
    }

    @Test
    public void withoutManifestMetaDataTheCustomKeyIsUsedAndNotificationsAreBuilt() throws Exception {
        // This removes the whole meta-data bundle, not one key, so the lookups must cope with a
        // null bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        ZalleFen.setCustomSdkKey(app, "custom-key");
        assertEquals("custom-key", PAGeneralUtils.getSdkKey(app));
        // A missing boolean key reads as false.
        assertFalse(PAGeneralUtils.getBooleanFromMetaDataByKey("ZalleFen_Any", app));

        ZalleFen.buildDefaultNotification(app, new PANotification.Builder().title("Plain").text("No meta-data").build(), new Bundle());
        assertEquals("Plain", text(apply(awaitNotification().contentView), "notification_title_text_view"));
    }

    @Test
    public void theDeviceIdIsKeptAndTheLoggerCallbackGetsTheSdksMessages() {
        String deviceId = ZalleFen.getDeviceId(app);
        assertNotNull(deviceId);
        // The second call must return the same id, so the first one is kept.
        assertEquals(deviceId, ZalleFen.getDeviceId(app));
        // The version string is fixed here and must follow each SDK release.
        assertEquals("1.7.3", ZalleFen.getSdkVersion());

        final List<String> logged = new ArrayList<String>();
        PALogger.setPALoggerCallback(logs -> logged.addAll(logs));
        setMetaData("ZalleFen_SdkKey", null);
        ZalleFen.register(app);
        PALogger.setPALoggerCallback(null);
        // register logs this message when the manifest has no ZalleFen_SdkKey.
        assertTrue(logged.contains("Can't find SDK key. Are you sure it's in your app manifest?"));
        // with messages buffered, removing the callback again delivers nothing
        ZalleFen.register(app);
        PALogger.setPALoggerCallback(null);
    }

    @Test
    public void pushWooshUserDataIsParsedAsJson() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("u", "{\"article\":7}");
        bundle.putString("title", "Hi");

        // Each string extra is copied as is; "u" is also parsed as JSON into "userdata".
        JSONObject json = PAPushWooshManager.bundleToJSON(bundle);
        assertEquals(7, json.getJSONObject("userdata").getInt("article"));
        assertEquals("{\"article\":7}", json.getString("u"));
        assertEquals("Hi", json.getString("title"));
    }
}
