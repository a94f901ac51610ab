// Small replacement of the JSR48 WBEM client API (javax.cim): the common part of UnsignedInteger8/16/32/64.
package javax.cim;

import java.math.BigInteger;

/** A range-checked unsigned value; decimal toString; equal to a value of the same class and number. */
abstract class UnsignedValue extends Number {

	private static final long serialVersionUID = 1L;

	private final BigInteger value;

	UnsignedValue(BigInteger value, int bits) {
		if (value.signum() < 0 || value.bitLength() > bits)
			throw new NumberFormatException(value + " is out of range for uint" + bits);
		this.value = value;
	}

	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public long longValue() {
		return value.longValue();
	}

	@Override
	public float floatValue() {
		return value.floatValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((UnsignedValue) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
