// Stand-in SMI-S provider (the management server of a storage array, which can't be had here): answers the WBEM client's calls from a model file.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.wbem.WBEMException;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1 with Basic auth. Each POST carries a Java-serialized Object[] {call name, arguments as
 * passed to the WBEMClient method}; the answer is the Java-serialized result or a WBEMException (the form the
 * replacement client in javax.wbem.client speaks). It answers from a CimModel loaded from the model file.
 */
public final class SmisProviderStandIn {

	private static final ObjectInputFilter FILTER = ObjectInputFilter.Config
			.createFilter("java.lang.*;java.math.*;java.util.*;javax.cim.*;!*");
	/**
	 * Only a bare SELECT * FROM <class> is recognised, with no WHERE clause and no property list,
	 * and it runs as an enumeration of that class and its subclasses; a real WQL or CQL engine
	 * evaluates those clauses.
	 */
	private static final Pattern SELECT_ALL = Pattern.compile("\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)\\s*",
			Pattern.CASE_INSENSITIVE);

	private final CimModel model;
	private final HttpServer server;

	private SmisProviderStandIn(CimModel model, HttpServer server) {
		this.model = model;
		this.server = server;
	}

	/** Loads the model and listens on 127.0.0.1:port (0 = a free port). */
	public static SmisProviderStandIn start(int port, String user, String password, String modelFile)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		SmisProviderStandIn provider = new SmisProviderStandIn(new CimModel(modelFile), server);
		server.createContext("/", provider::handle).setAuthenticator(new BasicAuthenticator("SMI-S") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return user.equals(u) && password.equals(p);
			}
		});
		server.start();
		return provider;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: port user password modelFile. */
	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: SmisProviderStandIn <port> <user> <password> <modelFile>");
			System.exit(2);
		}
		SmisProviderStandIn p = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("SMI-S stand-in provider at http://localhost:" + p.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			Object answer;
			try (InputStream in = exchange.getRequestBody(); ObjectInputStream ois = new ObjectInputStream(in)) {
				ois.setObjectInputFilter(FILTER);
				answer = dispatch((Object[]) ois.readObject());
			} catch (WBEMException e) {
				answer = new WBEMException(e.getMessage());
			} catch (Exception e) {
				answer = new WBEMException("CIM_ERR_FAILED: " + e);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
				oos.writeObject(answer);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/x-java-serialized-object");
			exchange.sendResponseHeaders(200, bytes.size());
			try (OutputStream out = exchange.getResponseBody()) {
				bytes.writeTo(out);
			}
		} finally {
			exchange.close();
		}
	}

	private Object dispatch(Object[] r) throws WBEMException {
		String call = (String) r[0];
		CIMObjectPath path = r.length > 1 ? (CIMObjectPath) r[1] : null;
		switch (call) {
		case "initialize":		// reached only with valid credentials
			return Boolean.TRUE;
		case "getInstance":
			return read(find(path), (String[]) r[4]);
		case "enumerateInstances":	// subclasses always come too; deep is about their properties
			return instances(path.getNamespace(), path.getObjectName(), (String[]) r[5]);
		case "associators":
			return read(associated(find(path), (String) r[2], (String) r[3], (String) r[4], (String) r[5]),
					(String[]) r[8]);
		case "associatorNames": {
			List<CIMObjectPath> names = new ArrayList<CIMObjectPath>();
			for (CimModel.Obj o : associated(find(path), (String) r[2], (String) r[3], (String) r[4], (String) r[5]))
				names.add(o.path);
			return names;
		}
		case "references":
			return read(references(find(path), (String) r[2], (String) r[3]), (String[]) r[6]);
		case "execQuery":
			return query(path.getNamespace(), (String) r[2], (String) r[3]);
		case "invokeMethod":
			return invoke(find(path), (String) r[2], (CIMArgument<?>[]) r[3]);
		default:
			throw new WBEMException("CIM_ERR_NOT_SUPPORTED: " + call);
		}
	}

	private CimModel.Obj find(CIMObjectPath path) throws WBEMException {
		CimModel.Obj o = model.find(path);
		if (o == null)
			throw new WBEMException("CIM_ERR_NOT_FOUND: " + path);
		return o;
	}

	/** The instance with only the listed properties when propertyList is not null. */
	private CIMInstance read(CimModel.Obj o, String[] propertyList) {
		CIMInstance all = model.read(o);
		if (propertyList == null)
			return all;
		List<CIMProperty<?>> kept = new ArrayList<CIMProperty<?>>();
		for (String name : propertyList)
			if (all.getProperty(name) != null)
				kept.add(all.getProperty(name));
		return new CIMInstance(o.path, kept.toArray(new CIMProperty<?>[0]));
	}

	private List<CIMInstance> read(Iterable<CimModel.Obj> objects, String[] propertyList) {
		List<CIMInstance> list = new ArrayList<CIMInstance>();
		for (CimModel.Obj o : objects)
			list.add(read(o, propertyList));
		return list;
	}

	private List<CIMInstance> instances(String namespace, String className, String[] propertyList)
			throws WBEMException {
		List<CimModel.Obj> found = new ArrayList<CimModel.Obj>();
		boolean namespaceKnown = false;
		for (CimModel.Obj o : model.objects())
			if (o.namespace.equalsIgnoreCase(String.valueOf(namespace))) {
				namespaceKnown = true;
				if (model.isA(o.className, className))
					found.add(o);
			}
		if (!namespaceKnown)
			throw new WBEMException("CIM_ERR_INVALID_NAMESPACE: " + namespace);
		return read(found, propertyList);
	}

	/** The objects at the other end of the associations of source (null filters match anything). */
	private Set<CimModel.Obj> associated(CimModel.Obj source, String assocClass, String resultClass, String role,
			String resultRole) {
		Set<CimModel.Obj> found = new LinkedHashSet<CimModel.Obj>();
		for (CimModel.Obj a : model.objects())
			if (!a.ends.isEmpty() && (assocClass == null || model.isA(a.className, assocClass)))
				for (Map.Entry<String, CimModel.Obj> from : a.ends.entrySet())
					if (from.getValue() == source && (role == null || from.getKey().equalsIgnoreCase(role)))
						for (Map.Entry<String, CimModel.Obj> to : a.ends.entrySet())
							if (!to.getKey().equals(from.getKey()) && (resultRole == null || to.getKey().equalsIgnoreCase(resultRole))
									&& (resultClass == null || model.isA(to.getValue().className, resultClass)))
								found.add(to.getValue());
		return found;
	}

	/** The associations that refer to source (in the given role, when not null). */
	private List<CimModel.Obj> references(CimModel.Obj source, String resultClass, String role) {
		List<CimModel.Obj> found = new ArrayList<CimModel.Obj>();
		for (CimModel.Obj a : model.objects())
			if (!a.ends.isEmpty() && (resultClass == null || model.isA(a.className, resultClass)))
				for (Map.Entry<String, CimModel.Obj> end : a.ends.entrySet())
					if (end.getValue() == source && (role == null || end.getKey().equalsIgnoreCase(role))) {
						found.add(a);
						break;
					}
		return found;
	}

	private List<CIMInstance> query(String namespace, String query, String language) throws WBEMException {
		if (!"WQL".equalsIgnoreCase(language) && !"DMTF:CQL".equalsIgnoreCase(language))
			throw new WBEMException("CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED: " + language);
		Matcher m = SELECT_ALL.matcher(String.valueOf(query));
		if (!m.matches())
			throw new WBEMException("CIM_ERR_INVALID_QUERY: only SELECT * FROM <class> is understood: " + query);
		return instances(namespace, m.group(1), null);
	}

	/**
	 * GetStatisticsCollection on a CIM_BlockStatisticsService: one CSV row per member of the statistics collection of
	 * the system hosting the service, in the CSVSequence order of the manifest for the member's ElementType.
	 */
	private Object[] invoke(CimModel.Obj service, String method, CIMArgument<?>[] in) throws WBEMException {
		// Only GetStatisticsCollection on a CIM_BlockStatisticsService exists here, and any other
		// extrinsic method fails with CIM_ERR_METHOD_NOT_FOUND, whereas an SMI-S provider offers
		// many more. Of the inputs only StatisticsFormat is checked, so a filter such as
		// ElementTypes is ignored and every member that has a manifest is reported.
		if (!"GetStatisticsCollection".equalsIgnoreCase(method)
				|| !model.isA(service.className, "CIM_BlockStatisticsService"))
			throw new WBEMException("CIM_ERR_METHOD_NOT_FOUND: " + method + " on " + service.className);
		for (CIMArgument<?> a : in == null ? new CIMArgument<?>[0] : in)
			if ("StatisticsFormat".equalsIgnoreCase(a.getName()) && !new UnsignedInteger16(2).equals(a.getValue()))
				throw new WBEMException("CIM_ERR_NOT_SUPPORTED: StatisticsFormat " + a.getValue() + " (only 2, CSV)");
		CimModel.Obj system = first(associated(service, "CIM_HostedService", null, null, "Antecedent"), "hosting system");
		CimModel.Obj collection = first(
				associated(system, "CIM_HostedCollection", "CIM_StatisticsCollection", null, null), "statistics collection");
		// The manifest for each ElementType is the first one found in the namespace, in model-file
		// order, rather than one taken from a manifest collection named by the caller as in SMI-S.
		Map<Object, String[]> manifests = new HashMap<Object, String[]>();
		for (CIMInstance m : instances(service.namespace, "CIM_BlockStatisticsManifest", null))
			if (m.getPropertyValue("CSVSequence") instanceof String[])
				manifests.putIfAbsent(m.getPropertyValue("ElementType"), (String[]) m.getPropertyValue("CSVSequence"));
		List<String> rows = new ArrayList<String>();
		for (CimModel.Obj member : associated(collection, "CIM_MemberOfCollection", null, null, "Member")) {
			CIMInstance data = model.read(member);
			Object type = data.getPropertyValue("ElementType");
			String[] sequence = manifests.get(type);
			if (sequence == null)
				continue;
			Object time = data.getPropertyValue("StatisticTime");
			StringJoiner row = new StringJoiner(";");
			row.add(text(data.getPropertyValue("InstanceID"))).add(text(type))
					.add(text(time != null ? time : new CIMDateTimeAbsolute()));
			for (int i = 3; i < sequence.length; i++)
				row.add(text(data.getPropertyValue(sequence[i])));
			rows.add(row.toString());
		}
		CIMArgument<?> statistics = new CIMArgument<String[]>("Statistics", CIMDataType.STRING_ARRAY_T,
				rows.toArray(new String[0]));
		return new Object[] { new UnsignedInteger32(0), new CIMArgument<?>[] { statistics } };
	}

	private static CimModel.Obj first(Set<CimModel.Obj> objects, String what) throws WBEMException {
		if (objects.isEmpty())
			throw new WBEMException("CIM_ERR_FAILED: no " + what + " in the model");
		return objects.iterator().next();
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
