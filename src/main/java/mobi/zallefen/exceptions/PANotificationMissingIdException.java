/*
 * Checked exception whose message asks whether the given object id was removed from the XML
 * layout.
 */
package mobi.zallefen.exceptions;

public class PANotificationMissingIdException extends Exception {

	private static final long serialVersionUID = -3601207858929620728L;

	public PANotificationMissingIdException(String id) {
		super("Did you removed object id: " + id + " from the xml layout?");
	}
}
