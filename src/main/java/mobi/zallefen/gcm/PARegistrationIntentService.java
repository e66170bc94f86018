/*
 * Handles register and unregister requests delivered as intents with a PAAction extra, on the
 * IntentService worker thread. Registering gets a GCM token for the sender id, stores it and sends
 * it to the server with the SDK key. Only an HTTP 200 reply stores it as GCM_TOKEN with a
 * timestamp and reports the token to the developer listener. Unregistering deletes the token,
 * clears the stored copy and reports a status message. Errors from GCM or the server reach the
 * same listener.
 */
package mobi.zallefen.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.net.HttpURLConnection;

import mobi.zallefen.ZalleFen;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONObject;

public class PARegistrationIntentService extends IntentService {
	
	public PARegistrationIntentService() {
		// The system creates services through a no-argument constructor; this one passes an empty
		// worker name.
		super("");
	}

	public PARegistrationIntentService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String senderId = PAGeneralUtils.getSenderId(this);
		if (senderId == null || senderId.length() == 0) {
			PALogger.logError("Can't find sender id. Are you sure it's in your app manifest?");
			return;
		}
		
		String senderIdForGcm = senderId;
		
		// A pa: prefix is removed before the id goes to GCM, so pa:123 becomes 123; replace
		// removes every occurrence, not only a leading one.
		if (senderId.contains("pa:")) {
		    senderIdForGcm = senderId.replace("pa:", "");
		} 
		
		InstanceID instanceID = InstanceID.getInstance(this);
		String token;

		// intents without extras (e.g. from a token refresh) carry no action
		String action = intent.getExtras() != null ? intent.getExtras().getString("PAAction") : null;

		// An intent with no action or an unknown one does nothing; the two checks are separate
		// ifs, and an action string can match only one.
		if("register".equals(action)){
			try {
			      token = instanceID.getToken(senderIdForGcm, "GCM", null);
			      // KEY_PUSH_TOKEN is written before the server call, so it holds the token even
			      // if the server update then fails.
			      PASharedData.getInstance(PARegistrationIntentService.this).setPrefString("KEY_PUSH_TOKEN", token);
			      sendRegistrationToServer(token);	    
			} catch (IOException e) {
				PALogger.logError("Error while registering to GCM: " + e.getLocalizedMessage());
				
				//notify developer about the error
				PAGcmListener callback = ZalleFen.getGcmListener(getApplicationContext());
				if(callback != null) {
					callback.onGcmRegistrationFinished(null, e.getLocalizedMessage());
				}
			}
		}

		if("unregister".equals(action)){
			try {
				// The current token is fetched first; deleting it takes the sender it was made for.
				token = instanceID.getToken(senderIdForGcm, "GCM", null);
				instanceID.deleteToken(senderIdForGcm, "GCM");
			    // Only KEY_PUSH_TOKEN is cleared; GCM_TOKEN and its last-update time are left as
			    // they were.
			    PASharedData.getInstance(PARegistrationIntentService.this).setPrefString("KEY_PUSH_TOKEN",null);
			    
			    //notify developer about the finish unregistration
				PAGcmListener callback = ZalleFen.getGcmListener(getApplicationContext());
				if(callback != null) {
					// Success passes a status message through the same parameter that otherwise
					// carries the error text.
					callback.onGcmUnRegistrationFinished("Unregistered from push notifications");
				}	   
			} catch (IOException e) {
				PALogger.logError("Error while registering to GCM: " + e.getLocalizedMessage());
				
				//notify developer about the error
				PAGcmListener callback = ZalleFen.getGcmListener(getApplicationContext());
				if(callback != null) {
					callback.onGcmUnRegistrationFinished(e.getLocalizedMessage());
				}
			}
		}
	}
			
	/**
	 * The outcome reaches the developer only through this response: HTTP 200 records GCM_TOKEN
	 * with the current time and reports the token, any other status reports a null token with the
	 * server's error message.
	 */
	private void sendRegistrationToServer(final String token) {
		String sdkKey = PAGeneralUtils.getSdkKey(this);
		
		PAServerManager.updatePushToken(this, sdkKey, token,
	        new  PASenderListener() {
				@Override
				public void response(int statusCode, String errorMessage,
						JSONObject jsonObj) {
					if(statusCode == HttpURLConnection.HTTP_OK) {
						PASharedData.getInstance(PARegistrationIntentService.this).setPrefString("GCM_TOKEN", token);
						PASharedData.getInstance(PARegistrationIntentService.this).setPrefLong("GCM_TOKEN_LAST_UPDATE", System.currentTimeMillis());
						PAGcmListener callback = ZalleFen.getGcmListener(getApplicationContext());
						if(callback != null) {
							callback.onGcmRegistrationFinished(token, null);
						}
					} else {
						PAGcmListener callback = ZalleFen.getGcmListener(getApplicationContext());
						if(callback != null) {
							callback.onGcmRegistrationFinished(null, errorMessage);
						}
					}
					
				}
			}
		);
    }
	
}
