// Small replacement of the JSR48 WBEM client API (javax.wbem.client): the password, put in a Subject's private credentials.
package javax.wbem.client;

public class PasswordCredential {

	private final String password;

	public PasswordCredential(String password) {
		this.password = password;
	}

	/** Read by the client of this package only. */
	String getPassword() {
		return password;
	}
}
