// Small replacement of the JSR48 WBEM client API (javax.wbem.client): the client, which sends each call over HTTP.
package javax.wbem.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * Each call is one HTTP POST to the provider URL, with Basic auth. Body: a Java-serialized Object[] of the call's name
 * followed by its arguments as passed. Answer: the Java-serialized result (a List for the iterating calls; for
 * invokeMethod an Object[] {return value, CIMArgument[] outputs}) or a WBEMException, which is thrown here.
 * initialize makes the call "initialize", which the provider answers only with valid credentials.
 */
class HttpWBEMClient implements WBEMClient {

	/** Only the value classes of the API, and the java.* types they are made of, are read back. */
	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config
			.createFilter("java.lang.*;java.math.*;java.util.*;javax.cim.*;javax.wbem.*;!*");

	private URL url;
	private String authorization;

	@Override
	public void initialize(CIMObjectPath urlPath, Subject subject, Locale[] locales) throws WBEMException {
		if (urlPath == null || subject == null)
			throw new IllegalArgumentException("URL and subject are required");
		UserPrincipal user = first(subject.getPrincipals(UserPrincipal.class));
		PasswordCredential password = first(subject.getPrivateCredentials(PasswordCredential.class));
		if (user == null || password == null)
			throw new IllegalArgumentException("the subject needs a UserPrincipal and a PasswordCredential");
		try {
			url = new URL(urlPath.toString());
		} catch (IOException e) {
			throw new WBEMException(e.toString(), e);
		}
		authorization = "Basic " + Base64.getEncoder()
				.encodeToString((user.getName() + ":" + password.getPassword()).getBytes(StandardCharsets.UTF_8));
		try {
			call("initialize");
		} catch (WBEMException e) {
			url = null;
			throw e;
		}
	}

	private static <T> T first(java.util.Set<T> set) {
		return set.isEmpty() ? null : set.iterator().next();
	}

	@Override
	public void close() {
		url = null;
	}

	@Override
	public CIMInstance getInstance(CIMObjectPath path, boolean localOnly, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {
		return (CIMInstance) call("getInstance", path, localOnly, includeClassOrigin, propertyList);
	}

	@Override
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath classPath, boolean deep, boolean localOnly,
			boolean includeClassOrigin, String[] propertyList) throws WBEMException {
		return list(call("enumerateInstances", classPath, deep, localOnly, includeClassOrigin, propertyList));
	}

	@Override
	public CloseableIterator<CIMInstance> associators(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException {
		return list(call("associators", path, assocClass, resultClass, role, resultRole, includeQualifiers,
				includeClassOrigin, propertyList));
	}

	@Override
	public CloseableIterator<CIMObjectPath> associatorNames(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole) throws WBEMException {
		return list(call("associatorNames", path, assocClass, resultClass, role, resultRole));
	}

	@Override
	public CloseableIterator<CIMInstance> references(CIMObjectPath path, String resultClass, String role,
			boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws WBEMException {
		return list(call("references", path, resultClass, role, includeQualifiers, includeClassOrigin, propertyList));
	}

	@Override
	public CloseableIterator<CIMInstance> execQuery(CIMObjectPath path, String query, String queryLanguage)
			throws WBEMException {
		return list(call("execQuery", path, query, queryLanguage));
	}

	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] in, CIMArgument<?>[] out)
			throws WBEMException {
		Object[] answer = (Object[]) call("invokeMethod", path, methodName, in);
		CIMArgument<?>[] outputs = (CIMArgument<?>[]) answer[1];
		for (int i = 0; out != null && i < out.length && i < outputs.length; i++)
			out[i] = outputs[i];
		return answer[0];
	}

	@SuppressWarnings("unchecked")
	private static <E> CloseableIterator<E> list(Object result) {
		Iterator<E> it = ((List<E>) result).iterator();
		return new CloseableIterator<E>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public E next() {
				return it.next();
			}

			public void close() {
			}
		};
	}

	/**
	 * Each operation is sent as a Java-serialized array, and the answer is read back through
	 * FILTER. This differs from the DMTF CIM-XML encoding that JSR48 WBEM clients exchange over
	 * HTTP, so only a provider that speaks this serialized format can answer.
	 */
	private Object call(String name, Object... args) throws WBEMException {
		if (url == null)
			throw new IllegalStateException("client not initialized or closed");
		Object[] request = new Object[args.length + 1];
		request[0] = name;
		System.arraycopy(args, 0, request, 1, args.length);
		Object answer;
		try {
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(120000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Authorization", authorization);
			con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
			try (OutputStream os = con.getOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(os)) {
				oos.writeObject(request);
			}
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new WBEMException("HTTP " + code + " " + con.getResponseMessage() + " (" + name + ")");
			try (InputStream is = con.getInputStream(); ObjectInputStream ois = new ObjectInputStream(is)) {
				ois.setObjectInputFilter(FILTER);
				answer = ois.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new WBEMException(e.toString(), e);
		}
		if (answer instanceof WBEMException)
			throw new WBEMException(((WBEMException) answer).getMessage());
		return answer;
	}

	@Override
	public String toString() {
		return "WBEMClient[" + url + "]";
	}
}
