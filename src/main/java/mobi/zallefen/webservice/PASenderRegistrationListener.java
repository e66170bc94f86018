package mobi.zallefen.webservice;

/**
 * Receives the outcome of a register or unregister request: true when the server answered 200.
 */
public interface PASenderRegistrationListener {
    /**
     * False also when the server could not be reached.
     */
    void response(boolean requestSent);
}
