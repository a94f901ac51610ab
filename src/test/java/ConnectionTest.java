/*
 * Checks the connection test of a probe configuration. Each case writes a properties file through
 * ProbeFiles.write and asserts that SmisProbeVerifier and SmisArrayValidator give the same
 * verdict, and also the same reason text when one is expected. A single provider, started once for
 * the class on a port it picks itself, is shared by every test through the static url. The direct
 * SmisConnector.testConnection calls check that null connection data comes back as false instead
 * of throwing out of the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.data.WizardData;

import java.io.File;
import java.net.ServerSocket;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SmisProviderStandIn;

/** The connection test of a probe configuration, as the product runs it through both verifiers. */
public class ConnectionTest {

	private static SmisProviderStandIn provider;
	private static String url;

	@BeforeClass
	public static void startProvider() throws Exception {
		// Port 0 lets the provider pick a free port. url can only be built after start, from the
		// port the provider reports.
		provider = SmisProviderStandIn.start(0, "admin", "secret", "stubs/sample-model.txt");
		url = "http://localhost:" + provider.getPort();
	}

	@AfterClass
	public static void stopProvider() {
		// If start threw, provider is still null and calling stop would throw a
		// NullPointerException.
		if (provider != null) {
			provider.stop();
		}
	}

	@Test
	public void rightCredentialsPass() throws Exception {
		assertVerdict(true, "", config("right", url, "admin", "secret"));
	}

	@Test
	public void missingPasswordIsInsufficientData() throws Exception {
		// A null password makes ProbeFiles.write leave the Password key out of the file.
		assertVerdict(false, "Insufficient data", config("no-password", url, "admin", null));
	}

	@Test
	public void wrongPasswordOrNoProviderFails() throws Exception {
		// A null reason means only the verdict is checked, not the reason text.
		assertVerdict(false, null, config("wrong-password", url, "admin", "guess"));
		int freePort;
		// The socket is closed before the port is used, so nothing listens there and the
		// connection must fail.
		try (ServerSocket s = new ServerSocket(0)) {
			freePort = s.getLocalPort();
		}
		assertVerdict(false, null, config("no-provider", "http://localhost:" + freePort, "admin", "secret"));
	}

	@Test
	public void missingConnectionDataFailsWithoutEndingTheProgram() {
		assertFalse(SmisConnector.testConnection(null, "admin", "secret"));
		assertFalse(SmisConnector.testConnection(url, null, "secret"));
		assertFalse(SmisConnector.testConnection(url, "admin", null));
	}

	/** Both verifiers give the verdict; the reason is checked when expectedReason is not null. */
	private static void assertVerdict(boolean expected, String expectedReason, ProbeConfig conf) {
		StringBuilder reason = new StringBuilder();
		assertEquals("SmisProbeVerifier", expected, new SmisProbeVerifier().test(conf, reason, null));
		if (expectedReason != null) {
			assertEquals(expectedReason, reason.toString());
		}
		// A fresh builder keeps the validator's reason from being appended to the verifier's
		// reason.
		reason = new StringBuilder();
		SmisArrayValidator validator = new SmisArrayValidator(new WizardData(Locale.ENGLISH, null), null, 1);
		assertEquals("SmisArrayValidator", expected, validator.test(conf, reason, null));
		if (expectedReason != null) {
			assertEquals(expectedReason, reason.toString());
		}
	}

	private static ProbeConfig config(String name, String url, String user, String password) throws Exception {
		// Each case gets its own file under target/test-run/connection, so the cases do not
		// overwrite one another.
		return ProbeFiles.write(new File("target/test-run/connection", name + ".properties"), "Url", url,
				"Username", user, "Password", password);
	}
}
