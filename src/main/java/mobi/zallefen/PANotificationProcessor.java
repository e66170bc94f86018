package mobi.zallefen;

import android.content.Context;
import android.os.Bundle;

/**
 * This listener is used to control how an arriving push is handled before it is displayed
 */
public interface PANotificationProcessor {


	/**
	 * This method is called when a push arrives before it is displayed
	 * @param context the current context
	 * @param message push message
	 * 
	 * @return
	 * 	true - Message will be showed to the user 
	 * 	false - message will be ignored
	 */
	boolean onMessageProcessing(Context context, Bundle message);

}
