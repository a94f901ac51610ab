import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardDef;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Start example: does the host product's part and no more. Runs the probe's wizard (discovery, selection of
 * every array found), the connection test of each saved probe, then each probe's configuration collector and
 * performance task on their own threads for the given time.
 * Usage: SmisProbeExample <provider url> <user> <password> <SMI-S server name> <seconds>
 */
public class SmisProbeExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("usage: SmisProbeExample <provider url> <user> <password> <SMI-S server name> <seconds>");
			return;
		}
		// 1. the wizard, as the admin UI runs it
		WizardStepDef connectStep = new WizardStepDef(Arrays.asList(new WizardFieldDef("Url"),
				new WizardFieldDef("Username"), new WizardFieldDef("Password"), new WizardFieldDef("SMIServer")));
		WizardStepDef hostsStep = new WizardStepDef(new ArrayList<WizardFieldDef>());
		WizardData wizardData = new WizardData(Locale.ENGLISH, new WizardDef(Arrays.asList(connectStep, hostsStep)));
		wizardData.addFieldData("Url", args[0]);
		wizardData.addFieldData("Username", args[1]);
		wizardData.addFieldData("Password", args[2]);
		wizardData.addFieldData("SMIServer", args[3]);

		new SmisValidatorAction(wizardData).process(Locale.ENGLISH);
		ProbeValidator validator = (ProbeValidator) wizardData.getValidator();
		validator.join();
		List<SmisArrayInfo> arrays = (List<SmisArrayInfo>) wizardData.getCustomData("hosts", Object.class);
		if (arrays == null) {
			System.out.println("Discovery " + validator.getStatus() + ": " + validator.getMessage());
			return;
		}
		List<String> serials = new ArrayList<String>();
		for (SmisArrayInfo array : arrays) {
			System.out.println("Array found: " + array.getSerialNumber() + " " + array.getObjectPath());
			serials.add(array.getSerialNumber());
		}

		SmisHostsStep step = new SmisHostsStep(null, hostsStep, wizardData);
		step.onInit();
		// the user ticks every listed array; the host hands the CheckList's value on as field "hosts"
		wizardData.addFieldData("hosts", String.join(",", serials));
		if (!step.onNext()) {
			System.out.println("Selection failed: " + step.getForm().getError());
			return;
		}
		List<ProbeConfig> probes = ProbeConfig.getAll();
		for (ProbeConfig probe : probes) {
			System.out.println("Probe file saved: " + probe.getFileName());
		}

		// 2. the connection test of each saved probe
		for (ProbeConfig probe : probes) {
			StringBuilder reason = new StringBuilder();
			boolean passed = new SmisProbeVerifier().test(probe, reason, null);
			System.out.println("Connection test " + probe.getFileName() + ": " + (passed ? "passed" : "failed " + reason));
		}

		// 3. the collectors of each probe, as the probe controller starts them
		List<SmisConfigCollector> collectors = new ArrayList<SmisConfigCollector>();
		List<Thread> collectorThreads = new ArrayList<Thread>();
		List<PerfCollectionTask> tasks = new ArrayList<PerfCollectionTask>();
		for (ProbeConfig probe : probes) {
			ExceptionUtil config = new ExceptionUtil(probe.getProps());
			SmisConfigCollector collector = new SmisConfigCollector(config, probe);
			ProbeInterface provider = collector.adapt(config, probe);
			PerfCollectionTask task = new PerfCollectionTask(config, probe, provider);
			Thread collectorThread = new Thread((Runnable) provider);
			collectorThread.start();
			task.start();
			collectors.add(collector);
			collectorThreads.add(collectorThread);
			tasks.add(task);
		}
		long end = System.currentTimeMillis() + Long.parseLong(args[4]) * 1000;
		for (Thread thread : collectorThreads) {
			thread.join(Math.max(1, end - System.currentTimeMillis()));
		}
		for (int i = 0; i < probes.size(); i++) {
			System.out.println("Configuration collector " + probes.get(i).getFileName() + ": " + probes.get(i).getStatus());
		}
		Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		for (int i = 0; i < probes.size(); i++) {
			collectors.get(i).requestStop();
			tasks.get(i).requestStop();
		}
		for (int i = 0; i < probes.size(); i++) {
			collectorThreads.get(i).join();
			tasks.get(i).join();
			System.out.println("Probe " + probes.get(i).getFileName() + " ends with status " + probes.get(i).getStatus());
		}
		System.out.println("Files written:");
		listFiles(new File("run"));
	}

	private static void listFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				listFiles(file);
			} else {
				System.out.println("  " + file.getPath());
			}
		}
	}
}
