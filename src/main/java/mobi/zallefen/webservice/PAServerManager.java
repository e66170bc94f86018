/*
 * Each public method maps to one server path and a list of name, value pairs. post picks the
 * thread. send builds the body, makes the HTTP call, parses the answer and calls the listener once
 * with the status, error text and JSON. registrationListener reduces that answer to a success flag
 * for register and unRegister.
 */
package mobi.zallefen.webservice;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.zallefen.ZalleFen;
import mobi.zallefen.tags.PATag;
import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the ZalleFen server: every request is a JSON POST to the meta-data "ZalleFen_ServerUrl"
 * plus a path, with sdk_key, device_id and sdk_version added to the body. Called on the main
 * thread, a request runs on a new worker thread; called elsewhere, it runs on the caller's thread
 * and the listener (which may be null) is called before the method returns.
 */
public class PAServerManager {

    /**
     * Used for both connecting and reading, so a slow server can hold a request about 15 seconds
     * at each stage before it fails.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static void register(String sdkKey, Context context, PASenderRegistrationListener listener){
        post(context, sdkKey, "/register", registrationListener(listener));
    }

    public static void unRegister(String sdkKey, Context context, PASenderRegistrationListener listener){
        post(context, sdkKey, "/unregister", registrationListener(listener));
    }

    public static void updatePushToken(Context context, String sdkKey, String token, PASenderListener listener){
        post(context, sdkKey, "/push_token", listener, "push_token", token);
    }

    public static void getEnrichmentForCampaign(Context context, String sdkKey, String campaignId, String text, String notificationId,
                                                String url, String videoUrl, PASenderListener listener){
        post(context, sdkKey, "/campaign", listener, "c_id", campaignId, "text", text, "n_id", notificationId,
                "url", url, "video_url", videoUrl);
    }

    public static void getEnrichmentFeaturesForCampaign(Context context, String sdkKey, String campaignId, PASenderListener listener){
        post(context, sdkKey, "/campaign/features", listener, "c_id", campaignId);
    }

    public static void reportClicks(String sdkKey, Context context, JSONArray events, PASenderListener listener){
        post(context, sdkKey, "/events", listener, "events", events);
    }

    /**
     * Same path as reportClicks but without a listener, so the outcome is only logged.
     */
    public static void trackEvents(String sdkKey, Context context, JSONArray events){
        post(context, sdkKey, "/events", null, "events", events);
    }

    public static void sendTestNotification(Context context, String sdkKey, String campaignId, PASenderListener listener){
        post(context, sdkKey, "/test_notification", listener, "c_id", campaignId);
    }

    public static void addTags(Context context, String sdkKey, List<PATag> tags, PASenderListener listener){
        JSONArray array = new JSONArray();
        for (PATag tag : tags) {
            Map<String, Object> json = new HashMap<String, Object>();
            json.put("name", tag.getName());
            json.put("type", tag.getType());
            json.put("value", tag.getValue());
            array.put(new JSONObject(json));
        }
        post(context, sdkKey, "/tags/add", listener, "tags", array);
    }

    public static void removeTags(Context context, String sdkKey, String[] tags, PASenderListener listener){
        // A null array throws on the caller's thread, before any request starts.
        post(context, sdkKey, "/tags/remove", listener, "tags", new JSONArray(Arrays.asList(tags)));
    }

    public static void getTags(Context context, String sdkKey, PASenderListener listener){
        // No fields: the body holds only sdk_key, device_id and sdk_version.
        post(context, sdkKey, "/tags", listener);
    }

    /**
     * Answers with the app's configuration: enabled, priority, event_rate, s_sim_th.
     */
    public static void getConfiguration(Context context, String sdkKey, PASenderListener listener){
        post(context, sdkKey, "/configuration", listener);
    }

    private static PASenderListener registrationListener(final PASenderRegistrationListener listener){
        return new PASenderListener() {
            @Override
            public void response(int statusCode, String statusMessage, JSONObject output) {
                // Only status 200 counts as sent; -1 for an unreachable server, 201 and every
                // error status all give false, and a null listener is skipped.
                if(listener != null)
                    listener.response(statusCode == HttpURLConnection.HTTP_OK);
            }
        };
    }

    /**
     * fields holds name, value pairs for the body; a null value leaves its field out.
     */
    private static void post(final Context context, final String sdkKey, final String path, final PASenderListener listener,
                             final Object... fields){
        // Looper.myLooper() is null on a thread without a looper, so only the main thread gets a
        // worker; Android throws NetworkOnMainThreadException for network calls there.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    send(context, sdkKey, path, listener, fields);
                }
            }).start();
        } else {
            send(context, sdkKey, path, listener, fields);
        }
    }

    private static void send(Context context, String sdkKey, String path, PASenderListener listener, Object[] fields){
        int statusCode = -1;
        String error = null;
        JSONObject output = null;
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            // i + 1 < length skips a trailing name without a value: five entries give pairs at 0
            // and 2, and entry 4 is ignored. JSONObject.put with a null value removes the name,
            // which is how null fields stay out of the body.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1]);
            }
            // Added after the fields, so these three keys hold the SDK's values even if a field
            // used the same name.
            body.put("sdk_key", sdkKey);
            body.put("device_id", PADeviceUtils.getDeviceId(context));
            body.put("sdk_version", ZalleFen.getSdkVersion());

            // A server url without a protocol fails in new URL and lands in the catch with status
            // -1.
            String serverUrl = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_ServerUrl", context);
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // getResponseCode sends the request and reads the status line; a status of 400 or more
            // puts the body on the error stream, which may be null.
            statusCode = connection.getResponseCode();
            String text = readAll(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            if(text != null) {
                // An answer that is not a JSON object, such as an array or an empty body, leaves
                // output null; only a log notes it.
                try {
                    output = new JSONObject(text);
                } catch (JSONException e) {
                    PALogger.log("The server's answer to " + path + " is not a JSON object");
                }
            }
            if(statusCode != HttpURLConnection.HTTP_OK) {
                // For any status other than 200 the error text is the body's error field when
                // present, else the HTTP reason phrase: a 404 whose body has error set to x yields
                // x.
                error = (output != null && output.has("error")) ? output.optString("error") : connection.getResponseMessage();
            }
        } catch (Exception e) {
            // An exception before the status was read leaves statusCode at -1; one thrown
            // afterwards, while reading the body, keeps the real status, so the listener can get
            // 200 together with an error text.
            error = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        } finally {
            if(connection != null)
                connection.disconnect();
        }

        if(statusCode == HttpURLConnection.HTTP_OK)
            PALogger.log("Request " + path + " succeeded");
        else
            PALogger.logError("Request " + path + " failed (" + statusCode + "): " + error);

        // The listener runs on the thread that ran send, which is the worker when post was called
        // on the main thread, so touching views from it needs a switch to the main thread.
        if(listener != null)
            listener.response(statusCode, error, output);
    }

    private static String readAll(InputStream in) throws IOException {
        if(in == null)
            return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until the end of the stream and decodes the whole answer
            // as UTF-8, whatever charset the server declares.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Closed in finally so the stream is released even when a read throws.
            in.close();
        }
    }
}
