/*
 * Tests the SDK's sync side. It covers the repeating alarms register schedules, the server
 * configuration a sync saves, the hand-off of pushes when the app is disabled, and how local
 * recommendations are picked from synced articles. alarmFor finds a scheduled alarm by the
 * receiver class its PendingIntent names. syncNow runs PASyncReceiver at once and waits until the
 * saved SYNC_CONFIGURATION preference changes.
 */
package mobi.zallefen.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.SdkTestCase;
import mobi.zallefen.ZalleFen;
import mobi.zallefen.events.PASyncEventsReceiver;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PANotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SyncTest extends SdkTestCase {

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The first alarm whose intent names the receiver is returned, or null if there is
            // none.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        }
        return null;
    }

    private void syncNow() throws Exception {
        // This is the app's default preferences file; the value before the sync is saved so a
        // change can be detected.
        String saved = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("SYNC_CONFIGURATION", "");
        new PASyncReceiver().onReceive(app, new Intent());
        // This waits for any difference, so a sync that saves the same string as before times out
        // after ten seconds.
        waitFor(() -> !saved.equals(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("SYNC_CONFIGURATION", "")));
    }

    @Test
    public void registerSchedulesTheSyncThatSavesTheServerConfiguration() throws Exception {
        server.setConfiguration(SDK_KEY, "priority", 1);
        server.setConfiguration(SDK_KEY, "event_rate", 60);
        ZalleFen.register(app);
        waitFor(() -> alarmFor(PASyncReceiver.class) != null && alarmFor(PASyncEventsReceiver.class) != null);
        // before any sync the events go out daily
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(PASyncEventsReceiver.class).getIntervalMs());

        // Sending the PendingIntent fires the sync as the alarm would. With event_rate 60, the
        // events alarm comes back at 60 × 60000 = 3,600,000 ms (one hour) instead of INTERVAL_DAY.
        alarmFor(PASyncReceiver.class).operation.send();
        // a changed event rate restarts the events alarm with it
        waitFor(() -> alarmFor(PASyncEventsReceiver.class) != null && alarmFor(PASyncEventsReceiver.class).getIntervalMs() == 60 * 60000L);
        assertEquals(1, new PASyncConfigurationModel(app).getPriority());

        // Robolectric drops cancelled alarms, so alarmFor then finds none.
        new PASyncManager(app).clearAlarms();
        assertEquals(null, alarmFor(PASyncReceiver.class));
    }

    @Test
    public void aDisabledAppHandsThePushToTheListenerAndPostsNothing() throws Exception {
        // syncNow saves this "enabled" false setting before the push is built.
        server.setConfiguration(SDK_KEY, "enabled", false);
        syncNow();
        final List<Bundle> handedBack = new ArrayList<Bundle>();
        Bundle bundle = new Bundle();
        bundle.putString("pa", "{\"type\":\"campaign\",\"d\":{\"text\":\"Hello\",\"c_id\":\"c_content\"}}");

        // With the app disabled, the push bundle goes to this listener and no notification is
        // posted.
        ZalleFen.buildNotification(app, bundle, new PANotification(bundle), (context, message) -> handedBack.add(message));

        assertEquals(1, handedBack.size());
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    private static JSONObject article(String id, String title, String url, String campaignId) throws Exception {
        // Each article relates to one campaign with template t1. thumb_url is url plus ".png",
        // which later calls use to exclude an article by image.
        return new JSONObject().put("id", id).put("title", title).put("url", url).put("thumb_url", url + ".png")
                .put("relations", new JSONArray().put(new JSONObject().put("c_id", campaignId).put("t_id", "t1")));
    }

    private static String ids(List<PAArticle> articles) {
        StringBuilder ids = new StringBuilder();
        for (PAArticle article : articles)
            ids.append(article.getArticleId()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void localRecommendationsAreTheCampaignsNewestArticlesButThePushsOwnAndAreShownOnce() throws Exception {
        PASyncManager syncManager = new PASyncManager(app);
        syncManager.updateInternalContentData(new JSONArray()
                .put(article("a1", "Rain expected over the weekend", "http://news/1", "c1"))
                .put(article("a2", "Stocks fall", "http://news/push", "c1"))
                .put(article("a3", "Elections tomorrow", "http://news/3", "c2"))
                .put(article("a4", "The city marathon starts today!", "http://news/4", "c1"))
                .put(article("a5", "New museum opens", "http://news/5", "c1")));
        // This update only retitles a1 and does not remove a2–a5; a1 is now the last one stored.
        syncManager.updateInternalContentData(new JSONArray().put(article("a1", "Rain expected all weekend", "http://news/1", "c1")));

        // The arguments are campaign c1, template t1, at most 3 results, the push's title, the
        // push's url, no image and false. Only two c1 articles remain after the exclusions, so
        // fewer than 3 come back.
        List<PAArticle> offered = syncManager.fetchLocalRecommendations("c1", "t1", 3, "The city marathon starts today", "http://news/push", null, false);
        // a1 was stored again last; a2 is the push's url, a3 another campaign, a4 the push's title
        assertEquals("a1 a5", ids(offered));
        // a5 is excluded by its thumbnail, so a1 is the only result. After this call with true,
        // the later calls expect a1 to be left out.
        assertEquals("a1", ids(syncManager.fetchLocalRecommendations("c1", "t1", 1, "Other news", null, "http://news/5.png", true)));
        // a2 is excluded by its thumbnail and a1 as already shown. a5 comes back although it was
        // returned at 580 with false, and it comes before a4 because it was stored after it.
        assertEquals("a5 a4", ids(syncManager.fetchLocalRecommendations("c1", "t1", 2, "Other news", null, "http://news/push.png", false)));
        assertFalse(ids(syncManager.fetchLocalRecommendations("c1", "t1", 5, "Other news", null, null, false)).contains("a1"));
    }
}
