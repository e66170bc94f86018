/*
 * Checks what a click on each part of a posted notification starts and which analytics event it
 * reports or caches. Each test delivers a push with deliverPush(type, data, campaign). click fires
 * either a PendingIntent or the click target of a view inside RemoteViews, and returns the intent
 * that would start. The helpers data, campaign and button build the push text, an inline campaign
 * with one template, and action-button features.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NotificationClickTest extends SdkTestCase {

    /** The app's activity named by ZalleFen_DefaultLaunchIntentClass (PAIntent). */
    public static class Reader extends Activity {
    }

    @Test
    public void mainClickReportsOtherClickAndLaunchesTheApp() throws Exception {
        // Registers a launcher activity, which is where the main click is expected to lead.
        ComponentName launcher = addLauncherActivity();
        Notification notification = deliverPush("default", new JSONObject().put("text", "Hello").put("url", "https://example.com/a"), null);

        Intent launched = click(notification.contentIntent);

        assertEquals(launcher, launched.getComponent());
        // The notification id travels to the launched activity as the n_id extra.
        assertEquals("n1", launched.getStringExtra("n_id"));
        // The main click is sent to the server as other_click instead of only being cached.
        waitFor(() -> hasServerEvent("other_click"));
    }

    @Test
    public void shareClickReportsShareClickAndOffersTextAndUrl() throws Exception {
        // small_share_button places a share icon in the small view, which is the view clicked
        // below.
        JSONObject settings = new JSONObject().put("small_view", true).put("small_share_button", true);
        Notification notification = deliverPush("campaign", data("c_share", null),
                campaign("c_share", "no_enrich_reg_img", settings, new JSONObject().put("type", "no_enrich").put("position", 1)));

        Intent chooser = click(notification.contentView, "notification_share_image_view");

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the push text, one space, then the push url.
        assertEquals("Deal of the day https://example.com/news", share.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> hasServerEvent("share_click"));
    }

    @Test
    public void articleClickCachesContentClickAndOpensBrowserOrApp() throws Exception {
        // Articles that open in the app start this class, with the article's JSON in the PAArticle
        // extra.
        setMetaData("ZalleFen_DefaultLaunchIntentClass", Reader.class.getName());
        ZalleFen.register(app); // the campaign and feed requests use the key register saves
        // The feed leaves out the articles sharing the push's image (thumb2: a6, a4, a2) and shows
        // the newest others: a5, a3 and a1, of which only a1 opens in the browser
        Notification notification = deliverPush("campaign", new JSONObject().put("text", "Weather today").put("c_id", "c_content")
                .put("image_url", server.getBaseUrl() + "/images/thumb2.png"), null);

        // The first slot holds a5, which opens in the app.
        Intent launched = click(notification.bigContentView, "notification_bottom_layout_first_layout");
        assertEquals(Reader.class.getName(), launched.getComponent().getClassName());
        assertEquals("https://example.com/articles/5", new JSONObject(launched.getStringExtra("PAArticle")).getString("url"));
        // Content clicks go to the local cache rather than straight to the server.
        assertTrue(cachedEvents().contains("internal_content_click"));

        // The third slot holds a1, the one article meant for the browser, so a plain ACTION_VIEW
        // of its url is expected.
        Intent browser = click(notification.bigContentView, "notification_bottom_layout_third_layout");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/articles/1"), browser.getData());
    }

    @Test
    public void actionButtonClicksReportAndStartTheirIntents() throws Exception {
        // Buttons at positions 1 to 3 map to the first to third bottom slots; url, sms and share
        // each build a different kind of intent.
        Notification notification = deliverPush("campaign", data("c_buttons", server.getBaseUrl() + "/images/main.png"),
                campaign("c_buttons", "buttons_bottom", new JSONObject().put("small_view", true),
                        button(1, "url", "url", "https://example.com/deal"), button(2, "sms"), button(3, "share")));

        Intent url = click(notification.bigContentView, "notification_bottom_layout_first_layout");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals(Uri.parse("https://example.com/deal"), url.getData());

        Intent sms = click(notification.bigContentView, "notification_bottom_layout_second_layout");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // No phone number is given, so the data is bare "smsto:", and the body reuses the
        // text-plus-url share text.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Deal of the day https://example.com/news", sms.getStringExtra("sms_body"));

        Intent share = click(notification.bigContentView, "notification_bottom_layout_third_layout");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Each of the three button clicks sends its own action_button_click, so exactly three are
        // awaited.
        waitFor(() -> server.getEvents(SDK_KEY).stream().filter(e -> e.optString("action").equals("action_button_click")).count() == 3);
    }

    @Test
    public void calendarButtonReadsUtcDateTimesAndSkipsUnreadableOnes() throws Exception {
        // The start is written with T and Z; the end lacks both, and the test expects it to be
        // left out rather than to fail the whole intent.
        Notification notification = deliverPush("campaign", data("c_cal", server.getBaseUrl() + "/images/main.png"),
                campaign("c_cal", "buttons_bottom", new JSONObject().put("small_view", true),
                        button(1, "cal", "start_date_time", "2030-01-02T03:04:05Z", "end_date_time", "2030-01-02 04:00")));

        Intent calendar = click(notification.bigContentView, "notification_bottom_layout_first_layout");

        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // The start instant in milliseconds since the epoch: 1893553445 seconds times 1000, with
        // the Z meaning no offset is applied.
        assertEquals(1893553445000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        assertFalse(calendar.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
    }

    private boolean hasServerEvent(String action) {
        return server.getEvents(SDK_KEY).stream().anyMatch(e -> e.optString("action").equals(action));
    }

    private static JSONObject data(String campaignId, String imageUrl) throws Exception {
        JSONObject data = new JSONObject().put("text", "Deal of the day").put("url", "https://example.com/news").put("c_id", campaignId);
        // With a null imageUrl the key is left out entirely rather than stored as null.
        return imageUrl == null ? data : data.put("image_url", imageUrl);
    }

    /**
     * One template with weight 1 is the only choice, so it is always used; note that settings
     * gains theme "light" on the caller's own object.
     */
    private static JSONObject campaign(String id, String layout, JSONObject settings, JSONObject... features) throws Exception {
        JSONObject template = new JSONObject().put("t_id", "t_" + id).put("l_id", layout).put("weight", 1)
                .put("settings", settings.put("theme", "light")).put("features", new JSONArray(features));
        return new JSONObject().put("c_id", id).put("templates", new JSONArray().put(template));
    }

    /**
     * The title equals the type, and keysAndValues are key/value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject button(int position, String type, String... keysAndValues) throws Exception {
        JSONObject data = new JSONObject().put("type", type).put("title", type);
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new JSONObject().put("type", "action_button").put("position", position).put("data", data);
    }
}
