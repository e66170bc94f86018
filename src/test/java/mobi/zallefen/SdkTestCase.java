package mobi.zallefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
        server = new StandInServer(0, "stubs/standin/data.json", "stubs/standin/images");
        setMetaData("ZalleFen_SdkKey", SDK_KEY);
        setMetaData("ZalleFen_SenderId", SENDER_ID);
        setMetaData("ZalleFen_ServerUrl", server.getBaseUrl());
        // the SDK keeps its singleton in a static field, which outlives one test's application
        Field manager = ZalleFen.class.getDeclaredField("mManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void setMetaData(String key, String value) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null)
            info.metaData = new Bundle();
        if (value == null)
            info.metaData.remove(key);
        else
            info.metaData.putString(key, value);
    }

    protected String deviceId() {
        return ZalleFen.getDeviceId(app);
    }

    /** Runs the main looper and waits up to ten seconds for the SDK's worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
