package mobi.zallefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.zallefen.gcm.PAGcmListenerService;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the stand-in server on 127.0.0.1 and points the app's manifest meta-data at it, as an app
 * embedding the SDK would declare it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected static final String SDK_KEY = "test-sdk-key";
    protected static final String SENDER_ID = "123456789";

    protected Application app;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The base URL is read back from the server below, not built from the port argument.
        server = new StandInServer(0, "stubs/standin/data.json", "stubs/standin/images");
        setMetaData("ZalleFen_SdkKey", SDK_KEY);
        setMetaData("ZalleFen_SenderId", SENDER_ID);
        setMetaData("ZalleFen_ServerUrl", server.getBaseUrl());
        // the SDK keeps its singleton in a static field, which outlives one test's application
        Field manager = ZalleFen.class.getDeclaredField("mManager");
        manager.setAccessible(true);
        // Null as the target because the field is static.
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void setMetaData(String key, String value) {
        // metaData can be null, since one test sets it so.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null)
            info.metaData = new Bundle();
        // null removes the key, so the SDK sees it as missing rather than empty.
        if (value == null)
            info.metaData.remove(key);
        else
            info.metaData.putString(key, value);
    }

    protected String deviceId() {
        return ZalleFen.getDeviceId(app);
    }

    /** The analytics events the SDK has cached and not yet sent. */
    protected String cachedEvents() {
        // Gives "" when nothing is cached.
        return PASharedData.getInstance(app).getPrefString("pa_analytics_events", "");
    }

    /** Runs the main looper and waits up to ten seconds for the SDK's worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10,000 ms; the main looper is idled first, so callbacks the
        // workers posted to it have run before the check.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // fail throws, so callers never continue after a timeout.
        fail("timed out waiting");
    }

    // ---- pushes and the notifications they post ----

    /** A push as the SDK's server sends it: extra "pa" = {type, d}; dataJson may use single quotes. */
    protected static Bundle pushBundle(String type, String dataJson) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("pa", new JSONObject().put("type", type).put("d", new JSONObject(dataJson)).toString());
        return bundle;
    }

    /** Delivers the push as Google's service does on a device. */
    protected void deliverPush(Bundle bundle) {
        Robolectric.setupService(PAGcmListenerService.class).onMessageReceived(SENDER_ID, bundle);
    }

    protected List<Notification> postedNotifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for the SDK's worker threads to post exactly one notification and returns it. */
    protected Notification awaitNotification() throws Exception {
        // Waits for at least one; the count is checked once after that, and more than one fails
        // the test.
        waitFor(() -> !postedNotifications().isEmpty());
        List<Notification> posted = postedNotifications();
        if (posted.size() != 1)
            fail("posted " + posted.size() + " notifications");
        return posted.get(0);
    }

    /** Inflates the notification's RemoteViews as the system UI would. */
    protected View apply(RemoteViews views) {
        // The FrameLayout only serves as parent for layout parameters; it is never shown.
        return views.apply(app, new FrameLayout(app));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View root, String idName) {
        // An unknown id name gives identifier 0, which finds no view, so the test fails naming the
        // id.
        T view = (T) root.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        if (view == null)
            fail("no view " + idName);
        return view;
    }

    protected String text(View root, String idName) {
        // valueOf turns null text into "null" rather than throwing.
        return String.valueOf(((TextView) findView(root, idName)).getText());
    }

    /** Delivers a push (extra "pa" = {type, d, c when not null}, "n_id" n1) and returns the notification it posts. */
    protected Notification deliverPush(String type, JSONObject data, JSONObject campaign) throws Exception {
        JSONObject pa = new JSONObject().put("type", type).put("d", data);
        if (campaign != null)
            pa.put("c", campaign);
        Bundle bundle = new Bundle();
        bundle.putString("pa", pa.toString());
        // Every push sent from here has notification id n1.
        bundle.putString("n_id", "n1");
        deliverPush(bundle);
        return awaitNotification();
    }

    /** Sends a notification's PendingIntent, runs the PAActivity it starts and returns the intent PAActivity started. */
    protected Intent click(PendingIntent pendingIntent) throws Exception {
        // send records the start of PAActivity; nothing runs until runClickActivity builds it.
        pendingIntent.send();
        return runClickActivity();
    }

    /** Taps the view with that id name in a notification's RemoteViews, as click(PendingIntent). */
    protected Intent click(RemoteViews views, String viewId) throws Exception {
        findView(apply(views), viewId).performClick();
        return runClickActivity();
    }

    private Intent runClickActivity() {
        // Each getNextStartedActivity call takes one intent off the queue: first the PAActivity
        // start, then what PAActivity started, or null if it started nothing.
        Robolectric.buildActivity(PAActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The library has no launcher activity: registers one for the app, as an embedding app declares it. */
    protected ComponentName addLauncherActivity() {
        ComponentName launcher = new ComponentName(app.getPackageName(), "mobi.zallefen.test.Launcher");
        // Registered with a MAIN/LAUNCHER filter so a launch-intent lookup for the package finds
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }
}
