/*
 * Callbacks reporting GCM registration (token or error) and unregistration (a status message).
 */
package mobi.zallefen.gcm;

public interface PAGcmListener {

	public void onGcmRegistrationFinished(String token, String error);
	public void onGcmUnRegistrationFinished(String error);
	
}
