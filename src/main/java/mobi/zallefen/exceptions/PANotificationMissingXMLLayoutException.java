package mobi.zallefen.exceptions;

/**
 * Thrown when a custom notification refers to an xml layout that is missing.
 */
public class PANotificationMissingXMLLayoutException extends Exception{

	private static final long serialVersionUID = -4892126815612639040L;

	/**
	 * The layout name is embedded in the message to point at the missing resource.
	 */
	public PANotificationMissingXMLLayoutException(String layout){
		super("Did you forgot to add the layout: " + layout + "?");
	}
}
