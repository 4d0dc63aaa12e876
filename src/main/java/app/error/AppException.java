package app.error;

/**
 * Error of the application library: what failed and, where a change was refused, why. A caller
 * that passes it on can add its own text with addMessage.
 */
public class AppException extends Exception {

	private String text;

	public AppException(String message) {
		super(message);
		text = message;
	}

	public AppException(String message, String reason) {
		this(message + " " + reason);
	}

	/** Puts the caller's text in front of the message. */
	public void addMessage(String message) {
		text = message + " " + text;
	}

	public String getMessage() {
		return text;
	}
}
