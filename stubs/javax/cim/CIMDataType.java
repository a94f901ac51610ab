// Small replacement of the JSR48 WBEM client API (javax.cim): the CIM data types, as shared constants compared with ==.
package javax.cim;

import java.io.Serializable;

public final class CIMDataType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final CIMDataType BOOLEAN_T = new CIMDataType("boolean");
	public static final CIMDataType UINT8_T = new CIMDataType("uint8");
	public static final CIMDataType UINT16_T = new CIMDataType("uint16");
	public static final CIMDataType UINT32_T = new CIMDataType("uint32");
	public static final CIMDataType UINT64_T = new CIMDataType("uint64");
	public static final CIMDataType STRING_T = new CIMDataType("string");
	public static final CIMDataType DATETIME_T = new CIMDataType("datetime");
	public static final CIMDataType STRING_ARRAY_T = new CIMDataType("string[]");
	public static final CIMDataType UINT16_ARRAY_T = new CIMDataType("uint16[]");

	private static final CIMDataType[] ALL = { BOOLEAN_T, UINT8_T, UINT16_T, UINT32_T, UINT64_T, STRING_T, DATETIME_T,
			STRING_ARRAY_T, UINT16_ARRAY_T };

	private final String name;

	private CIMDataType(String name) {
		this.name = name;
	}

	/** The constant of that MOF name ("uint16", "string[]", ...), or null. */
	public static CIMDataType forName(String name) {
		for (CIMDataType t : ALL)
			if (t.name.equals(name))
				return t;
		return null;
	}

	/** A deserialized type is the shared constant, so == keeps working across the wire. */
	private Object readResolve() {
		CIMDataType t = forName(name);
		if (t == null)
			throw new IllegalStateException("unknown CIM data type " + name);
		return t;
	}

	@Override
	public String toString() {
		return name;
	}
}
