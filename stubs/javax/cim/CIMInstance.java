// Small replacement of the JSR48 WBEM client API (javax.cim): a CIM instance, its path and its properties.
package javax.cim;

import java.io.Serializable;

/** Equal when the object paths are equal. */
public class CIMInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CIMObjectPath path;
	private final CIMProperty<?>[] properties;

	public CIMInstance(CIMObjectPath path, CIMProperty<?>[] properties) {
		this.path = path;
		this.properties = properties == null ? new CIMProperty<?>[0] : properties.clone();
	}

	public CIMObjectPath getObjectPath() {
		return path;
	}

	/** The property of that name (CIM names ignore case), or null. */
	public CIMProperty<?> getProperty(String name) {
		for (CIMProperty<?> p : properties)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	/** The value of the named property, or null when absent. */
	public Object getPropertyValue(String name) {
		CIMProperty<?> p = getProperty(name);
		return p == null ? null : p.getValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CIMInstance && ((CIMInstance) o).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(path.toString()).append(" {");
		for (CIMProperty<?> p : properties)
			sb.append(' ').append(p).append(';');
		return sb.append(" }").toString();
	}
}
