// Small replacement of the JSR48 WBEM client API (javax.cim): the CIM uint32 value.
package javax.cim;

import java.math.BigInteger;

public class UnsignedInteger32 extends UnsignedValue {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger32(long value) {
		super(BigInteger.valueOf(value), 32);
	}

	/** Decimal text; NumberFormatException when not a number or out of range. */
	public UnsignedInteger32(String value) {
		super(new BigInteger(value.trim()), 32);
	}
}
