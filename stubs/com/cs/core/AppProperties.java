// Stand-in for the host product's application settings (the host can't be had here):
// reads the probe's one settings file, the classpath resource /smis-probe.properties.
package com.cs.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppProperties {

	private static Properties props;

	private AppProperties() {
	}

	private static synchronized Properties props() {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = AppProperties.class.getResourceAsStream("/smis-probe.properties")) {
				if (in != null) {
					p.load(in);
				}
			} catch (IOException e) {
				System.err.println("AppProperties: cannot read /smis-probe.properties: " + e);
			}
			props = p;
		}
		return props;
	}

	public static String getProperty(String key, String def) {
		String value = props().getProperty(key);
		return value == null ? def : value.trim();
	}

	public static boolean getBoolean(String key, boolean def) {
		String value = getProperty(key, null);
		return value == null || value.isEmpty() ? def : Boolean.parseBoolean(value);
	}
}
