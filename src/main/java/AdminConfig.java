/*
 * Reads the probe's settings once, on the first getInstance, and keeps them in a shared instance;
 * getInstance is synchronized so that concurrent first calls build only one. If the resource is
 * missing, no settings are loaded and getProperty gives null for every key. A read failure is only
 * printed.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * @description The probe's settings: the classpath resource /smis-probe.properties, read once.
 */
public class AdminConfig {

	private static AdminConfig instance;

	private final Properties props = new Properties();

	private AdminConfig() {
		try (InputStream in = AdminConfig.class.getResourceAsStream("/smis-probe.properties")) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			System.err.println("AdminConfig: cannot read /smis-probe.properties: " + e);
		}
	}

	public static synchronized AdminConfig getInstance() {
		if (instance == null) {
			instance = new AdminConfig();
		}
		return instance;
	}

	/** The setting's value, null when absent. */
	public String getProperty(String key) {
		String value = props.getProperty(key);
		// Values are trimmed, so a line "log.level = INFO " yields "INFO".
		return value == null ? null : value.trim();
	}
}
