// Small replacement of the JSR48 WBEM client API (javax.cim): the CIM uint8 value.
package javax.cim;

import java.math.BigInteger;

public class UnsignedInteger8 extends UnsignedValue {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger8(int value) {
		super(BigInteger.valueOf(value), 8);
	}

	/** Decimal text; NumberFormatException when not a number or out of range. */
	public UnsignedInteger8(String value) {
		super(new BigInteger(value.trim()), 8);
	}
}
