/*
 * Runs an SMI-S configuration probe. The run method reads the probe settings, builds the site and
 * server folders and creates one SmiProbeUtil. Each cycle it collects the storage system through
 * that object, writes a meta header and the snapshot file, then zips it and copies it into the raw
 * input folder, optionally encrypted, with a list file naming it. It also keeps a table of
 * BulkStatsCollector objects per computer system, guarded by one lock, which registerSystem fills
 * and refreshPerfStats, updateAllStats and dumpData walk. A stop request set by requestStop is
 * polled between the steps of a cycle and ends run with a stopped status.
 */
import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

public class SmisConfigCollector extends PerfProvider {

	public SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Stays null until run builds it, so getCollector returns null before the first run.
	 */
	SmiProbeUtil smiProbeUtil = null;

	public SmiProbeUtil getCollector() {
		return smiProbeUtil;
	}

	private String rootDrive = "";
	private String siteName = "";
	private String smiServer = "";
	private String url = "";
	private String configFolderName = "";
	private String configFolder = "";
	private String username;
	private String password;
	private String objectPath;
	private String serialNumber;
	/**
	 * Reset to zero at the start of each outer pass of run and set to the wall-clock time in
	 * milliseconds after the sampling wait.
	 */
	private long lastSampleTime = 0;
	private String version = "1.0";
	private BufferedWriter snapshotWriter = null;
	/**
	 * Empty until run builds the first cycle's name; SmiProbeUtil is created with the current
	 * value, and each cycle then passes the fresh name through setSnapshotFile.
	 */
	private String snapshotFile = "";
	private String logDir = ""; 
	/**
	 * appendLog and touchLogFile write to this path, so run must set it before either is called.
	 */
	public String logFile = "";
	/**
	 * Set by requestStop and polled by run and waitBeforeRetry, which end at their next check.
	 */
	private boolean stopRequested = false;
	/**
	 * The second within the minute that syncInitialTime waits for.
	 */
	private int secondsOffset = 7;
	private ExceptionUtil config = null;
	private boolean dumpCompleted;
	private ProbeConfig probeConfig = null;
	private WBEMClient wbemClient;
	/**
	 * Turned on by registerSystem when any manifest lists more than three CSVSequence or
	 * BulkFormat entries, and never turned off here; refreshPerfStats then uses bulk collection
	 * for every registered system.
	 */
	private boolean bulkMode = false;

	ArrayList<SmisEntity> entities = new ArrayList<SmisEntity>();

	private static SimpleDateFormat fileNameFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss");

	/**
	 * 14400 s is four hours; failed setup and errors retry after a quarter of it, 3600 s.
	 */
	private static int samplingIntervalSecs = 14400;

	/**
	 * Creates the collector table and its lock; probeConfig stays null with this constructor.
	 */
	public SmisConfigCollector(ExceptionUtil config) {
		this.config = config;
		this.setDumpCompleted(false);
		perfStatTable = new Hashtable<CIMObjectPath, BulkStatsCollector>();
		lock = new Object();
	}

	public ExceptionUtil getConfig() {
		return this.config;
	}

	/**
	 * Also keeps probeConfig, which run hands to reportStatus, scheduleRun and the run-allowed
	 * check.
	 */
	public SmisConfigCollector(final ExceptionUtil config,
			ProbeConfig probeConfig) {
		this.config = config;
		this.dumpCompleted = false;
		this.lock = new Object();
		perfStatTable = new Hashtable<CIMObjectPath, BulkStatsCollector>();
		this.probeConfig = probeConfig;
	}

	public void requestStop() {
		this.stopRequested = true;
	}

	public boolean isStopRequested() {
		return this.stopRequested;
	}

	public void setPaused(boolean b) {
		this.paused = b;
	}
	
	public boolean isPaused(){
		return this.paused;
	}

	/**
	 * Becomes true after the first complete dump in run and stays so unless setDumpCompleted
	 * resets it.
	 */
	@Override
	public boolean isDumpCompleted() {
		return dumpCompleted;
	}

	public void setDumpCompleted(boolean dumpCompleted) {
		this.dumpCompleted = dumpCompleted;
	}

	/**
	 * Opens the log in append mode and closes it at once, creating an empty file if none exists
	 * and leaving existing text unchanged; errors are only logged.
	 */
	public void touchLogFile() {
		try {
			BufferedWriter logWriter = new BufferedWriter(new FileWriter(
					logFile, true));
			if (logWriter != null) {
				logWriter.close();
				logWriter = null;
			}
		} catch (Exception e) {
			Logger.log(LogCategory.PROBE, LogLevel.INFO,
					"Exception " + e.toString() + " in printShutdownMessage");
			Logger.log(LogCategory.PROBE, LogLevel.ERROR,
					ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * Opens, writes, flushes and closes the log on each call, whatever keepFileOpen says; a
	 * failure to open propagates as IOException, while a failed write is only logged.
	 */
	private void appendLog(String s, boolean keepFileOpen) throws IOException {
		BufferedWriter logWriter = new BufferedWriter(new FileWriter(logFile,
				true));
		try {
			logWriter.write(s);
			logWriter.flush();
			logWriter.close();
		} catch (Exception e) {
			Logger.log(LogCategory.PROBE, LogLevel.ERROR,
					"Exception " + e.toString() + " in LogMessage");
			Logger.log(LogCategory.PROBE, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * Same append-and-close behaviour as appendLog, but for any file named by the caller.
	 */
	public static void appendToFile(String fileName, String s,
			boolean keepFileOpen) throws IOException {
		BufferedWriter logWriter = new BufferedWriter(new FileWriter(fileName,
				true));
		try {
			logWriter.write(s);
			logWriter.flush();
			logWriter.close();
		} catch (Exception e) {
			Logger.log(LogCategory.PROBE, LogLevel.ERROR,
					"Exception " + e.toString() + " in LogMessage");
			Logger.log(LogCategory.PROBE, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * Deletes children depth first, logging each child that failed and going on; the returned
	 * value is only the result of deleting f itself, which is false for a directory that still has
	 * children.
	 */
	private boolean deleteRecursively(File f) throws IOException {
		if (f.isDirectory()) {
			for (String child : f.list()) {
				boolean isRemovedSuccessfully = deleteRecursively(new File(f,
						child));
				if (!isRemovedSuccessfully) {
					appendLog("Couldn't delete " + f + "\n", true);
				}
			}
		}

		appendLog("deleting " + f + "\n", false);
		return f.delete();
	}

	/**
	 * Builds names like "Conf<time>_<site>_<server>_<serial>_SMIS.zip", with the middle part
	 * encoded when import.decrypt.raw.data.files is true (its default). Any exception is logged
	 * and swallowed so the calling cycle goes on.
	 */
	private void zipAndUpload(Calendar currentTime) throws IOException {
		try {
			String configFile = null;
			if (AppProperties.getBoolean("import.decrypt.raw.data.files", true))
				configFile = "Conf"
						+ ExceptionUtil.getTime(currentTime.getTimeZone()) + "_"
						+ PasswordDecryptor.encodeName(this.siteName + "_" + this.smiServer + "_"
						+ this.serialNumber) + "_SMIS.zip";
			else
				configFile = "Conf"
						+ ExceptionUtil.getTime(currentTime.getTimeZone()) + "_"
						+ this.siteName + "_" + this.smiServer
						+ "_" + this.serialNumber + "_SMIS.zip";
			Logger.log(LogCategory.PROBE, LogLevel.INFO, "zipping config file %s",
					snapshotFile);
			File cfFile = new File(snapshotFile);
			// The zip is first made inside the configuration folder and removed at the end of this
			// method once copied.
			File zippedFile = new File(configFolder + "/" + configFile);
			zippedFile = zipFile(cfFile, zippedFile);
			String rawInputDir = config.getPerfConfigVal("raw.input.folder",
					"/../../../data");
			File f = new File(rawInputDir);
			if (!f.exists()) {
				f.mkdirs();
			}

			StringUtil.copyFile(zippedFile.getAbsolutePath(), rawInputDir + "/"
					+ configFile);

			// With the flag on, the plain copy is replaced by an encrypted ".enc" file, and
			// configFile is renamed so the list file names the file that actually remains.
			if (AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
				PasswordDecryptor.encryptFile(rawInputDir + "/" + configFile,
						rawInputDir + "/" + configFile + ".enc");
				new File(rawInputDir + "/" + configFile).delete();
				configFile += ".enc";
			}
			String listFileName = null;
			// The list is written under a name starting with "_ListOfFiles" and renamed
			// afterwards, so it appears under its final "ListOfFiles" name only once fully
			// written.
			String tmpListFileName = rawInputDir
					+ "/_ListOfFiles"
					+ ExceptionUtil.getTime(currentTime.getTimeZone())
					+ "_"
					+ PasswordDecryptor.encodeName(siteName + "_" + smiServer) + ".txt";

			if (AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
				listFileName = rawInputDir
						+ "/ListOfFiles"
						+ ExceptionUtil.getTime(currentTime.getTimeZone())
						+ "_"
						+ PasswordDecryptor.encodeName(this.siteName + "_" + this.smiServer
						+ "_" + this.serialNumber) + "_SMIS_Conf.txt";
			} else {
				listFileName = rawInputDir
						+ "/ListOfFiles"
						+ ExceptionUtil.getTime(currentTime.getTimeZone())
						+ "_"
						+ siteName + "_" + smiServer + "_" + serialNumber + "_SMIS_Conf.txt";
			}
			Logger.log(LogCategory.PROBE, LogLevel.INFO, "writing " + configFile + "to "
					+ listFileName, new Object[0]);
			StringUtil.writeToFile(tmpListFileName, configFile, true);
			File tmpFile = new File(tmpListFileName);
			File listFile = new File(listFileName);
			tmpFile.renameTo(listFile);
			// Both the local zip and the snapshot are removed here, after the copy and the list
			// file exist.
			deleteRecursively(zippedFile);
			deleteRecursively(new File(snapshotFile));

		} catch (Exception e) {
			Logger.log(LogCategory.PROBE, LogLevel.ERROR,
					"Exception " + e.toString() + " in doZipAndUpload");
			Logger.log(LogCategory.PROBE, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * Writes a zip holding one entry named after the input file, copying in chunks of up to 1024
	 * bytes; a missing input or a directory gives IllegalArgumentException.
	 */
	private File zipFile(File inputFile, File outputFile) throws IOException {
		if (!inputFile.exists() || inputFile.isDirectory()) {
			throw new IllegalArgumentException();
		}
		if (!outputFile.exists()) {
			outputFile.createNewFile();

		}

		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				outputFile));

		out.putNextEntry(new ZipEntry(inputFile.getName()));
		FileInputStream in = new FileInputStream(inputFile);

		int bytesRead = 0;
		byte[] buffer = new byte[1024 + 1];
		while ((bytesRead = in.read(buffer, 0, 1024)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
		in.close();
		out.close();
		return outputFile;
	}

	/**
	 * Sleeps until the clock reaches second secondsOffset of a minute. With an offset of 7: at
	 * second 30, diff is 23 and the sleep is 37 s, reaching second 7 of the next minute; at second
	 * 3, diff is -4 and the sleep is 4 s; at second 7 there is no sleep.
	 */
	private void syncInitialTime() throws Exception {

		Date date = new Date();
		int currentSecond = Integer.parseInt(new SimpleDateFormat("ss")
				.format(date));
		int secondsToSleep = 0, diff = 0;
		appendLog("doInitialTimeSyncup : SecondsOffsetToInitiateGather is "
				+ secondsOffset + ", Current seconds is "
				+ currentSecond, true);
		appendLog("\n", true);

		diff = currentSecond - secondsOffset;

		if (diff > 0) {
			secondsToSleep = 60 - diff;
		} else if (diff < 0) {
			secondsToSleep = -diff;
		}
		appendLog("Perf : doInitialTimeSyncUp : sleeping for "
				+ secondsToSleep + " seconds to start the 1st sample \n", true);

		Thread.sleep(secondsToSleep * 1000);

	}

	/**
	 * Builds "site_server^entryId"; for site "S1", server "srv" and entry "42" the key is
	 * "S1_srv^42".
	 */
	private String buildKey(String entryId) {
		StringBuilder key = new StringBuilder();
		key.append(siteName + "_" + smiServer + "^" + entryId);
		return key.toString();
	}

	private String nullToEmpty(String str) {
		return str != null ? str : "";
	}

	/**
	 * Maps each computer-system path to its collector; the shown methods touch it only inside
	 * synchronized blocks on lock, except getPerfStatTable, which hands out the same table object.
	 */
	private Hashtable<CIMObjectPath, BulkStatsCollector> perfStatTable = null;
	private Object lock;

	/**
	 * Returns the existing collector for the system or builds one, all under the lock. On an
	 * exception it returns null and sets connectionFailed[0] to -1 when the message mentions a
	 * timed-out, refused or closed connection, so the caller passes a one-element array as an out
	 * value.
	 */
	public BulkStatsCollector registerSystem(CIMObjectPath computerSystem,
			int[] connectionFailed) {
		try {

			synchronized (this.lock) {
				Logger.log(LogCategory.PROBE, LogLevel.INFO, "Inside RegisterSystem",
						new Object[0]);
				BulkStatsCollector perfStats = perfStatTable
						.get(computerSystem);
				if (perfStats == null) {
					Logger.log(LogCategory.PROBE, LogLevel.INFO,
							"Creating wbemClient obj for computerSystem "
									+ computerSystem, new Object[0]);
					String protocol = "CIM-XML";
					WBEMClient client = null;
					// The configured url is the server address the new client connects to.
					CIMObjectPath path = new CIMObjectPath(this.url);
					UserPrincipal userPrincipal = new UserPrincipal(
							this.username);
					PasswordCredential passwordCredential = new PasswordCredential(
							this.password);
					Subject subject = new Subject();
					subject.getPrincipals().add(userPrincipal);
					subject.getPrivateCredentials().add(passwordCredential);
					client = WBEMClientFactory.getClient(protocol);
					client.initialize(path, subject, new Locale[] { Locale.ENGLISH });
					// Replaces the shared client field, so each newly registered system switches
					// later calls such as getWbemClient to the newest connection; each collector
					// gets the client passed at its construction.
					this.setWbemClient(client);

					Logger.log(LogCategory.PROBE, LogLevel.INFO,
							"Registering computerSystem " + computerSystem
									+ " with client " + this.wbemClient,
							new Object[0]);

					CloseableIterator<CIMObjectPath> statServicePaths = wbemClient
							.associatorNames(computerSystem,
									"CIM_HostedService",
									"CIM_BlockStatisticsService", null, null);
					CIMObjectPath statServicePath = null;
					try {
						// When several statistics services are associated, the loop keeps only the
						// last one.
						while (statServicePaths.hasNext()) {
							statServicePath = statServicePaths.next();
						}
					} finally {
						statServicePaths.close();
					}
					// A missing service is only logged; the collector is still built with a null
					// service path.
					if (statServicePath == null) {
						Logger.log(LogCategory.PROBE, LogLevel.ERROR,
								"Unable to get handle to CIM_BlockStatisticsService object",
								new Object[0]);
					}

					perfStats = new BulkStatsCollector(computerSystem,
							statServicePath, wbemClient);
					Logger.log(LogCategory.PROBE, LogLevel.INFO,
							"Adding computerSystem " + computerSystem
									+ " to PerfStatHashtable ", new Object[0]);
					// The collector is stored before the manifests are read, so the table holds it
					// even if manifest reading fails.
					perfStatTable.put(computerSystem, perfStats);

					CIMObjectPath manifestClassPath = new CIMObjectPath(
							"CIM_BlockStatisticsManifest",
							computerSystem.getNamespace());
					CloseableIterator<CIMInstance> manifests = wbemClient
							.enumerateInstances(manifestClassPath, true,
									false, false, null);
					InstanceReader reader = new InstanceReader();
					try {
						while (manifests.hasNext()) {
							CIMInstance manifest = manifests
									.next();
							UnsignedInteger16 elementType = reader.getUInt16Property(
									manifest, "ElementType");
							String[] csv = reader.getStringArrayProperty(manifest, "CSVSequence");
							String[] bulkFormat = reader.getStringArrayProperty(manifest, "BulkFormat");

							// CSVSequence wins over BulkFormat; a manifest with three or fewer
							// entries in both adds no names for its element type.
							if (csv != null && csv.length > 3) {
								perfStats.setResourceNames(elementType, csv);
								bulkMode = true;
							} else if (bulkFormat != null
									&& bulkFormat.length > 3) {
								perfStats.setResourceNames(elementType,
										bulkFormat);
								bulkMode = true;
							}

						}
					} finally {
						manifests.close();
					}

				}

				return perfStats;
			}

		} catch (Exception e) {
			Logger.log(LogCategory.PROBE, LogLevel.ERROR,
					"Exception " + e.toString() + " in RegisterSystem");
			Logger.log(LogCategory.PROBE, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));

			// "Connection timed out" is matched case-sensitively, while the refused and closed
			// texts are matched on the lower-cased message.
			if (e.toString().contains("Connection timed out")
					|| e.toString().toLowerCase().contains("connection refused")
					|| e.toString().toLowerCase().contains("connection closed")) {
				Logger.log(LogCategory.PROBE, LogLevel.ERROR,
						"Connection Exception, setting _confValid to -1", new Object[0]);
				connectionFailed[0] = -1;
			}
		}
		return null;
	}

	public WBEMClient getWbemClient() {
		return wbemClient;
	}

	public void setWbemClient(WBEMClient wbemClient) {
		this.wbemClient = wbemClient;
	}

	/**
	 * Calls logAndResetEntries on each registered collector under the lock; an empty table returns
	 * at once.
	 */
	public void updateAllStats() {
		synchronized (this.lock) {
			if (perfStatTable.isEmpty()) {
				return;
			}
			Enumeration<CIMObjectPath> e = perfStatTable.keys();
			while (e.hasMoreElements()) {
				CIMObjectPath key = e.nextElement();
				BulkStatsCollector value = perfStatTable.get(key);
				value.logAndResetEntries();
			}

		}

	}

	/**
	 * A failure in one system's collection is logged and the loop goes on with the others.
	 */
	public void refreshPerfStats() {
		Logger.log(LogCategory.PROBE, LogLevel.INFO, "Inside RefreshPerfStats",
				new Object[0]);
		synchronized (lock) {
			Logger.log(LogCategory.PROBE, LogLevel.INFO,
					"checking PerfStatHashtable", new Object[0]);
			if (perfStatTable.isEmpty()) {
				Logger.log(
						LogCategory.PROBE,
						LogLevel.INFO,
						"PerfStatHashtable is empty. Returning from RefreshPerfStats",
						new Object[0]);
				return;
			}

			Enumeration<CIMObjectPath> e = perfStatTable.keys();
			while (e.hasMoreElements()) {
				CIMObjectPath key = e.nextElement();
				BulkStatsCollector value = perfStatTable.get(key);
				try {
					if (bulkMode)
						value.collectDataBulk();
					else
						value.collectData();
				} catch (Exception e1) {
					Logger.log(LogCategory.PROBE, LogLevel.INFO,
							"Exception " + e1.toString() + " in RefreshPerfStats");
					Logger.log(LogCategory.PROBE, LogLevel.ERROR,
							ExceptionUtil.getStackTrace(e1));
				}

			}
		}
	}

	public Hashtable getPerfStatTable() {
		return perfStatTable;
	}

	/**
	 * Each collector writes into the shared writer map under the lock; afterwards every writer in
	 * the map is closed, so the map can't be reused for writing. An empty table returns early and
	 * leaves the writers open.
	 */
	public void dumpData(Hashtable<String, BufferedWriter> perfFileWriters)
			throws WBEMException {
		synchronized (lock) {
			if (perfStatTable.isEmpty()) {
				Logger.log(LogCategory.PROBE, LogLevel.INFO,
						"PerfStatHashtable is empty. Returning from Dumpdata ",
						new Object[0]);
				return;
			}

			Enumeration<CIMObjectPath> e = perfStatTable.keys();
			while (e.hasMoreElements()) {
				CIMObjectPath key = e.nextElement();
				BulkStatsCollector value = perfStatTable.get(key);
				value.dumpData(perfFileWriters);
			}

		}

		Logger.log(LogCategory.PROBE, LogLevel.INFO,
				"Dumping data from PerfStatHashtable to file.", new Object[0]);

		Enumeration<String> fileKeys = perfFileWriters.keys();
		while (fileKeys.hasMoreElements()) {
			String fileKey = fileKeys.nextElement();
			BufferedWriter writer = perfFileWriters.get(fileKey);
			try {
				writer.close();
			} catch (IOException e1) {
				Logger.log(LogCategory.PROBE, LogLevel.INFO,
						"Exception " + e1.toString() + " in Dumpdata");
				Logger.log(LogCategory.PROBE, LogLevel.ERROR,
						ExceptionUtil.getStackTrace(e1));
			}
		}
	}

	/**
	 * Appends a "%meta" block (probe id, type, site, server, version) and a "t:" line with the UTC
	 * time to the snapshot file; run calls it before dumpToSnapshotFile.
	 */
	private void writeProbeHeader() throws IOException {
		Logger.log(LogCategory.PROBE, LogLevel.INFO, "dumping probe config header",
				new Object[0]);
		BufferedWriter writer = new BufferedWriter(new FileWriter(snapshotFile,
				true));

		writer.append("\n%meta");
		writer.write("\nprobe_id:" + siteName + "_" + smiServer + "_" + serialNumber);
		writer.write("\nprobe_type:SMI-S");
		writer.write("\nprobe_site:" + siteName);
		writer.write("\nprobe_server:" + smiServer);
		writer.write("\nprobe_version:" + version);
		writer.write("\n%meta\n\n");
		writer.write("t:"
				+ ExceptionUtil.getTime(TimeZone.getTimeZone("UTC")) + "\n");
		writer.flush();
		writer.close();
	}

	/**
	 * The outer loop redoes the whole setup after an error or after a cycle overran; the inner
	 * loop runs one cycle per sampling interval until a stop, a license stop or an overrun.
	 */
	public void run() {

		while (true) {

			this.lastSampleTime = 0;

			try {
				reportStatus("PADUL_DATA_COLLECTION_IS_STARTED", Boolean.FALSE,
						probeConfig);
				this.rootDrive = config.getPerfConfigVal("RootDrive",
						"C:\\temp");

				this.siteName = config.getPerfConfigVal("SiteName", "");
				this.smiServer = config.getPerfConfigVal("SMIServer", "");
				// The normalized name is used in every folder and file name built below.
				this.smiServer = StringUtil.normalizeServerName(smiServer);

				this.configFolderName = config.getPerfConfigVal(
						"ConfigFolderName", "Configuration");
				this.username = config.getPerfConfigVal("Username", "");
				this.password = PasswordDecryptor
						.decryptPassword(config.getPerfConfigVal("Password", ""));
				this.url = config.getPerfConfigVal("Url", "");
				this.objectPath = config.getPerfConfigVal("ObjectPath", "");
				this.serialNumber = config.getPerfConfigVal("SerialNumber",
						"");
				
				// The serial number becomes part of folder and file names, so ':' and '/' turn
				// into '-'; "AB:12/3" becomes "AB-12-3".
				this.serialNumber = this.serialNumber.replace(':', '-');
				this.serialNumber = this.serialNumber.replace('/', '-');

				// For root "C:\temp", site "S1" and server "srv" this gives
				// "C:\temp/S1/srv_SMIS/Configuration".
				String configFolderDir = rootDrive + "/" + siteName + "/"
						+ smiServer + "_SMIS" + "/" + configFolderName;
				new File(configFolderDir).mkdirs();
				StringUtil.initFolder(new File(configFolderDir),
						this.serialNumber);
				
				this.configFolder = configFolderDir;

				SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");

				boolean firstTime = true;
				
				// 14400 * 1000 = 14,400,000 ms, well within int range before the widening to long.
				long samplingIntervalMsecs = samplingIntervalSecs * 1000;
				
				smiProbeUtil = new SmiProbeUtil(this.url, this.username, this.password, this.objectPath, snapshotFile,logFile,this);
				// If the utility did not initialize, the loop waits 3600 s and rebuilds
				// everything, unless a stop arrives meanwhile.
				if (smiProbeUtil == null || !smiProbeUtil.isInitialized()) {
					Logger.log(LogCategory.PROBE, LogLevel.ERROR,
							"Exception creating SMIProbeUtil object. Restarting conf run ",
							new Object[0]);
					waitBeforeRetry(samplingIntervalSecs / 4);
					if (this.isStopRequested()) {
						reportStatus(
								"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
								Boolean.FALSE, probeConfig);
						return;
					}
					continue;
				}
				
				smiProbeUtil.readXml(objectPath,this);
				
				do {
					// Checked once per cycle; when running is no longer allowed the probe stops
					// itself and reports the license status.
					if (!ProbeController.getInstance().isRunAllowed(probeConfig)) {
						requestStop();
						Logger.log(
								LogCategory.PROBE,
								LogLevel.WARNING,
								"PRBLI_[%S]_[%S]_PERFCOUNTERS_CONFIGURED_RUN_TIME_OVER._STOPPING_NOW.",
								this.siteName, this.smiServer);
						reportStatus(
								"PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION",
								Boolean.FALSE, probeConfig);
						return;
					}
					
					Calendar currentDateTime = Calendar
							.getInstance(TimeZone.getTimeZone("GMT"));
					// Logs go into a per-day folder under the configuration folder, with the date
					// taken in GMT.
					this.logDir = rootDrive + "/" + siteName + "/"
							+ smiServer + "_SMIS" + "/" + configFolderName
							+ "/" + "logs" + "/"
							+ ExceptionUtil.getYMD(currentDateTime.getTimeZone());
					new File(this.logDir).mkdirs();
					
					// The log name uses the default time zone for its HHmmss part, while the
					// folder above uses the GMT date.
					this.logFile = this.logDir
							+ "/"
							+ "ConfLog"
							+ sdf.format(Calendar.getInstance()
									.getTime()) + ".txt";
					this.snapshotFile = configFolderDir + "/" + siteName
							+ "_" + smiServer + "_" + this.serialNumber + "_"
							+ "snapshot" + "_"
							+ ExceptionUtil.getTime(currentDateTime.getTimeZone()) + "_"
							+ version + ".txt";
					
					// The snapshot name carries the cycle's time, so the utility is told the new
					// name each cycle.
					smiProbeUtil.setSnapshotFile(snapshotFile);
					long startTime = System.currentTimeMillis();
					// The target start of the next cycle, measured from before the sampling wait.
					long nextStartTime = startTime + samplingIntervalMsecs;

					waitSamplingInterval(samplingIntervalSecs);

					if (firstTime) {
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"Conf Starting run with samplingIntervalInSecs as "
										+ samplingIntervalSecs,
								new Object[0]);
						firstTime = false;
					}

					Logger.log(
							LogCategory.PROBE,
							LogLevel.INFO,
							"Conf main loop at "
									+ ExceptionUtil.getTime(currentDateTime
											.getTimeZone()) + "\n", new Object[] { true });
					this.lastSampleTime = System.currentTimeMillis();
					
					Logger.log(LogCategory.PROBE, LogLevel.INFO,
							"config dump started", new Object[0]);
					
					if (this.isStopRequested()) {
						this.touchLogFile();
						reportStatus(
								"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
								Boolean.FALSE, probeConfig);
						return;
					}

					if (this.isStopRequested()) {
						this.touchLogFile();
						reportStatus(
								"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
								Boolean.FALSE, probeConfig);
						return;
					}

					reportStatus(
							"PADUL_DATA_COLLECTION_IS_IN_PROGRESS",
							Boolean.FALSE, probeConfig);
					
					// One-element array the collection can set to -1 on a connection error.
					int[] connectionFailed = { 0 };
					
					smiProbeUtil.collectStorageSystem(this.objectPath, this, probeConfig, connectionFailed);
					
					if (connectionFailed[0] == -1){
						// -1 means the collection hit a connection error
						// Log the message and reschedule the run again in some time						
			            Logger.log(LogCategory.PROBE,LogLevel.INFO,"In Configuration. Error in data collection." +
								"Skipping this conf and will retry after "+samplingIntervalSecs/4+" secs", new Object[0]);
						// Without a snapshot written, the run is rescheduled after a quarter
						// interval and the cycle goes on to the wait below.
						scheduleRun(new Date(), samplingIntervalSecs/4, probeConfig);
					} 
					else{						
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"Traversal completed. Now dumping the configuration data collected.", new Object[0]);
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"Dumping meta data for snapshot file: "+snapshotFile, new Object[0]);
						// The header has to be written before the dump so it sits ahead of the
						// dumped data.
						writeProbeHeader();					
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"After dumping meta data for snapshot file: "+snapshotFile, new Object[0]);
						
						smiProbeUtil.dumpToSnapshotFile();
						reportStatus("PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", 
									Boolean.FALSE, this.probeConfig);
						
						if (this.isStopRequested()) {
							this.touchLogFile();
							reportStatus(
									"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
									Boolean.FALSE, probeConfig);
							return;
						}
						
						this.setDumpCompleted(true);
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"config dump completed", new Object[0]);
						
						// The normal schedule is set before the zip so a slow or failing upload
						// does not delay it.
						scheduleRun(new Date(), this.probeConfig);
						
						if (this.isStopRequested()) {
							this.touchLogFile();
							reportStatus(
									"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
									Boolean.FALSE, probeConfig);
							return;
						}
						
						zipAndUpload(currentDateTime);
						
						if (this.isStopRequested()) {
							this.touchLogFile();
							reportStatus(
									"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
									Boolean.FALSE, probeConfig);
							return;
						}

						// Breaks out when the cycle ended at least one full interval after
						// nextStartTime: started at hour 0 with next start at hour 4, finishing at
						// hour 8 or later restarts the outer loop and reloads settings.
						if (System.currentTimeMillis() - nextStartTime >= samplingIntervalMsecs) {
							Logger.log(
									LogCategory.PROBE,
									LogLevel.INFO,
									"re-starting conf collection as it took more time than sampling interval\n",
									new Object[] { false });
							break;
						}
						
						// Finishing between hour 4 and hour 8 starts the next cycle at once,
						// skipping the reschedule and the wait below.
						if (System.currentTimeMillis() >= nextStartTime) {
							Logger.log(
									LogCategory.PROBE,
									LogLevel.INFO,
									"Skipping sleep due to excessive processing time ...\n",
									new Object[] { false });
							continue;
						}
						
						Logger.log(LogCategory.PROBE, LogLevel.INFO,
								"Sleeping for " + samplingIntervalMsecs+ " millisecs ...\n",
								new Object[]{true});
						
						scheduleRun(new Date(), samplingIntervalSecs,this.probeConfig);
						// Removes the snapshot when zipAndUpload failed before its own delete;
						// otherwise the file is gone and only the attempt is logged.
						deleteRecursively(new File(snapshotFile));
						}

					if (this.isStopRequested()) {
						this.touchLogFile();
						reportStatus(
								"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
								Boolean.FALSE, probeConfig);
						return;
					}
					
					// Polls every 200 ms so a stop request ends the wait within about that time.
					while (System.currentTimeMillis() < nextStartTime) {
						if (this.isStopRequested()) {
							this.touchLogFile();
							reportStatus(
									"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
									Boolean.FALSE, probeConfig);
							return;
						}
						Thread.sleep(200);
					}

					if (this.isStopRequested()) {
						this.touchLogFile();
						reportStatus(
								"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
								Boolean.FALSE, probeConfig);
						return;
					}
					

				} while (true);

			} catch (Exception e) {
				// Any exception in setup or a cycle is reported as an error, then the loop waits
				// 3600 s and rebuilds the setup unless stopped.
				reportStatus("PADUL_ERROR_IN_DATA_COLLECTION",
						Boolean.TRUE, probeConfig);
				Logger.log(LogCategory.PROBE, LogLevel.INFO,
						"Exception " + e.toString() + " in run");
				Logger.log(LogCategory.PROBE, LogLevel.ERROR,
						ExceptionUtil.getStackTrace(e));
				waitBeforeRetry(samplingIntervalSecs / 4);
			}

			if (this.isStopRequested()) {
				this.touchLogFile();
				reportStatus(
						"PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED",
						Boolean.FALSE, probeConfig);
				return;
			}
		}
	}



	/** Waits secs seconds before a run is retried, in 200 ms steps; returns at once when a stop is requested. */
	private void waitBeforeRetry(int secs) {
		// The long multiplication keeps large waits from overflowing int; 3600 s gives 3,600,000
		// ms.
		long retryTime = System.currentTimeMillis() + secs * 1000L;
		while (!this.isStopRequested() && System.currentTimeMillis() < retryTime) {
			ExceptionUtil.MeghaSleep(200);
		}
	}

	public String getUrl() {

		return url;
	}



	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Ignores both arguments and returns this object, so the given settings are not applied.
	 */
	public ProbeInterface adapt(ExceptionUtil conf, ProbeConfig probeConfig) {
		return this;
	}

}
