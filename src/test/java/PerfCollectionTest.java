import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.cim.CIMObjectPath;

import org.junit.After;
import org.junit.Test;

import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import standin.SmisProviderStandIn;

/** The performance collection job (PerfCollectionTask) against the stand-in provider, both arrays at once. */
public class PerfCollectionTest {

	/** serial, system path, volume path, TotalIOs rate per second of the volume (sample-model.txt), samples per file. */
	static final String[][] ARRAYS = {
		// Symm-like bulk path; e_st_v1: "counter TotalIOs 800000 800"
		{ "000194900123", ConfigCollectionTest.SYMM_PATH,
			"root/emc:CIM_StorageVolume.DeviceID=\"0A1F\",SystemName=\"SYMMETRIX+000194900123\"", "800", "2" },
		// per-instance path; s_st_v2: "counter TotalIOs 1600000 1600"
		{ "SN-SAMPLE-0042", ConfigCollectionTest.SAMPLE_PATH,
			"root/sample:CIM_StorageVolume.DeviceID=\"00011\",SystemName=\"SAMPLE+SN-SAMPLE-0042\"", "1600", "3" } };

	private final File data = new File(AdminConfig.getInstance().getProperty("RootDrive"), "data");
	private final List<SmisConfigCollector> collectors = new ArrayList<>();
	private final List<PerfCollectionTask> tasks = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private SmisProviderStandIn provider;

	@After
	public void tearDown() throws InterruptedException {
		collectors.forEach(SmisConfigCollector::requestStop);
		tasks.forEach(PerfCollectionTask::requestStop);
		for (Thread t : threads)
			t.join(30000);
		ProbeController.getInstance().setRunAllowed(false);
		if (provider != null)
			provider.stop();
		provider = null;
	}

	@Test
	public void perfZipOfEachArrayHoldsTheVolumeRateOfTheModel() throws Exception {
		ProbeController.getInstance().setRunAllowed(true);
		// Both folders are wiped so old probe files are not collected and fileIn sees only this
		// run's output.
		StringUtil.deleteDirectory(new File(AdminConfig.getInstance().getProperty("RootDrive")));
		StringUtil.deleteDirectory(FileUtil.getProbeConfigFolder());
		provider = SmisProviderStandIn.start(0, "admin", "secret", "stubs/sample-model.txt");
		List<ProbeConfig> configs = new ArrayList<>();
		for (String[] array : ARRAYS) {
			// One-minute samples; a perf file rolls over after array[4] samples.
			configs.add(ProbeFiles.forArray(provider.getPort(), array[0], array[1], "SMISSamplingIntervalInMinutes", "1",
					"SMISRolloverIntervalInSamples", array[4]));
			collectors.add(new SmisConfigCollector(new ExceptionUtil(configs.get(configs.size() - 1).getProps()), configs.get(configs.size() - 1)));
			threads.add(new Thread(collectors.get(collectors.size() - 1)));
		}
		threads.forEach(Thread::start);
		// The perf tasks are built only once both configuration runs report isConfigCollected.
		ProbeFiles.await("the configuration runs", 60, () -> collectors.stream().allMatch(SmisConfigCollector::isConfigCollected));
		for (int i = 0; i < ARRAYS.length; i++) {
			ExceptionUtil config = new ExceptionUtil(configs.get(i).getProps());
			tasks.add(new PerfCollectionTask(config, configs.get(i), collectors.get(i).adapt(config, configs.get(i))));
		}
		tasks.forEach(Thread::start);
		// The tasks are threads too; adding them lets tearDown join them.
		threads.addAll(tasks);
		for (String[] array : ARRAYS)
			ProbeFiles.await("the perf upload of " + array[0], 300,
					() -> ProbeFiles.fileIn(data, "ListOfFiles", "_" + array[0] + "_SMIS_Perf.txt") != null);
		// Stops and joins every thread before the zips are read.
		tearDown();
		for (String[] array : ARRAYS) {
			File zip = ProbeFiles.fileIn(data, "Perf", "_TestSite_localhost_" + array[0] + "_SMIS.zip");
			assertNotNull(zip);
			try (ZipFile z = new ZipFile(zip)) { // counter file <time>/<time>/Volumes/TotalIORate.txt
				String counter = new String(z.getInputStream(z.stream().filter(e -> e.getName().endsWith("/Volumes/TotalIORate.txt"))
						.findFirst().get()).readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(counter, counter.startsWith("\n%meta\nprobe_id:TestSite_localhost_" + array[0] + "\n"));
				assertTrue(counter, counter.contains("\nnumber_of_samples:" + array[4] + "\n"));
				// line SmisVol#<hex hash of the volume path>,<rates>; the last non-empty slot is the latest rate
				Matcher m = Pattern.compile("\nSmisVol#" + Integer.toHexString(new CIMObjectPath(array[2]).hashCode())
						+ ",.*?([0-9.]+),*\n").matcher(counter);
				assertTrue(counter, m.find());
				// RateTracker divides by the whole seconds between the samples (about 60): within that rounding
				double rate = Double.parseDouble(array[3]);
				// For example 800 per second over 60 s is 48000 IOs; divided by 61 s that reads
				// 786.9, within 800 / 59 + 0.05, about 13.6.
				assertEquals(counter, rate, Double.parseDouble(m.group(1)), rate / 59 + 0.05);
			}
		}
	}

	/**
	 * A pass that fails each time (the probe's properties are not in the probe folder) reports an error, rather
	 * than collecting with the settings it could not read, and waits before it restarts.
	 */
	@Test
	public void failingPassWaitsBeforeItRestarts() throws Exception {
		BulkStatsCollector.updateMaxValue(1); // the provider's sample interval, as a configuration run records it
		// Outside the probe config folder, so the task can't read the probe's properties.
		File file = new File("target/test-run/unlisted/SMI-S_TestSite_UNLISTED.properties");
		ProbeFiles.write(file, "SerialNumber", "UNLISTED", "SiteName", "TestSite", "SMIServer", "localhost",
				"SMISSamplingIntervalInMinutes", "1");
		AtomicInteger failures = new AtomicInteger();
		ProbeConfig pc = ProbeFiles.counting(file, "PADUL_ERROR_IN_DATA_COLLECTION", failures);
		ExceptionUtil config = new ExceptionUtil(pc.getProps());
		SmisConfigCollector collector = new SmisConfigCollector(config, pc);
		// No configuration run happens in this test; the dump is marked completed directly.
		collector.setDumpCompleted(true);
		tasks.add(new PerfCollectionTask(config, pc, collector.adapt(config, pc)));
		threads.addAll(tasks);
		tasks.get(0).start();
		// One second: a restart without its wait would report the error more than once.
		Thread.sleep(1000);
		tearDown();
		assertFalse(tasks.get(0).isAlive());
		assertEquals(1, failures.get());
		assertEquals("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", pc.getStatus());
	}

	/** A pass whose zip can't be delivered (a file stands where the data folder goes) reports an error, not a perf file. */
	@Test
	public void undeliveredZipIsReportedAsAnError() throws Exception {
		ProbeController.getInstance().setRunAllowed(true);
		File rootDrive = new File("target/test-run/blocked");
		StringUtil.deleteDirectory(rootDrive);
		StringUtil.deleteDirectory(FileUtil.getProbeConfigFolder());
		rootDrive.mkdirs();
		// A plain file named data stands where the data folder goes, so the zip cannot be
		// delivered.
		new File(rootDrive, "data").createNewFile();
		provider = SmisProviderStandIn.start(0, "admin", "secret", "stubs/sample-model.txt");
		ProbeConfig written = ProbeFiles.forArray(provider.getPort(), ARRAYS[1][0], ARRAYS[1][1], "SMISSamplingIntervalInMinutes", "1",
				"SMISRolloverIntervalInSamples", "1", "RootDrive", rootDrive.getPath());
		AtomicInteger created = new AtomicInteger();
		// The counting config reads the probe file that forArray wrote into the probe folder.
		ProbeConfig pc = ProbeFiles.counting(new File(FileUtil.getProbeConfigFolder(), written.getFileName()),
				"PADUL_PERFORMANCE_FILE_HAS_BEEN_CREATED", created);
		ExceptionUtil config = new ExceptionUtil(pc.getProps());
		collectors.add(new SmisConfigCollector(config, pc));
		threads.add(new Thread(collectors.get(0)));
		threads.get(0).start();
		ProbeFiles.await("the configuration run", 60, collectors.get(0)::isConfigCollected);
		tasks.add(new PerfCollectionTask(config, pc, collectors.get(0).adapt(config, pc)));
		threads.addAll(tasks);
		tasks.get(0).start();
		ProbeFiles.await("the failed upload", 200, () -> "PADUL_ERROR_IN_DATA_COLLECTION".equals(pc.getStatus()));
		// The failed delivery must not also report a created performance file.
		assertEquals(0, created.get());
	}
}
