// Small replacement of the JSR48 WBEM client API (javax.wbem.client): the user name, put in a Subject's principals.
package javax.wbem.client;

import java.io.Serializable;
import java.security.Principal;

public class UserPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public UserPrincipal(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UserPrincipal && String.valueOf(name).equals(((UserPrincipal) o).name);
	}

	@Override
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	@Override
	public String toString() {
		return "UserPrincipal[" + name + "]";
	}
}
