// Small replacement of the JSR48 WBEM client API (javax.cim): the CIM uint16 value.
package javax.cim;

import java.math.BigInteger;

public class UnsignedInteger16 extends UnsignedValue {

	private static final long serialVersionUID = 1L;

	public UnsignedInteger16(int value) {
		super(BigInteger.valueOf(value), 16);
	}

	/** Decimal text; NumberFormatException when not a number or out of range. */
	public UnsignedInteger16(String value) {
		super(new BigInteger(value.trim()), 16);
	}
}
