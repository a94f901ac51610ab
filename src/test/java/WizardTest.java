/*
 * Drives the SMI-S wizard against a provider that is started once for the class. discover builds a
 * two-step wizard definition and fills the connection fields. It then runs SmisValidatorAction,
 * waits for the validator thread and checks that thread's status. The discovered arrays are read
 * back from the "hosts" custom data. The tests then build SmisHostsStep on the second step, check
 * the listed options, tick arrays through the "hosts" field and call onNext, which writes a
 * properties file per array into the probe folder. Each test first empties that folder, so the
 * file counts it asserts are exact.
 */
import static org.junit.Assert.*;

import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardDef;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.cim.CIMObjectPath;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmisProviderStandIn;

/** The SMI-S wizard: discovery of the arrays, their selection and the probe files it saves. */
public class WizardTest {

	/**
	 * Serial numbers of the two arrays in stubs/sample-model.txt.
	 */
	private static final String SYMM = "000194900123";
	private static final String SAMPLE = "SN-SAMPLE-0042";

	private static SmisProviderStandIn provider;
	private static File probeFolder;

	@BeforeClass
	public static void startProvider() throws Exception {
		provider = SmisProviderStandIn.start(0, "admin", "secret", "stubs/sample-model.txt");
	}

	@AfterClass
	public static void stopProvider() {
		provider.stop();
	}

	@Before
	public void clearProbeFolder() {
		probeFolder = FileUtil.getProbeConfigFolder();
		// The folder is checked before anything is deleted, so the cleanup only ever runs on
		// target/test-run/probes.
		assertEquals(new File("target/test-run/probes").getAbsoluteFile(), probeFolder.getAbsoluteFile());
		for (File f : probeFolder.listFiles()) {
			// A file that cannot be deleted fails the test instead of skewing the later file
			// counts.
			assertTrue(f.delete());
		}
	}

	/** Wizard data as the host holds it after the connection step; the validator has run. */
	private static WizardData discover(String password, ValidatorStatusEnum expected) throws Exception {
		// Step one holds the four connection fields. Step two has no field definitions and is the
		// step, at index 1, that SmisHostsStep is built on.
		WizardDef def = new WizardDef(Arrays.asList(
				new WizardStepDef(Arrays.asList(new WizardFieldDef("Url"), new WizardFieldDef("Username"),
						new WizardFieldDef("Password"), new WizardFieldDef("SMIServer"))),
				new WizardStepDef(new ArrayList<WizardFieldDef>())));
		WizardData wd = new WizardData(Locale.ENGLISH, def);
		wd.addFieldData("Url", "http://localhost:" + provider.getPort());
		wd.addFieldData("Username", "admin");
		wd.addFieldData("Password", password);
		wd.addFieldData("SMIServer", "localhost");
		// process must report success. Discovery runs in the validator, and join waits for it
		// before its status and message are read.
		assertTrue(new SmisValidatorAction(wd).process(Locale.ENGLISH).getStatus());
		ProbeValidator validator = wd.getValidator();
		validator.join();
		// The validator's message is the assertion text, so a failure shows its reason.
		assertEquals(validator.getMessage(), expected, validator.getStatus());
		return wd;
	}

	@SuppressWarnings("unchecked")
	private static List<SmisArrayInfo> hosts(WizardData wd) {
		// Returns null when discovery failed, as in the wrong-password case.
		return (List<SmisArrayInfo>) wd.getCustomData("hosts", List.class);
	}

	@Test
	public void discoveryListsBothArraysOrFailsOnWrongPassword() throws Exception {
		Map<String, String> paths = new HashMap<String, String>();
		for (SmisArrayInfo info : hosts(discover("secret", ValidatorStatusEnum.Success))) {
			paths.put(info.getSerialNumber(), info.getObjectPath());
			// Each object path must come back unchanged through CIMObjectPath, so the path saved
			// in a probe file parses back to the same text.
			assertEquals(info.getObjectPath(), new CIMObjectPath(info.getObjectPath()).toString());
		}
		// The map is keyed by serial, so two entries means both arrays were found with distinct
		// serials.
		assertEquals(2, paths.size());
		assertEquals("root/emc", new CIMObjectPath(paths.get(SYMM)).getNamespace());
		assertTrue(paths.get(SYMM).contains("Symm"));
		assertEquals("root/sample", new CIMObjectPath(paths.get(SAMPLE)).getNamespace());

		// With a wrong password the validator fails with a fixed message and never sets "hosts".
		WizardData wd = discover("wrong", ValidatorStatusEnum.Failed);
		assertEquals("No SMIS Storage system found", wd.getValidator().getMessage());
		assertNull(hosts(wd));
	}

	@Test
	public void selectedArraysAreSavedAsProbeFiles() throws Exception {
		WizardData wd = discover("secret", ValidatorStatusEnum.Success);
		SmisHostsStep step = new SmisHostsStep(new WizardPage(), wd.getWizardDef().getStepDefs().get(1), wd);
		step.onInit();
		List<Object> listed = new ArrayList<Object>();
		// The options of the "hosts" CheckList, filled by onInit from the discovered arrays.
		for (Option o : ((CheckList) step.getForm().getField("hosts")).getOptionList()) {
			listed.add(o.getValue());
		}
		assertTrue(listed.contains(SYMM) && listed.contains(SAMPLE) && listed.size() == 2);

		// Ticks both arrays by serial, comma separated.
		wd.addFieldData("hosts", SYMM + "," + SAMPLE);
		assertTrue(step.onNext());
		// One file per ticked array.
		assertEquals(2, probeFolder.listFiles().length);
		for (SmisArrayInfo info : hosts(wd)) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(
					new File(probeFolder, "SMI-S_TestSite_" + info.getSerialNumber() + ".properties"))) {
				p.load(in);
			}
			assertEquals("http://localhost:" + provider.getPort(), p.getProperty("Url"));
			assertEquals("admin", p.getProperty("Username"));
			// The stored password is not the plain text, yet PasswordDecryptor recovers it.
			assertNotEquals("secret", p.getProperty("Password"));
			assertEquals("secret", PasswordDecryptor.decrypt(p.getProperty("Password")));
			assertEquals(info.getObjectPath(), p.getProperty("ObjectPath"));
			assertEquals(info.getSerialNumber(), p.getProperty("SerialNumber"));
			assertEquals("TestSite", p.getProperty("SiteName"));
		}

		// the same arrays again: the probe files exist already
		assertFalse(step.onNext());
		// The second onNext is refused because the files already exist. The form then carries an
		// error and the next button is disabled.
		assertNotNull(step.getForm().getError());
		assertFalse(step.isNextButtonEnabled());
	}

	@Test
	public void nothingTickedIsRefused() throws Exception {
		WizardData wd = discover("secret", ValidatorStatusEnum.Success);
		SmisHostsStep step = new SmisHostsStep(new WizardPage(), wd.getWizardDef().getStepDefs().get(1), wd);
		step.onInit();
		// An empty value means nothing is ticked.
		wd.addFieldData("hosts", "");
		assertFalse(step.onNext());
		assertEquals("Please select one or more SMI-S arrays", step.getForm().getError());
		// The refused step writes no file.
		assertEquals(0, probeFolder.listFiles().length);
	}
}
