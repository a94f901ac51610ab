// Small replacement of the JSR48 WBEM client API (javax.wbem): the failure of a WBEM call (CIM error or transport).
package javax.wbem;

public class WBEMException extends Exception {

	private static final long serialVersionUID = 1L;

	public WBEMException(String message) {
		super(message);
	}

	public WBEMException(String message, Throwable cause) {
		super(message, cause);
	}
}
