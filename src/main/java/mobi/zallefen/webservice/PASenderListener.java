package mobi.zallefen.webservice;

import org.json.JSONObject;

/**
 * Receives the answer of a request to the ZalleFen server: the HTTP status (0 or -1 when the
 * server could not be reached), the server's error text (null on success) and the parsed JSON
 * body (null when there is none or it is not JSON).
 */
public interface PASenderListener {
    /**
     * Called on the thread that sent the request, which is never the main thread when the request
     * was made from it.
     */
    void response(int statusCode, String statusMessage, JSONObject output);
}
