// Small replacement of the JSR48 WBEM client API (javax.cim): the CIM uint64 value.
package javax.cim;

import java.math.BigInteger;

public class UnsignedInteger64 extends UnsignedValue {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger64(BigInteger value) {
		super(value, 64);
	}

	/** Decimal text; NumberFormatException when not a number or out of range. */
	public UnsignedInteger64(String value) {
		super(new BigInteger(value.trim()), 64);
	}
}
