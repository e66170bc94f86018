/*
 * Callback told whether an Outbrain fetch succeeded, with its error message when not.
 */
package mobi.zallefen.external;

public interface PAOutbrainListener {

	public void onZalleFenOutbrainFinished(boolean success, String reason);
	
}
