package mellator.asn1;

/**
 * The base class for exceptions encountered when parsing the
 * underlying data representation of structures and values.
 */
public class Asn1Exception extends Exception {
	/**
	 * Creates the exception without a detail message.
	 */
	public Asn1Exception() {
		super();
	}
	public Asn1Exception(String msg) {
		super(msg);
	}
}
