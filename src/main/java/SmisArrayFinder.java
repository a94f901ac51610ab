import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.client.WBEMClient;

/**
 * @description Finds the storage systems an SMI-S provider serves: the systems conforming to the
 *              registered profile of the given name (interop namespace).
 */
public class SmisArrayFinder {

	/**
	 * @return one "serial!objectPath" entry per system found; empty (never null) when none is found
	 *         or the provider can't be reached
	 */
	public String[] findArrays(String url, String user, String password, String profileName) {
		List<String> found = new ArrayList<String>();
		try {
			WBEMClient client = SmisConnector.connect(url, user, password);
			try {
				// Every registered profile of the interop namespace is read; only RegisteredName
				// selects among them.
				Iterator<CIMInstance> profiles = client.enumerateInstances(
						new CIMObjectPath("CIM_RegisteredProfile", "interop"), true, false, false, null);
				while (profiles.hasNext()) {
					CIMInstance profile = profiles.next();
					// A null profileName throws here; the catch below logs it and the result is
					// empty.
					if (!profileName.equals(profile.getPropertyValue("RegisteredName"))) {
						continue;
					}
					Iterator<CIMInstance> systems = client.associators(profile.getObjectPath(),
							"CIM_ElementConformsToProfile", "CIM_ComputerSystem", "ConformantStandard", "ManagedElement",
							false, false, null);
					while (systems.hasNext()) {
						CIMObjectPath system = systems.next().getObjectPath();
						// the serial the system reports on its physical package
						Iterator<CIMInstance> packages = client.associators(system, "CIM_SystemPackaging",
								"CIM_PhysicalPackage", "Dependent", "Antecedent", false, false, null);
						// Only the first package supplies the serial; a system without a package
						// is left out.
						if (packages.hasNext()) {
							found.add(packages.next().getPropertyValue("SerialNumber") + "!" + system);
						}
					}
				}
			} finally {
				// Closed even when an enumeration throws.
				client.close();
			}
		} catch (Exception e) {
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Cannot discover SMI-S arrays at " + url + ": " + e,
					new Object[0]);
		}
		return found.toArray(new String[0]);
	}
}
