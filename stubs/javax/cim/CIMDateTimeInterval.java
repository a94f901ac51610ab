// Small replacement of the JSR48 WBEM client API (javax.cim): a CIM datetime interval (ddddddddhhmmss.mmmmmm:000).
package javax.cim;

public class CIMDateTimeInterval extends CIMDateTime {

	private static final long serialVersionUID = 1L;

	/** DMTF text, e.g. 00000000000500.000000:000 (five minutes). */
	public CIMDateTimeInterval(String text) {
		super(text, ":");
	}
}
