/*
 * Checks how the SDK registers a device for push and reports the outcome. Each test calls a
 * ZalleFen method, which starts PARegistrationIntentService; the test runs that service by hand
 * and then waits for the PAGcmListener callback that listen() records in heard. Where it matters,
 * the test also checks the token or registration state the local server stored for this SDK key
 * and device. The order call, runRegistrationService, nthHeard is required, because Robolectric
 * only records started services and runs none of them itself.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.zallefen.gcm.PAGcmListener;
import mobi.zallefen.gcm.PAGcmListenerService;
import mobi.zallefen.gcm.PAInstanceIDListenerService;
import mobi.zallefen.gcm.PARegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1-3 and 13: registration at the server, push on/off, push tokens, custom sender id. */
public class RegistrationTest extends SdkTestCase {

    /** What the PAGcmListener heard: "token X", "error X" or "unregistered X". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void listen() {
        ZalleFen.setGcmListener(app, new PAGcmListener() {
            @Override
            public void onGcmRegistrationFinished(String token, String error) {
                // A null token counts as failure, so a failure without a message is recorded as
                // "error null".
                heard.add(token != null ? "token " + token : "error " + error);
            }

            @Override
            public void onGcmUnRegistrationFinished(String error) {
                // The error may be null on success, giving "unregistered null"; the tests check
                // only the prefix.
                heard.add("unregistered " + error);
            }
        });
    }

    /** Runs the next service the SDK started, which must be PARegistrationIntentService. */
    private void runRegistrationService() {
        // This takes the oldest recorded start not yet taken, so each call consumes one start; if
        // the SDK started nothing, intent is null and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PARegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the token request happens
        // here.
        Robolectric.buildIntentService(PARegistrationIntentService.class, intent).create().handleIntent();
    }

    /** Waits until the listener heard count things and returns the last of them. */
    private String nthHeard(int count) throws Exception {
        // count is 1-based: nthHeard(2) waits for two entries and returns index 1; waitFor fails
        // the test after ten seconds.
        waitFor(() -> heard.size() >= count);
        return heard.get(count - 1);
    }

    private String serverToken() {
        return server.getPushToken(SDK_KEY, deviceId());
    }

    private int notificationCount() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    private void push() {
        Bundle data = new Bundle();
        data.putString("pa", "{\"type\":\"default\",\"d\":{\"text\":\"Hi\"}}");
        // The sender passed here equals SENDER_ID, and the payload is a "default" push with text
        // only.
        Robolectric.setupService(PAGcmListenerService.class).onMessageReceived("123456789", data);
    }

    @Test
    public void registerSendsTheDeviceAndItsTokenToTheServer() throws Exception {
        ZalleFen.register(app);
        runRegistrationService();
        String token = nthHeard(1);
        // InstanceID tokens have the form sender id, colon, random hex. The message argument shows
        // the actual string if the assertion fails.
        assertTrue(token, token.startsWith("token " + SENDER_ID + ":"));
        waitFor(() -> server.isRegistered(SDK_KEY, deviceId()));
        assertEquals(token, "token " + serverToken());
    }

    @Test
    public void registrationErrorsReachTheListener() throws Exception {
        // With a key the server does not know, the listener receives the server's refusal as the
        // error text.
        setMetaData("ZalleFen_SdkKey", "unknown-key");
        ZalleFen.register(app);
        runRegistrationService();
        assertEquals("error unknown sdk key", nthHeard(1));

        setMetaData("ZalleFen_SdkKey", SDK_KEY);
        // InstanceID.getToken throws IOException("INVALID_SENDER") for a sender id that is not all
        // digits, and its message reaches the listener.
        ZalleFen.setCustomSenderId(app, "not-a-number");
        ZalleFen.register(app);
        runRegistrationService();
        assertEquals("error INVALID_SENDER", nthHeard(2));
    }

    @Test
    public void registerWithoutSdkKeySendsNothing() throws Exception {
        setMetaData("ZalleFen_SdkKey", null);
        ZalleFen.register(app);
        // With no key, register returns before starting a service or sending any request, so
        // nothing is recorded.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Collections.emptyList(), server.getRequests());
    }

    @Test
    public void enablePushUnregistersAndRegistersAgain() throws Exception {
        ZalleFen.register(app);
        runRegistrationService();
        String firstToken = nthHeard(1);
        waitFor(() -> server.isRegistered(SDK_KEY, deviceId()));

        ZalleFen.enablePush(app, false);
        runRegistrationService();
        // The second nthHeard(2) call returns immediately, because the entry is already there.
        assertTrue(nthHeard(2), nthHeard(2).startsWith("unregistered "));
        waitFor(() -> !server.isRegistered(SDK_KEY, deviceId()));
        push();
        assertEquals(0, notificationCount());

        ZalleFen.enablePush(app, true);
        runRegistrationService();
        String secondToken = nthHeard(3);
        // Unregistering deleted the stored token, so the new registration gets a fresh random one.
        assertNotEquals(firstToken, secondToken);
        // The server may still hold the old token for a moment, so this waits for registration and
        // the new token together.
        waitFor(() -> server.isRegistered(SDK_KEY, deviceId()) && secondToken.equals("token " + serverToken()));
        push();
        assertEquals(1, notificationCount());
    }

    @Test
    public void tokensFromTheAppAndFromARefreshReachTheServer() throws Exception {
        // A token the app obtained itself reaches the listener and the server without a
        // registration service run.
        ZalleFen.setRegistrationId(app, "app-token");
        assertEquals("token app-token", nthHeard(1));
        assertEquals("app-token", serverToken());

        // A refresh starts the registration service, which fetches an InstanceID token that
        // replaces "app-token".
        Robolectric.setupService(PAInstanceIDListenerService.class).onTokenRefresh();
        runRegistrationService();
        assertTrue(nthHeard(2), nthHeard(2).startsWith("token " + SENDER_ID + ":"));
        assertEquals(nthHeard(2), "token " + serverToken());
    }

    @Test
    public void customSenderIdWinsOverTheManifest() throws Exception {
        // The sender id set in code takes precedence over the ZalleFen_SenderId meta-data value
        // 123456789.
        ZalleFen.setCustomSenderId(app, "987654321");
        ZalleFen.register(app);
        runRegistrationService();
        assertTrue(nthHeard(1), nthHeard(1).startsWith("token 987654321:"));
        assertEquals(nthHeard(1), "token " + serverToken());
    }
}
