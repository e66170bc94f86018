package mobi.zallefen.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PAInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		// A refresh registers again, which fetches and sends the new token.
		Intent intent = new Intent(this, PARegistrationIntentService.class);
		intent.putExtra("PAAction", "register");
		startService(intent);
	}
}
