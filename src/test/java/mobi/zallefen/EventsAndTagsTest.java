/*
 * Checks that tracked views stay in the local event cache until the sync broadcast sends them, and
 * that tags reach the server and come back through getTags. trackTwoViewsAndSync caches two
 * article views and then calls the sync receiver directly. tagsFromGetTags turns the asynchronous
 * getTags callback into a list by polling an AtomicReference. Tests that send requests wait on
 * server state with waitFor before asserting.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mobi.zallefen.events.PASyncEventsReceiver;
import mobi.zallefen.tags.PATag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 9 and 10: cached analytics events sent by the sync broadcast, and tags. */
public class EventsAndTagsTest extends SdkTestCase {

    private void trackTwoViewsAndSync() {
        ZalleFen.trackUrlView(app, "http://a.example/1");
        ZalleFen.trackUrlView(app, "http://a.example/2");
        // The receiver is invoked directly with the sync action instead of through a real
        // broadcast, so the upload starts at once.
        new PASyncEventsReceiver().onReceive(app, new Intent("mobi.zallefen.events.SYNC_EVENTS"));
    }

    /** The tags getTags hands to its listener, as "name=value". */
    private List<String> tagsFromGetTags() throws Exception {
        // The listener may run on another thread; the AtomicReference makes the list visible here,
        // and null means it has not run yet.
        AtomicReference<List<String>> got = new AtomicReference<>();
        ZalleFen.getTags(app, tags -> {
            List<String> names = new ArrayList<>();
            for (PATag tag : tags)
                names.add(tag.getName() + "=" + tag.getValue());
            got.set(names);
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void syncBroadcastSendsTheCachedEventsAndEmptiesTheCache() throws Exception {
        trackTwoViewsAndSync();
        waitFor(() -> server.getEvents(SDK_KEY).size() == 2);
        List<JSONObject> events = server.getEvents(SDK_KEY);
        assertEquals("article_view", events.get(0).getString("action"));
        assertEquals("http://a.example/1", events.get(0).getJSONObject("value_json").getString("url"));
        assertEquals("http://a.example/2", events.get(1).getJSONObject("value_json").getString("url"));
        // After a successful upload the cache is cleared to an empty string, not to an empty JSON
        // array.
        assertEquals("", cachedEvents());
    }

    @Test
    public void withoutSdkKeyEventsStayCached() throws Exception {
        // With the key removed from the metadata, sync sends no request at all and both events
        // stay cached.
        setMetaData("ZalleFen_SdkKey", null);
        trackTwoViewsAndSync();
        assertEquals(2, new JSONArray(cachedEvents()).length());
        assertEquals(0, server.getRequests().size());
    }

    @Test
    public void tagsAreAddedReadAndRemoved() throws Exception {
        ZalleFen.addTag(app, new PATag("sports", true));
        // Waiting after each change makes the server's tag order follow the call order, and
        // getTags returns that order.
        waitFor(() -> server.getTags(SDK_KEY, deviceId()).size() == 1);
        ZalleFen.addTags(app, Arrays.asList(new PATag("news", false), new PATag("music", true)));
        waitFor(() -> server.getTags(SDK_KEY, deviceId()).size() == 3);
        assertEquals(Arrays.asList("sports=true", "news=false", "music=true"), tagsFromGetTags());

        ZalleFen.removeTag(app, "news");
        waitFor(() -> server.getTags(SDK_KEY, deviceId()).size() == 2);
        assertEquals(Arrays.asList("sports=true", "music=true"), tagsFromGetTags());
    }

    @Test
    public void aTagNameWithASpaceSendsNothing() throws Exception {
        // off the main thread a request is sent before the call returns, so none can arrive later
        Thread caller = new Thread(() ->
                ZalleFen.addTags(app, Arrays.asList(new PATag("fine", true), new PATag("bad name", true))));
        caller.start();
        caller.join();
        // One name with a space rejects the whole batch, so even the valid "fine" tag is not sent.
        assertEquals(0, server.getRequests().size());
    }
}
