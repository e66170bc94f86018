/*
 * Checks clicks on a two-answer poll notification. Clicking an answer reports poll_vote with the
 * chosen answer id and returns an intent for PAPopup. The test then builds that activity with
 * Robolectric, reads the URL its WebView loaded, and presses back to see it start the app's
 * launcher and finish. Clicking the question reports poll_click and opens the popup with results
 * turned off.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PollClickTest extends SdkTestCase {

    @Test
    public void answerClickVotesAndOpensThePollPageWhichClosesIntoTheApp() throws Exception {
        ComponentName launcher = addLauncherActivity();
        // The second slot is answer a2, the id the vote event must carry.
        Intent popupIntent = click(deliverPoll().bigContentView, "notification_bottom_layout_second_layout");
        waitFor(() -> server.getEvents(SDK_KEY).stream().anyMatch(e ->
                e.optString("action").equals("poll_vote") && e.optJSONObject("value_json").optString("answer_id").equals("a2")));

        PAPopup popup = Robolectric.buildActivity(PAPopup.class, popupIntent).setup().get();
        WebView webView = popup.findViewById(app.getResources().getIdentifier("activity_webview", "id", app.getPackageName()));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL must start with the poll url plus device_id and sdk_key and end with
        // notification_id and result=true; the parameters in between are not checked.
        assertTrue(url, url.startsWith("https://example.com/poll?device_id=" + deviceId() + "&sdk_key=" + SDK_KEY + "&"));
        assertTrue(url, url.endsWith("&notification_id=n1&result=true"));

        popup.onBackPressed();
        // Back starts the launcher activity registered above instead of just closing.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void questionClickSendsPollClickAndOpensThePollWithoutResults() throws Exception {
        Intent popupIntent = click(deliverPoll().bigContentView, "notification_upper_layout_no_main_image");

        assertEquals(PAPopup.class.getName(), popupIntent.getComponent().getClassName());
        // The flag is passed as the string "false", not as a boolean extra.
        assertEquals("false", popupIntent.getStringExtra("PAPopup_ShowResults"));
        waitFor(() -> server.getEvents(SDK_KEY).stream().anyMatch(e -> e.optString("action").equals("poll_click")));
    }

    private Notification deliverPoll() throws Exception {
        JSONArray answers = new JSONArray().put(new JSONObject().put("id", "a1").put("text", "Summer"))
                .put(new JSONObject().put("id", "a2").put("text", "Winter"));
        // poll_images is a layout with image answers, and its question sits in the no-main-image
        // upper layout clicked in the second test.
        return deliverPush("poll", new JSONObject().put("id", "p1").put("l_id", "poll_images").put("theme", "light")
                .put("text", "Which season?").put("url", "https://example.com/poll").put("answers", answers), null);
    }
}
