// Small replacement of the JSR48 WBEM client API (javax.wbem.client): the calls a client makes on a WBEM provider.
package javax.wbem.client;

import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * role / resultRole: the role of the given object / of the result in the association; null means any.
 * assocClass and resultClass match subclasses too. The booleans and propertyList are the JSR48 ones.
 */
public interface WBEMClient {

	/** Connects to the provider URL and checks the Subject's UserPrincipal and PasswordCredential there. */
	void initialize(CIMObjectPath url, Subject subject, Locale[] locales) throws WBEMException;

	void close();

	CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeClassOrigin, String[] propertyList)
			throws WBEMException;

	CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean localOnly,
			boolean includeClassOrigin, String[] propertyList) throws WBEMException;

	CloseableIterator<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass, String role,
			String resultRole, boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList)
			throws WBEMException;

	CloseableIterator<CIMObjectPath> associatorNames(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole) throws WBEMException;

	CloseableIterator<CIMInstance> references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException;

	CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLanguage)
			throws WBEMException;

	/** Returns the method's return value; the output arguments replace out[0], out[1], ... */
	Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] in, CIMArgument<?>[] out)
			throws WBEMException;
}
