/*
 * Checks how default pushes are shown and how the notification settings change them, with each
 * push sent in through deliverPush. It covers the title falling back to the app's label, the
 * immediate gcm_message_received report, and pushes that are not the SDK's going only to the app's
 * listener. It also covers a processor that can veto a push, the sound and vibrate flags, and the
 * small view's background colour and icon image.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 4 (a push reaches PAGcmListenerService) for default pushes, and job 12 (the notification settings; drag to expand is in CampaignNotificationTest). */
public class PushNotificationTest extends SdkTestCase {

    @Test
    public void defaultPushShowsItsTitleAndTextOrTheAppName() throws Exception {
        Bundle push = pushBundle("default", "{'title':'Hello','text':'Big news today'}");
        // The n_id lets the arrival event be matched by its notification_id below.
        push.putString("n_id", "n7");
        deliverPush(push);
        View small = apply(awaitNotification().contentView);
        assertEquals("Hello", text(small, "notification_title_text_view"));
        assertEquals("Big news today", text(small, "notification_message_text_view"));
        // the arrival is reported at once, not cached
        waitFor(() -> server.getEvents(SDK_KEY).stream().anyMatch(event ->
                "gcm_message_received".equals(event.optString("action")) && "n7".equals(event.optJSONObject("value_json").optString("notification_id"))));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With no title in the data, the app's label is used, which here resolves to "ZalleFen".
        deliverPush(pushBundle("default", "{'text':'No title here'}"));
        assertEquals("ZalleFen", text(apply(awaitNotification().contentView), "notification_title_text_view"));

        // an app whose label is plain text in its manifest, not a string resource
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A labelRes of 0 means there is no string resource, so the plain nonLocalizedLabel must
        // be read instead.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "Plain Label";
        deliverPush(pushBundle("default", "{'text':'No title again'}"));
        assertEquals("Plain Label", text(apply(awaitNotification().contentView), "notification_title_text_view"));
    }

    @Test
    public void aPushThatIsNotTheSdksGoesToTheAppsListenerOnly() throws Exception {
        List<Bundle> received = new ArrayList<>();
        ZalleFen.setNotificationListener(app, (context, message) -> received.add(message));
        // The bundle carries none of the SDK's push keys, so it counts as foreign.
        Bundle foreign = new Bundle();
        foreign.putString("message", "from another service");

        deliverPush(foreign);

        assertEquals(1, received.size());
        // The listener receives the very same Bundle instance, not a copy.
        assertSame(foreign, received.get(0));
        assertTrue(postedNotifications().isEmpty());
    }

    @Test
    public void theProcessorDecidesWhetherThePushIsShown() throws Exception {
        // The processor lets a push through only when it has n_id, so the first push below is
        // stopped and the second is shown.
        ZalleFen.setNotificationProcessor(app, (context, message) -> message.containsKey("n_id"));
        deliverPush(pushBundle("default", "{'text':'Stopped'}"));
        assertTrue(postedNotifications().isEmpty());

        Bundle allowed = pushBundle("default", "{'text':'Let through'}");
        allowed.putString("n_id", "n1");
        deliverPush(allowed);
        assertEquals("Let through", text(apply(awaitNotification().contentView), "notification_message_text_view"));
    }

    @Test
    public void soundAndVibrateOffLeaveOnlyTheLights() throws Exception {
        ZalleFen.enableSound(app, false);
        ZalleFen.enableVibrate(app, false);
        deliverPush(pushBundle("default", "{'text':'Quiet please'}"));
        // Exactly DEFAULT_LIGHTS, so both the sound and vibrate bits have been cleared from the
        // defaults.
        assertEquals(Notification.DEFAULT_LIGHTS, awaitNotification().defaults);
    }

    @Test
    public void smallViewTakesTheBackgroundColorAndTheAppIconAsImage() throws Exception {
        // A full-alpha ARGB colour; the assertion reads it back from the layout's ColorDrawable.
        ZalleFen.setNotificationSmallViewBackgroundColor(app, 0xff336699);
        ZalleFen.setIconAsDefaultImageForSmallView(app, true);
        deliverPush(pushBundle("default", "{'text':'Colours'}"));

        View small = apply(awaitNotification().contentView);
        assertEquals(0xff336699, ((ColorDrawable) findView(small, "notification_small_main_layout").getBackground()).getColor());
        ImageView image = findView(small, "notification_main_image_view");
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // With the app icon shown as the main image, the separate icon view is set to GONE.
        assertEquals(View.GONE, findView(small, "notification_icon_image_view").getVisibility());
    }
}
