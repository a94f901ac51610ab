// Small replacement of the JSR48 WBEM client API (javax.cim): a named, typed property value of a CIM instance.
package javax.cim;

import java.io.Serializable;
import java.util.Arrays;

public class CIMProperty<E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final CIMDataType type;
	private final E value;

	public CIMProperty(String name, CIMDataType type, E value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CIMDataType getDataType() {
		return type;
	}

	public E getValue() {
		return value;
	}

	@Override
	public String toString() {
		String v = value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value);
		return type + " " + name + " = " + v;
	}
}
