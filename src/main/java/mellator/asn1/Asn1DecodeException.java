package mellator.asn1;

/**
 * Thrown when there is a problem decoding an object from the underlying data
 * representation.
 */
public class Asn1DecodeException extends Asn1Exception {
	/**
	 * Creates the exception without a detail message.
	 */
	public Asn1DecodeException() {
		super();
	}
	public Asn1DecodeException(String msg) {
		super( msg );
	}
}
