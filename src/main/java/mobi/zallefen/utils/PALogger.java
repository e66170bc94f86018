/*
 * Writes SDK messages to the Android log under one tag and keeps them in a static buffer until a
 * callback is registered. log acts only while logs are enabled, whereas logError ignores that
 * flag. Both append to the buffer; if a callback is set, they pass it the buffer and start a new
 * one, so each message reaches the callback once.
 */
package mobi.zallefen.utils;

import android.util.Log;

import java.util.ArrayList;

public class PALogger {
    private static final String LOG_PREFIX = "ZalleFenSDK";
    private static boolean logsEnabled = false;
    /**
     * Holds pending messages and grows without limit while no callback is set.
     */
    private static ArrayList<String> logs;
    private static PALoggerCallback callback;

    /**
     * Sets the callback that receives log messages; pending messages are delivered at once.
     * @param callback callback listener for log messages
     */
    public static void setPALoggerCallback(PALoggerCallback callback) {
        PALogger.callback = callback;
        // A null callback just stops delivery, and buffered messages wait for a later callback.
        if(callback != null && logs != null && logs.size() > 0) {
            PALogger.callback.logMessage(logs);
            logs = new ArrayList<String>();
        }
    }

    public static void setLogsEnabled(boolean enabled) {
        PALogger.logsEnabled = enabled;
    }

    public static void log(String msg) {

        if(logsEnabled) {
            // Null or empty messages are dropped without being logged.
            if ((null != msg) && (0 != msg.length())) {
                Log.i(LOG_PREFIX,msg);

                if(logs == null)
                    logs = new ArrayList<String>();

                logs.add(msg);

                if(callback != null) {
                    callback.logMessage(logs);
                    // A new list is created instead of calling clear() because the callback may
                    // keep a reference to the list it received.
                    logs = new ArrayList<String>();
                }
            }
        }
    }

    public static void logError(String msg) {

        if(msg != null && msg.length() > 0) {
            Log.e(LOG_PREFIX,msg);

            if(logs == null)
                logs = new ArrayList<String>();

            logs.add(msg);

            if(callback != null) {
                callback.logMessage(logs);
                logs = new ArrayList<String>();
            }
        }
    }

    public interface PALoggerCallback {
        void logMessage(ArrayList<String> logs);
    }
}
