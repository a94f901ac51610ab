import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import standin.SmisProviderStandIn;

/** The configuration collection job (SmisConfigCollector.run) against the stand-in provider. */
public class ConfigCollectionTest {

	/**
	 * The snapshot test passes each path with the serial found in its Name and expects the path
	 * back as the cimObjectPath attribute.
	 */
	static final String SYMM_PATH = "root/emc:Symm_StorageSystem.CreationClassName=\"Symm_StorageSystem\",Name=\"SYMMETRIX+000194900123\"";
	static final String SAMPLE_PATH = "root/sample:SAMPLE_StorageSystem.CreationClassName=\"SAMPLE_StorageSystem\",Name=\"SAMPLE+SN-SAMPLE-0042\"";

	/**
	 * setUp deletes only the contents of these folders, so a raw file or Configuration folder left
	 * by an earlier test can't satisfy a lookup.
	 */
	private final File rawInput = new File(AdminConfig.getInstance().getProperty("raw.input.folder"));
	private final File rootDrive = new File(AdminConfig.getInstance().getProperty("RootDrive"));
	private SmisProviderStandIn provider;
	private File probeFile;

	@Before
	public void setUp() throws Exception {
		StringUtil.deleteDirectory(rawInput);
		StringUtil.deleteDirectory(rootDrive);
		provider = SmisProviderStandIn.start(0, "admin", "secret", "stubs/sample-model.txt");
	}

	@After
	public void tearDown() {
		// The licence test never sets run permission to true and expects the licence refusal
		// status.
		ProbeController.getInstance().setRunAllowed(false);
		if (provider != null)
			provider.stop();
		if (probeFile != null)
			probeFile.delete();
	}

	/**
	 * Only the last file is recorded for deletion, so when collect runs twice in one test,
	 * tearDown deletes only the second probe file.
	 */
	private ProbeConfig writeProbeFile(String serial, String objectPath) throws Exception {
		ProbeConfig pc = ProbeFiles.forArray(provider.getPort(), serial, objectPath);
		probeFile = new File(FileUtil.getProbeConfigFolder(), pc.getFileName());
		return pc;
	}

	private File rawFile(String start, String end) {
		return ProbeFiles.fileIn(rawInput, start, end);
	}

	/** Runs one configuration collection of the array and returns the snapshot from the uploaded zip. */
	private String collect(String serial, String objectPath) throws Exception {
		ProbeConfig pc = writeProbeFile(serial, objectPath);
		SmisConfigCollector collector = new SmisConfigCollector(new ExceptionUtil(pc.getProps()), pc);
		Thread run = new Thread(collector);
		run.start();
		try {
			// requestStop sits in finally so the collector thread is told to stop even when the
			// wait fails, and the join is bounded to 10 seconds.
			ProbeFiles.await("the conf upload", 30, () -> rawFile("ListOfFiles", "_TestSite_localhost_" + serial + "_SMIS_Conf.txt") != null);
		} finally {
			collector.requestStop();
			run.join(10000);
		}
		assertFalse(run.isAlive());
		// A run ended by requestStop leaves this status, not a failure status.
		assertEquals("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", pc.getStatus());
		File zip = rawFile("Conf", "_TestSite_localhost_" + serial + "_SMIS.zip");
		assertNotNull(zip);
		try (ZipFile z = new ZipFile(zip)) {
			// Only the first zip entry is read, so the snapshot must be that entry.
			return new String(z.getInputStream(z.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void snapshotHoldsTheRecordsOfEachArray() throws Exception {
		ProbeController.getInstance().setRunAllowed(true);
		String symm = collect("000194900123", SYMM_PATH);
		String sample = collect("SN-SAMPLE-0042", SAMPLE_PATH);
		for (String s : new String[] { symm, sample }) {
			assertTrue(s, s.startsWith("\n%meta\nprobe_id:TestSite_localhost_"));
			// (?s) lets .* cross newlines; the time must be eight digits, an underscore and six
			// digits, the getTime pattern.
			assertTrue(s, s.matches("(?s).*%meta\n\nt:\\d{8}_\\d{6}\n.*"));
			for (String entity : new String[] { "SmisSs", "SmisSc", "SmisFc", "SmisDd", "SmisSp", "SmisSe", "SmisVol" })
				assertTrue(entity, s.contains("\nR:" + entity + "#"));
			assertTrue(s, s.contains("\nr:SmisSe#"));
		}
		assertTrue(symm, symm.contains("\na:cimObjectPath=" + SYMM_PATH + "\n"));
		assertTrue(symm, symm.contains("\na:serialNumber=000194900123\n"));
		assertTrue(symm, symm.contains("\nO:SmisVol#000194900123-0A1F\n"));
		assertTrue(symm, symm.contains("\na:name=000194900123-0A1F\n"));
		assertTrue(symm, symm.contains("\na:name=000194900123-0A20\n"));
		assertTrue(symm, symm.contains("\na:name=000194900123-FC_R5\n"));
		assertTrue(symm, symm.contains("\na:raidLevel=RAID5\n"));
		assertTrue(sample, sample.contains("\na:name=SN-SAMPLE-0042-10\n"));
		assertTrue(sample, sample.contains("\na:name=SN-SAMPLE-0042-11\n"));
		assertTrue(sample, sample.contains("\na:raidLevel=RAID6\n"));
	}

	@Test
	public void licenceRefusalStopsTheRunBeforeAnyOutput() throws Exception {
		ProbeConfig pc = writeProbeFile("000194900123", SYMM_PATH);
		SmisConfigCollector collector = new SmisConfigCollector(new ExceptionUtil(pc.getProps()), pc);
		Thread run = new Thread(collector);
		run.start();
		// Without run permission the thread is expected to end by itself within 20 seconds;
		// requestStop afterwards is only cleanup.
		run.join(20000);
		collector.requestStop();
		assertFalse(run.isAlive());
		assertEquals("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", pc.getStatus());
		// Empty start and end match any raw file name, so null means nothing at all was uploaded.
		assertNull(rawFile("", ""));
		assertEquals(0, new File(rootDrive, "TestSite/localhost_SMIS/Configuration").list().length);
	}

	@Test
	public void lostConnectionSkipsTheDump() throws Exception {
		ProbeController.getInstance().setRunAllowed(true);
		ProbeConfig pc = writeProbeFile("000194900123", SYMM_PATH);
		SmisConfigCollector collector = new SmisConfigCollector(new ExceptionUtil(pc.getProps()), pc);
		// Paused, the collector waits before collecting, so the provider can be stopped after the
		// logs folder exists and the connection is lost in the middle of a run.
		collector.setPaused(true);
		Thread run = new Thread(collector);
		run.start();
		try {
			ProbeFiles.await("the logs folder", 30, () -> new File(rootDrive, "TestSite/localhost_SMIS/Configuration/logs").isDirectory());
			provider.stop();
			provider = null;
			collector.setPaused(false);
			ProbeFiles.await("the collection", 30, () -> "PADUL_DATA_COLLECTION_IS_IN_PROGRESS".equals(pc.getStatus()));
			// Two seconds on, the run is still alive, still in progress and has uploaded nothing,
			// so the lost connection skipped the dump without ending the run.
			Thread.sleep(2000);
			assertEquals("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", pc.getStatus());
			assertTrue(run.isAlive());
			assertNull(rawFile("", ""));
		} finally {
			collector.requestStop();
			run.join(10000);
		}
		assertFalse(run.isAlive());
		assertEquals("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", pc.getStatus());
	}

	/** A start that fails (no provider; a password not stored encrypted) waits before it retries, until stopped. */
	@Test
	public void failingStartWaitsBeforeRetrying() throws Exception {
		ProbeController.getInstance().setRunAllowed(true);
		File noProvider = new File(FileUtil.getProbeConfigFolder(), writeProbeFile("000194900123", SYMM_PATH).getFileName());
		provider.stop();
		provider = null;
		// Placed two levels above the probe file with a clear-text Password, this second probe
		// fails to start for another reason than the missing provider.
		File clearPassword = new File(noProvider.getParentFile().getParentFile(), "clear-password.properties");
		Files.writeString(clearPassword.toPath(), "Username=admin\nPassword=secret\nSerialNumber=CLEAR\n");
		for (File file : new File[] { noProvider, clearPassword }) {
			AtomicInteger starts = new AtomicInteger();
			ProbeConfig pc = ProbeFiles.counting(file, "PADUL_DATA_COLLECTION_IS_STARTED", starts);
			SmisConfigCollector collector = new SmisConfigCollector(new ExceptionUtil(pc.getProps()), pc);
			Thread run = new Thread(collector);
			run.start();
			Thread.sleep(1000);
			collector.requestStop();
			run.join(5000);
			assertFalse(file.getName(), run.isAlive());
			// A single start within the second before requestStop shows that the collector waits
			// longer than that before it retries.
			assertEquals(file.getName(), 1, starts.get());
			assertEquals("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", pc.getStatus());
		}
	}
}
