package mobi.zallefen;

import android.content.Context;
import android.os.Bundle;

/**
 * This listener is used to control an arriving push before it is displayed to the user
 */
public interface PANotificationListener {


	/**
	 * This method is called when a push arrives before it is displayed
	 * @param context the current context
	 * @param message push message
	 */
	void onMessageReceived(Context context, Bundle message);

}
