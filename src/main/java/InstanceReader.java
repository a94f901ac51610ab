import java.math.BigInteger;

import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger64;

/**
 * Typed reads of CIM instance properties. Every getter returns null (never throws) when the
 * instance or the property is missing, the value is null, or it is not of the asked type.
 */
public class InstanceReader {

	private static Object value(CIMInstance inst, String name) {
		try {
			return inst == null ? null : inst.getPropertyValue(name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public UnsignedInteger16 getUInt16Property(CIMInstance inst, String name) {
		Object v = value(inst, name);
		if (v instanceof UnsignedInteger16) {
			return (UnsignedInteger16) v;
		}
		try {
			return v instanceof Number ? new UnsignedInteger16(((Number) v).intValue()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String[] getStringArrayProperty(CIMInstance inst, String name) {
		Object v = value(inst, name);
		return v instanceof String[] ? (String[]) v : null;
	}

	public CIMDateTime getDateTimeProperty(CIMInstance inst, String name) {
		Object v = value(inst, name);
		return v instanceof CIMDateTime ? (CIMDateTime) v : null;
	}

	public Long getLongProperty(CIMInstance inst, String name) {
		Object v = value(inst, name);
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : null;
	}

	public UnsignedInteger64 getUInt64Property(CIMInstance inst, String name) {
		Object v = value(inst, name);
		if (v instanceof UnsignedInteger64) {
			return (UnsignedInteger64) v;
		}
		try {
			return v instanceof Number ? new UnsignedInteger64(BigInteger.valueOf(((Number) v).longValue())) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String getStringProperty(CIMInstance inst, String name) {
		Object v = value(inst, name);
		return v == null ? null : v.toString();
	}

	public Number getNumericProperty(CIMInstance inst, String name) {
		Object v = value(inst, name);
		return v instanceof Number ? (Number) v : null;
	}
}
