// Small replacement of the JSR48 WBEM client API (javax.cim): a named, typed method parameter (in or out),
// held like a property value.
package javax.cim;

public class CIMArgument<E> extends CIMProperty<E> {

	private static final long serialVersionUID = 1L;

	public CIMArgument(String name, CIMDataType type, E value) {
		super(name, type, value);
	}
}
