/*
 * Checks that campaign and poll pushes become notifications with the expected enriched views. Each
 * test builds a push bundle, delivers it, waits for the posted notification, and inflates its
 * RemoteViews with apply to read texts and images. The bundle either names a campaign by id, which
 * the SDK must look up, or carries the campaign inline under "pa". Registration runs before every
 * test so that later requests carry the saved key. Some tests first seed the local article store
 * or Outbrain's recommendations, and this decides whether the server is asked for content.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;

import java.util.Arrays;

import mobi.zallefen.sync.PASyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Jobs 5 and 6: enriched campaign notifications and polls, from a push to PAGcmListenerService. */
public class CampaignNotificationTest extends SdkTestCase {

    /**
     * Builds view ids such as notification_bottom_first_text_view, so position i of assertSlots'
     * titles maps to the i-th slot; more than three titles would run past the array and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] SLOTS = {"first", "second", "third"};

    @Before
    public void registerTheApp() throws Exception {
        // the SDK sends the key that registration saved, as an app registers at its start
        ZalleFen.register(app);
        // Blocks until the server records this device's registration, so later campaign or feed
        // requests cannot arrive before the key is known there.
        waitFor(() -> server.isRegistered(SDK_KEY, deviceId()));
    }

    @Test
    public void inlineContentCampaignFetchesArticlesWhenTheStoreHasTooFew() throws Exception {
        // The template wants a content feed but the local store is empty, so the feed must be
        // filled from articles fetched for the campaign.
        deliverPush(inlineCampaignPush("c_content", "{'t_id':'t_content','l_id':'content_with_three','weight':1,"
                + "'settings':{'small_view':true,'theme':'light'},'features':[{'type':'content_feed','position':1,"
                + "'data':{'recommendations_title':false}}]}"));

        // the newest articles the server sent for the campaign
        assertSlots(apply(awaitNotification().bigContentView),
                "Startup raises funding round", "City council approves budget", "Museum reopens after renovation");
        // The campaign arrived inline, so no request may ask for it; the trailing space matches
        // only the bare "/campaign" path and lets "/campaign/features" requests through.
        assertFalse(server.getRequests().stream().anyMatch(r -> r.startsWith("/campaign ")));
    }

    @Test
    public void contentCampaignUsesStoredArticlesWithoutAskingTheServer() throws Exception {
        // Three articles related to c_content and t_content are enough to fill every slot without
        // fetching.
        storeThreeArticles();

        // The slots show the stored stories in the reverse of the order they were put into the
        // array: 3, 2, 1.
        assertSlots(apply(pushCampaign("c_content").bigContentView), "Stored story 3", "Stored story 2", "Stored story 1");
        // A features request here would mean the local store was ignored.
        assertFalse(server.getRequests().stream().anyMatch(r -> r.startsWith("/campaign/features")));
    }

    @Test
    public void contentAfterAnActionButtonIsShownAndItsViewsAreReported() throws Exception {
        storeThreeArticles();
        // An action button takes position 1 and the feed position 2, yet the assertion expects all
        // three bottom slots to hold the feed's stories.
        deliverPush(inlineCampaignPush("c_content", "{'t_id':'t_content','l_id':'content_with_three','weight':1,"
                + "'settings':{'small_view':true,'theme':'light'},'features':[{'type':'action_button','position':1,"
                + "'data':{'type':'url','title':'Read more','url':'https://example.com/more'}},"
                + "{'type':'content_feed','position':2,'data':{'recommendations_title':false}}]}"));

        assertSlots(apply(awaitNotification().bigContentView), "Stored story 3", "Stored story 2", "Stored story 1");
        // Each article shown adds an internal_content_view event to the local cache, so three
        // slots give a count of 3.
        JSONArray events = new JSONArray(cachedEvents());
        int contentViews = 0;
        for (int i = 0; i < events.length(); i++)
            if ("internal_content_view".equals(events.getJSONObject(i).optString("action")))
                contentViews++;
        assertEquals(3, contentViews);
    }

    @Test
    public void unknownCampaignFallsBackToTheDefaultNotification() throws Exception {
        // The test expects c_missing to be unknown, so the default layout is used and its small
        // view still shows the push's own title and text.
        Notification notification = pushCampaign("c_missing");
        View small = apply(notification.contentView);
        assertEquals("Headline", text(small, "notification_title_text_view"));
        assertEquals("Big news today", text(small, "notification_message_text_view"));
    }

    @Test
    public void actionButtonsShowTitlesAndIcons() throws Exception {
        // Button titles come from c_buttons' template, in position order across the three slots.
        assertSlots(apply(pushCampaign("c_buttons").bigContentView), "Read more", "Share", "Watch");
    }

    @Test
    public void customFeedShowsItsArticles() throws Exception {
        assertSlots(apply(pushCampaign("c_custom").bigContentView), "Editor's pick: mountain trails", "Editor's pick: coastal towns");
    }

    @Test
    public void noEnrichShowsTheHeaderOnly() throws Exception {
        // no_enrich keeps the header and main image but sets the bottom row to GONE, not merely
        // empty.
        View big = apply(pushCampaign("c_no_enrich").bigContentView);
        assertEquals("Headline", text(big, "notification_title"));
        assertEquals("Big news today", text(big, "notification_subtitle"));
        assertNotNull(((ImageView) findView(big, "notification_main_image_view")).getDrawable());
        assertEquals(View.GONE, findView(big, "notification_bottom_layout").getVisibility());
    }

    @Test
    public void outbrainTemplateShowsOutbrainsRecommendations() throws Exception {
        // The thumbnail is served by the test server, so the image download can succeed and
        // assertSlots can find a drawable.
        String thumb = server.getBaseUrl() + "/images/thumb1.png";
        Outbrain.setRecommendations("SDK_1", Arrays.asList(
                new OBRecommendation("Ten tips for travellers", "https://ob.example.com/1", thumb, "Travel Daily", false, false),
                new OBRecommendation("Why cats purr", "https://ob.example.com/2", thumb, "Pets Weekly", true, false)));

        // The assertion expects c_outbrain's slots to show the two recommendations registered
        // under "SDK_1", in their list order.
        View big = apply(pushCampaign("c_outbrain").bigContentView);
        assertSlots(big, "Ten tips for travellers", "Why cats purr");
        // The visible logo layout tells this template apart from the plain content feed.
        assertEquals(View.VISIBLE, findView(big, "notification_outbrain_logo_layout").getVisibility());
    }

    @Test
    public void controlGroupGetsTheSmallViewOnly() throws Exception {
        Notification notification = pushCampaign("c_control");
        assertEquals("Big news today", text(apply(notification.contentView), "notification_message_text_view"));
        // A control-group campaign posts no big view at all, so only the small view carries the
        // push text.
        assertNull(notification.bigContentView);
    }

    @Test
    public void pollShowsItsAnswers() throws Exception {
        deliverPush(poll("{'id':'a','text':'Reds'},{'id':'b','text':'Blues'},{'id':'c','text':'Greens'}"));
        View big = apply(awaitNotification().bigContentView);
        // poll_text has no main image, so the question goes in the subtitle view meant for that
        // case.
        assertEquals("Who wins the cup?", text(big, "notification_subtitle_no_main_image"));
        for (int i = 0; i < 3; i++)
            assertEquals(new String[] {"Reds", "Blues", "Greens"}[i], text(big, "notification_bottom_" + SLOTS[i] + "_text_view"));
    }

    @Test
    public void pollAnswerWithNeitherTextNorImagePostsNothing() throws Exception {
        // Answer b has neither text nor image; this rejects the whole poll even though answer a is
        // complete.
        deliverPush(poll("{'id':'a','text':'Reds'},{'id':'b'}"));
        assertTrue(postedNotifications().isEmpty());
    }

    @Test
    public void dragToExpandShowsTheChosenDrawable() throws Exception {
        // The drawable id is looked up by name, so it is the app's own pa_icon resource.
        int icon = app.getResources().getIdentifier("pa_icon", "drawable", app.getPackageName());
        ZalleFen.setDragToExpandDrawable(app, icon);
        deliverPush(inlineCampaignPush("c_drag", "{'t_id':'t_drag','l_id':'no_enrich_reg_img','weight':1,"
                + "'settings':{'small_view':true,'drag_to_expand':true,'theme':'light'},'features':[{'type':'no_enrich','position':1}]}"));

        ImageView drag = findView(apply(awaitNotification().contentView), "notification_drag_to_expand_image_view");
        assertEquals(View.VISIBLE, drag.getVisibility());
        // sameAs compares pixels, since the notification holds its own decoded bitmap rather than
        // the resource drawable.
        assertTrue(((BitmapDrawable) drag.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), icon)));
    }

    /** Three articles of c_content's template t_content in the local store. */
    private void storeThreeArticles() throws Exception {
        JSONArray stored = new JSONArray();
        // Each article's relation names c_content and t_content, which is what ties it to that
        // campaign's feed.
        for (int i = 1; i <= 3; i++)
            stored.put(new JSONObject("{'id':'s" + i + "','title':'Stored story " + i + "','url':'https://example.com/s" + i + "',"
                    + "'thumb_url':'" + server.getBaseUrl() + "/images/thumb1.png','media_type':'article',"
                    + "'relations':[{'c_id':'c_content','t_id':'t_content'}]}"));
        // The array is written through the SDK's sync manager, the same path that fills the store
        // during normal use.
        new PASyncManager(app).updateInternalContentData(stored);
    }

    /** A campaign push whose "pa" holds the campaign itself, with its image on the stand-in server. */
    private Bundle inlineCampaignPush(String campaignId, String templateJson) throws Exception {
        // The push data alone names the campaign; the campaign object built below is added to the
        // same "pa" payload.
        Bundle push = pushBundle("campaign", "{'title':'Headline','text':'Big news today','c_id':'" + campaignId + "'}");
        JSONObject campaign = new JSONObject("{'c_id':'" + campaignId + "','image_url':'" + server.getBaseUrl() + "/images/main.png'}")
                .put("templates", new JSONArray().put(new JSONObject(templateJson)));
        // "pa" is held in the bundle as a JSON string, so it is parsed, given the campaign under
        // "c", and written back as a string.
        push.putString("pa", new JSONObject(push.getString("pa")).put("c", campaign).toString());
        return push;
    }

    /**
     * Only the campaign id is sent, so the SDK must resolve the campaign itself before it can
     * build the views.
     */
    private Notification pushCampaign(String campaignId) throws Exception {
        deliverPush(pushBundle("campaign", "{'title':'Headline','text':'Big news today','c_id':'" + campaignId + "'}"));
        return awaitNotification();
    }

    private static Bundle poll(String answers) throws Exception {
        Bundle push = pushBundle("poll", "{'id':'p1','text':'Who wins the cup?','l_id':'poll_text',"
                + "'url':'https://example.com/poll/1','answers':[" + answers + "]}");
        // n_id sits at the bundle's top level, beside "pa", not inside the poll data.
        push.putString("n_id", "n1");
        return push;
    }

    /** Each slot shows its title and a thumbnail or icon. */
    private void assertSlots(View big, String... titles) {
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(big, "notification_bottom_" + SLOTS[i] + "_text_view"));
            assertNotNull(((ImageView) findView(big, "notification_bottom_" + SLOTS[i] + "_image_view")).getDrawable());
        }
    }
}
