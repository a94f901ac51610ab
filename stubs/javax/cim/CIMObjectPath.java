// Small replacement of the JSR48 WBEM client API (javax.cim): the path of a CIM class or instance, or a provider URL.
package javax.cim;

import java.io.Serializable;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

/**
 * Text form (toString, read back by the String constructor):
 * {@code <namespace>:<ClassName>.<Key>="<value>",<Key>="<value>"} with keys sorted by name and {@code "} and {@code \}
 * in values escaped with {@code \}; a provider URL reads as {@code scheme://host:port[/namespace]}.
 * Equality and hash come from that text.
 */
public class CIMObjectPath implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;			// "scheme://host:port" when this is a provider URL
	private String namespace;
	private String className;
	private final TreeMap<String, String> keys = new TreeMap<String, String>();

	/** Reads a provider URL (http://localhost:5988) or an object path in the text form above. */
	public CIMObjectPath(String text) {
		if (text == null || text.trim().isEmpty())
			throw new IllegalArgumentException("empty object path");
		text = text.trim();
		if (text.contains("://")) {
			URI uri = URI.create(text);
			if (uri.getScheme() == null || uri.getHost() == null)
				throw new IllegalArgumentException("bad URL: " + text);
			url = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() >= 0 ? ":" + uri.getPort() : "");
			String p = uri.getPath();
			if (p != null && p.length() > 1)
				namespace = p.substring(1);
			return;
		}
		int dot = text.indexOf('.');
		String head = dot < 0 ? text : text.substring(0, dot);
		int colon = head.lastIndexOf(':');
		if (colon >= 0)
			namespace = head.substring(0, colon);
		className = head.substring(colon + 1);
		if (dot >= 0)
			parseKeys(text, dot + 1);
	}

	public CIMObjectPath(String className, String namespace) {
		this(className, namespace, null);
	}

	/** Instance path: class, namespace and key values (strings). */
	public CIMObjectPath(String className, String namespace, Map<String, String> keyValues) {
		this.className = className;
		this.namespace = namespace;
		if (keyValues != null)
			keys.putAll(keyValues);
	}

	private void parseKeys(String text, int i) {
		while (i < text.length()) {
			int eq = text.indexOf('=', i);
			if (eq < 0)
				throw new IllegalArgumentException("key without value in " + text);
			String name = text.substring(i, eq).trim();
			StringBuilder value = new StringBuilder();
			i = eq + 1;
			if (i < text.length() && text.charAt(i) == '"') {
				for (i++; ; i++) {
					if (i >= text.length())
						throw new IllegalArgumentException("unterminated value in " + text);
					char c = text.charAt(i);
					if (c == '\\' && i + 1 < text.length())
						c = text.charAt(++i);
					else if (c == '"')
						break;
					value.append(c);
				}
				i++;
			} else {
				while (i < text.length() && text.charAt(i) != ',')
					value.append(text.charAt(i++));
			}
			keys.put(name, value.toString());
			if (i < text.length() && text.charAt(i) != ',')
				throw new IllegalArgumentException("',' expected at " + i + " in " + text);
			i++;
		}
	}

	public String getNamespace() {
		return namespace;
	}

	/** The class name (null for a provider URL). */
	public String getObjectName() {
		return className;
	}

	@Override
	public String toString() {
		if (url != null)
			return namespace == null ? url : url + "/" + namespace;
		StringBuilder sb = new StringBuilder();
		if (namespace != null)
			sb.append(namespace).append(':');
		sb.append(className);
		String sep = ".";
		for (Map.Entry<String, String> k : keys.entrySet()) {
			sb.append(sep).append(k.getKey()).append("=\"")
					.append(k.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			sep = ",";
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CIMObjectPath && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
