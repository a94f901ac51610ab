// Stand-in SMI-S provider (the management server of a storage array, which can't be had here): the model it answers from.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMDateTimeInterval;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger32;
import javax.cim.UnsignedInteger64;
import javax.cim.UnsignedInteger8;

/**
 * Reads the plain-text model: classes with their superclass, instances with typed properties and counters,
 * associations. {@link #read} builds an instance's current values (counters, datetime now). Format, one statement
 * a line ('#' comments and blank lines ignored):
 * <pre>
 * class &lt;Class&gt; [&lt;SuperClass&gt;]
 * instance &lt;alias&gt; &lt;namespace&gt; &lt;Class&gt; &lt;Key&gt;=&lt;value&gt;[,&lt;Key&gt;=&lt;value&gt;...]
 *   &lt;type&gt; &lt;Property&gt; = &lt;value&gt;   (string boolean uint8 uint16 uint32 uint64 datetime string[] uint16[];
 *                                   arrays comma-separated; datetime 25-char DMTF text or now)
 *   counter &lt;Property&gt; &lt;start&gt; &lt;ratePerSecond&gt;   (uint64 = start + rate * seconds since the start)
 * assoc &lt;alias&gt; &lt;namespace&gt; &lt;AssocClass&gt; &lt;Role1&gt;=&lt;alias&gt; &lt;Role2&gt;=&lt;alias&gt;
 * </pre>
 * Property lines belong to the instance or association line above them. An object's path is
 * &lt;namespace&gt;:&lt;Class&gt;.&lt;Key&gt;="&lt;value&gt;",... (an association's keys are its roles).
 */
final class CimModel {

	/** An instance or association of the model. */
	static final class Obj {
		final String alias, namespace, className;
		final Map<String, String> keys = new LinkedHashMap<String, String>();
		final List<Prop> props = new ArrayList<Prop>();
		/** For an association: role name -> the referenced object (aliases until resolved). */
		Map<String, String> roleAliases;
		final Map<String, Obj> ends = new LinkedHashMap<String, Obj>();
		CIMObjectPath path;

		Obj(String alias, String namespace, String className) {
			this.alias = alias;
			this.namespace = namespace;
			this.className = className;
		}
	}

	/** A property: a fixed value, the current time (datetime now), or a counter (start + rate * seconds). */
	private static final class Prop {
		final String name;
		final CIMDataType type;
		final Object value;
		final boolean now;
		final BigDecimal start, rate;

		Prop(String name, CIMDataType type, Object value, boolean now, BigDecimal start, BigDecimal rate) {
			this.name = name;
			this.type = type;
			this.value = value;
			this.now = now;
			this.start = start;
			this.rate = rate;
		}
	}

	private static final Pattern PROPERTY = Pattern.compile("(\\S+)\\s+(\\S+)\\s*=\\s*(.*)");

	private final long startMillis = System.currentTimeMillis();
	private final Map<String, String> superclassOf = new HashMap<String, String>();
	private final Map<String, Obj> byAlias = new LinkedHashMap<String, Obj>();
	private final Map<CIMObjectPath, Obj> byPath = new LinkedHashMap<CIMObjectPath, Obj>();

	CimModel(String file) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		Obj current = null;
		for (int n = 1; n <= lines.size(); n++) {
			String line = lines.get(n - 1).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			try {
				String[] t = line.split("\\s+");
				if (t[0].equals("class") && (t.length == 2 || t.length == 3)) {
					superclassOf.put(t[1].toLowerCase(Locale.ROOT), t.length == 3 ? t[2] : null);
				} else if (t[0].equals("instance") && (t.length == 4 || t.length == 5)) {
					current = add(new Obj(t[1], t[2], t[3]));
					if (t.length == 5)
						for (String kv : t[4].split(","))
							current.keys.put(before(kv), after(kv));
				} else if (t[0].equals("assoc") && t.length >= 6) {
					current = add(new Obj(t[1], t[2], t[3]));
					current.roleAliases = new LinkedHashMap<String, String>();
					for (int i = 4; i < t.length; i++)
						current.roleAliases.put(before(t[i]), after(t[i]));
				} else if (t[0].equals("counter") && t.length == 4) {
					need(current).props.add(new Prop(t[1], CIMDataType.UINT64_T, null, false, new BigDecimal(t[2]),
							new BigDecimal(t[3])));
				} else {
					Matcher m = PROPERTY.matcher(line);
					CIMDataType type = m.matches() ? CIMDataType.forName(m.group(1)) : null;
					if (type == null)
						throw new IllegalArgumentException("unknown statement");
					boolean now = type == CIMDataType.DATETIME_T && m.group(3).equals("now");
					need(current).props.add(new Prop(m.group(2), type, now ? null : value(type, m.group(3)), now, null, null));
				}
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": " + e.getMessage() + ": " + line, e);
			}
		}
		for (Obj o : byAlias.values())
			if (o.roleAliases == null)
				index(o, file);
		for (Obj o : byAlias.values())
			if (o.roleAliases != null) {
				for (Map.Entry<String, String> r : o.roleAliases.entrySet()) {
					Obj end = byAlias.get(r.getValue());
					if (end == null || end.roleAliases != null)
						throw new IOException(file + ": association " + o.alias + ": no instance " + r.getValue());
					o.ends.put(r.getKey(), end);
					o.keys.put(r.getKey(), end.path.toString());
				}
				index(o, file);
			}
	}

	private void index(Obj o, String file) throws IOException {
		o.path = new CIMObjectPath(o.className, o.namespace, o.keys);
		if (byPath.put(o.path, o) != null)
			throw new IOException(file + ": two objects with the path " + o.path);
	}

	private Obj add(Obj o) {
		if (byAlias.put(o.alias, o) != null)
			throw new IllegalArgumentException("alias used twice");
		return o;
	}

	private static Obj need(Obj current) {
		if (current == null)
			throw new IllegalArgumentException("property before any instance");
		return current;
	}

	private static String before(String kv) {
		int i = kv.indexOf('=');
		if (i <= 0)
			throw new IllegalArgumentException("Name=value expected");
		return kv.substring(0, i);
	}

	private static String after(String kv) {
		return kv.substring(kv.indexOf('=') + 1);
	}

	private static Object value(CIMDataType type, String v) {
		if (type == CIMDataType.STRING_T)
			return v;
		if (type == CIMDataType.BOOLEAN_T) {
			if (!v.equals("true") && !v.equals("false"))
				throw new IllegalArgumentException("true or false expected");
			return Boolean.valueOf(v);
		}
		if (type == CIMDataType.UINT8_T)
			return new UnsignedInteger8(v);
		if (type == CIMDataType.UINT16_T)
			return new UnsignedInteger16(v);
		if (type == CIMDataType.UINT32_T)
			return new UnsignedInteger32(v);
		if (type == CIMDataType.UINT64_T)
			return new UnsignedInteger64(v);
		if (type == CIMDataType.DATETIME_T)
			return v.length() == 25 && v.charAt(21) == ':' ? new CIMDateTimeInterval(v) : new CIMDateTimeAbsolute(v);
		String[] items = v.isEmpty() ? new String[0] : v.split("\\s*,\\s*", -1);
		if (type == CIMDataType.STRING_ARRAY_T)
			return items;
		UnsignedInteger16[] numbers = new UnsignedInteger16[items.length];
		for (int i = 0; i < items.length; i++)
			numbers[i] = new UnsignedInteger16(items[i]);
		return numbers;
	}

	/** Whether cls is ancestor or one of its subclasses (CIM names ignore case). */
	boolean isA(String cls, String ancestor) {
		for (int depth = 0; cls != null && depth < 100; depth++) {
			if (cls.equalsIgnoreCase(ancestor))
				return true;
			cls = superclassOf.get(cls.toLowerCase(Locale.ROOT));
		}
		return false;
	}

	/** Every instance (in file order), then every association. */
	Iterable<Obj> objects() {
		return byPath.values();
	}

	/** The object of that path, or null. */
	Obj find(CIMObjectPath path) {
		return byPath.get(path);
	}

	/** The object's instance with its values as of now: keys (and association roles) as strings, then its properties. */
	CIMInstance read(Obj o) {
		List<CIMProperty<?>> list = new ArrayList<CIMProperty<?>>();
		for (Map.Entry<String, String> k : o.keys.entrySet())
			list.add(new CIMProperty<String>(k.getKey(), CIMDataType.STRING_T, k.getValue()));
		BigDecimal seconds = BigDecimal.valueOf(System.currentTimeMillis() - startMillis, 3);
		for (Prop p : o.props) {
			Object v = p.value;
			if (p.now)
				v = new CIMDateTimeAbsolute();
			else if (p.start != null)
				v = new UnsignedInteger64(p.start.add(p.rate.multiply(seconds)).setScale(0, RoundingMode.FLOOR).toBigInteger());
			list.add(new CIMProperty<Object>(p.name, p.type, v));
		}
		return new CIMInstance(o.path, list.toArray(new CIMProperty<?>[0]));
	}
}
