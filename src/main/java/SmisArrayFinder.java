import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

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
		Set<String> found = new LinkedHashSet<String>();
		WBEMClient client = null;
		try {
			Subject subject = new Subject();
			subject.getPrincipals().add(new UserPrincipal(user));
			subject.getPrivateCredentials().add(new PasswordCredential(password));
			client = WBEMClientFactory.getClient("CIM-XML");
			client.initialize(new CIMObjectPath(url), subject, new Locale[] { Locale.ENGLISH });

			Iterator<CIMInstance> profiles = client.enumerateInstances(
					new CIMObjectPath("CIM_RegisteredProfile", "interop"), true, false, false, null);
			while (profiles.hasNext()) {
				CIMInstance profile = profiles.next();
				if (!profileName.equals(profile.getPropertyValue("RegisteredName"))) {
					continue;
				}
				Iterator<CIMInstance> systems = client.associators(profile.getObjectPath(),
						"CIM_ElementConformsToProfile", "CIM_ComputerSystem", "ConformantStandard", "ManagedElement",
						false, false, null);
				while (systems.hasNext()) {
					CIMInstance system = systems.next();
					String serial = getSerialNumber(client, system);
					if (serial == null) {
						Logger.log(LogCategory.SMIS, LogLevel.WARNING, "No serial number for " + system.getObjectPath(),
								new Object[0]);
						continue;
					}
					found.add(serial + "!" + system.getObjectPath().toString());
				}
			}
		} catch (Exception e) {
			Logger.log(LogCategory.SMIS, LogLevel.ERROR, "Cannot discover SMI-S arrays at " + url + ": " + e,
					new Object[0]);
		} finally {
			if (client != null) {
				client.close();
			}
		}
		return found.toArray(new String[0]);
	}

	/** The SerialNumber of the system's physical package, else of the system itself; null when none. */
	private String getSerialNumber(WBEMClient client, CIMInstance system) throws Exception {
		Iterator<CIMInstance> packages = client.associators(system.getObjectPath(), "CIM_SystemPackaging",
				"CIM_PhysicalPackage", "Dependent", "Antecedent", false, false, null);
		while (packages.hasNext()) {
			String serial = text(packages.next().getPropertyValue("SerialNumber"));
			if (serial != null) {
				return serial;
			}
		}
		return text(system.getPropertyValue("SerialNumber"));
	}

	private static String text(Object value) {
		return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
	}
}
