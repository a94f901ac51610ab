/*
 * Turns numeric codes of several CIM value maps into display names by indexing fixed arrays, where
 * the array position is the code. One shared lookup falls back to the code's decimal text when the
 * code is out of range or its slot is null, so no formatter throws on an unknown code. HealthState
 * codes go in steps of five and are divided before the lookup, and both OperationalStatus variants
 * reuse one table.
 */
import java.util.Vector;

/**
 * Display text for DMTF ValueMap codes (CIM schema value maps). Codes without a name come out as the number.
 */
public class ValueFormatter {

	/** CIM_ComputerSystem.Dedicated */
	private static final String[] DEDICATED = { "Not Dedicated", "Unknown", "Other", "Storage", "Router", "Switch",
			"Layer 3 Switch", "Central Office Switch", "Hub", "Access Server", "Firewall", "Print", "I/O",
			"Web Caching", "Management", "Block Server", "File Server", "Mobile User Device", "Repeater",
			"Bridge/Extender", "Gateway", "Storage Virtualizer", "Media Library", "ExtenderNode", "NAS Head",
			"Self-contained NAS", "UPS", "IP Phone", "Management Controller", "Chassis Manager",
			"Host-based RAID controller", "Storage Device Enclosure", "Desktop", "Laptop", "Virtual Tape Library",
			"Virtual Library System", "Network PC/Thin Client" };

	/** CIM_ManagedSystemElement.OperationalStatus */
	private static final String[] OPERATIONAL_STATUS = { "Unknown", "Other", "OK", "Degraded", "Stressed",
			"Predictive Failure", "Error", "Non-Recoverable Error", "Starting", "Stopping", "Stopped", "In Service",
			"No Contact", "Lost Communication", "Aborted", "Dormant", "Supporting Entity in Error", "Completed",
			"Power Mode", "Relocating" };

	/** CIM_ManagedSystemElement.HealthState (codes 0, 5, ..., 30) */
	private static final String[] HEALTH_STATE = { "Unknown", "OK", "Degraded/Warning", "Minor failure",
			"Major failure", "Critical failure", "Non-recoverable error" };

	/** CIM_EnabledLogicalElement.RequestedState (1 is not in the value map) */
	private static final String[] REQUESTED_STATE = { "Unknown", null, "Enabled", "Disabled", "Shut Down",
			"No Change", "Offline", "Test", "Deferred", "Quiesce", "Reboot", "Reset", "Not Applicable" };

	/** CIM_SoftwareIdentity.Classifications */
	private static final String[] CLASSIFICATION = { "Unknown", "Other", "Driver", "Configuration Software",
			"Application Software", "Instrumentation", "Firmware/BIOS", "Diagnostic Software", "Operating System",
			"Middleware", "Firmware", "BIOS/FCode", "Support/Service Pack", "Software Bundle" };

	/** CIM_FCPort.PortType (2-9 are not in the value map) */
	private static final String[] PORT_TYPE = { "Unknown", "Other", null, null, null, null, null, null, null, null,
			"N", "NL", "F/NL", "Nx", "E", "F", "FL", "B", "G" };

	/** CIM_NetworkPort.LinkTechnology */
	private static final String[] LINK_TECHNOLOGY = { "Unknown", "Other", "Ethernet", "IB", "FC", "FDDI", "ATM",
			"Token Ring", "Frame Relay", "Infrared", "BlueTooth", "Wireless LAN" };

	/**
	 * Negative codes, codes past the end and the null slots all give the number: name(PORT_TYPE,
	 * 5) gives "5", while name(PORT_TYPE, 10) gives "N".
	 */
	private static String name(String[] values, int code) {
		String s = code >= 0 && code < values.length ? values[code] : null;
		return s == null ? String.valueOf(code) : s;
	}

	public String formatDedicated(int code) {
		// Index equals code: 3 gives "Storage", and 37 or above gives the number.
		return name(DEDICATED, code);
	}

	public String formatOperationalStatus(int code) {
		// 2 gives "OK" and 6 gives "Error"; 20 or above gives the number.
		return name(OPERATIONAL_STATUS, code);
	}

	public String formatHealthState(int code) {
		// Only multiples of 5 reach the table, after division: 15 becomes index 3, "Minor
		// failure", while 12 is not a multiple and comes out as "12".
		return code % 5 == 0 ? name(HEALTH_STATE, code / 5) : String.valueOf(code);
	}

	public String formatRequestedState(int code) {
		// Code 1 hits the null slot and comes out as "1"; 2 gives "Enabled".
		return name(REQUESTED_STATE, code);
	}

	/** CIM_FCPort.OperationalStatus: the CIM_ManagedSystemElement value map. */
	public String formatPortOperationalStatus(int code) {
		return formatOperationalStatus(code);
	}

	/** CIM_StorageVolume.OperationalStatus: the CIM_ManagedSystemElement value map. */
	public String formatVolumeOperationalStatus(int code) {
		return formatOperationalStatus(code);
	}

	public String formatClassification(int code) {
		return name(CLASSIFICATION, code);
	}

	public String formatPortType(int code) {
		return name(PORT_TYPE, code);
	}

	public String formatLinkTechnology(Integer code) {
		// The code is boxed so that an absent value gives null instead of text; otherwise 4 gives
		// "FC".
		return code == null ? null : name(LINK_TECHNOLOGY, code.intValue());
	}

	/** The elements' text joined by sep ("" for null). */
	public String join(Vector<?> values, String sep) {
		StringBuilder sb = new StringBuilder();
		// The separator goes before every element except the first, so [a, b, c] with ", " gives
		// "a, b, c"; a null element appends the text null.
		for (int i = 0; values != null && i < values.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(values.get(i));
		}
		return sb.toString();
	}
}
