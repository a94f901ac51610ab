import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger64;

/**
 * Typed reads of CIM instance properties. Every getter returns null (never throws) when the
 * property is missing, its value is null, or it is not of the asked type.
 */
public class InstanceReader {

	public UnsignedInteger16 getUInt16Property(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof UnsignedInteger16 ? (UnsignedInteger16) v : null;
	}

	public String[] getStringArrayProperty(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof String[] ? (String[]) v : null;
	}

	public CIMDateTime getDateTimeProperty(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof CIMDateTime ? (CIMDateTime) v : null;
	}

	public Long getLongProperty(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : null;
	}

	public UnsignedInteger64 getUInt64Property(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof UnsignedInteger64 ? (UnsignedInteger64) v : null;
	}

	public String getStringProperty(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v == null ? null : v.toString();
	}

	public Number getNumericProperty(CIMInstance inst, String name) {
		Object v = inst.getPropertyValue(name);
		return v instanceof Number ? (Number) v : null;
	}
}
