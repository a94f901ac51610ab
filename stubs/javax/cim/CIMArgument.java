// Small replacement of the JSR48 WBEM client API (javax.cim): a named, typed method parameter (in or out).
package javax.cim;

import java.io.Serializable;

public class CIMArgument<E> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final CIMDataType type;
	private final E value;

	public CIMArgument(String name, CIMDataType type, E value) {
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
}
