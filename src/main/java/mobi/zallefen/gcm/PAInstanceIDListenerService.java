package mobi.zallefen.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PAInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		// On a token refresh the intent has no PAAction extra. Neither branch of the service runs
		// for it.
		Intent intent = new Intent(this, PARegistrationIntentService.class);
		startService(intent);
	}
}
