/*
 * Runs a periodic performance collection loop for one SMI-S probe. It waits until the provider
 * reports that its configuration is collected, loads the probe settings, then asks the collector
 * to refresh its statistics on each sampling boundary. Every numberOfSamples refreshes, it opens
 * one appending writer per entity counter under a folder stamped with the UTC bucket time. The
 * collector dumps into those writers, and the folder is zipped into the data directory, optionally
 * encrypted, and named in a list file. If one sample overruns the interval, the interval is
 * widened to a divisor of 60 and saved to the probe config file, and the whole pass restarts; a
 * stop flag polled between steps and inside the waits ends the run.
 */
import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

import javax.wbem.client.WBEMClient;

/**
 * Status, last-file time and collection window are reported through the ProbeBase calls
 * updateStatus, setLastFileCreatedTime and setCollectionWindow, always for the probeConfig given
 * to the constructor.
 */
public class PerfCollectionTask extends ProbeBase
{

    /**
     * Number of refreshes gathered into one output bucket before it is dumped and zipped. It is
     * read from SMISRolloverIntervalInSamples with a default of 4, and run lowers it to 60 divided
     * by the interval when that is smaller.
     */
    private int numberOfSamples;
    /**
     * Supplies every perf setting through getPerfConfigVal in processConfigParams.
     */
    private ExceptionUtil configSource;
    private ProbeConfig probeConfig = null;
    /**
     * Set only when the three-argument constructor receives a PerfProvider. run casts it to
     * SmisConfigCollector for its entities and for the refresh, dump and reset calls.
     */
    private PerfProvider perfProvider;
    // config params
    private String rootDrive = "";
    /**
     * siteName, smiServer and serialNumber together form the probe id in each meta header and in
     * the zip and list file names.
     */
    private String siteName = "";
    /**
     * Passed through StringUtil.normalizeHost after being read.
     */
    private String smiServer = "";

    private String probeName = "";
    private String smisBasePath = "";
    /**
     * Root under which each bucket folder is created, named by the bucket's UTC time.
     */
    private String perfBasePath = "";
    private String perfFolderName = "";
    private String tempPath = "";
    /**
     * Checked in populateFileTable: unless it contains "Symm", the SPAResponseTime and
     * SPBResponseTime counters get no file.
     */
    private String objectPath = "";
    /**
     * Has ':' and '/' replaced by '-' so it can be a path segment and part of a file name; it also
     * selects the probe config whose file name contains it.
     */
    private String serialNumber = "";
    private WBEMClient wbemClient;
    /**
     * Path of the matched probe config file, rewritten by run when the sampling interval is
     * widened.
     */
    private String probeConfigPath = "";
    /**
     * The string "true" marks an interval saved by an earlier widening, which processConfigParams
     * then uses instead of the configured one.
     */
    private String samplingIntervalSet = "";
    private Properties probeProps;

    // service parameters
    private long samplingIntervalMinutes;
    /**
     * Comma-split SMIS-counters value; an empty setting yields a one-element array holding an
     * empty string.
     */
    private String[] smisCounters;
    private String probeConfigFolder;

    private String tempFolder;
    private int minRetries = 1;
    private int maxRetries = 3;
    private long lastRunTime = 0;
    /**
     * Parsed from WriteEncryptedOutput, while zipPerfFolder decides on encryption from the
     * import.decrypt.raw.data.files application property.
     */
    private boolean writeEncryptedOutput = false;
    /**
     * Written as probe_version in every meta header.
     */
    private String version = "1.0";

    private String ProbeType = "";
    private String ProbeTypeDesc = "";

    /**
     * Leaves probeConfig and perfProvider null and startSecond at 0.
     */
    public PerfCollectionTask(ExceptionUtil config) {
        configSource = config;
    }


    /**
     * Keeps the provider only if it is a PerfProvider; for any other class it logs the class and
     * perfProvider stays null.
     */
    public PerfCollectionTask(ExceptionUtil configSource, ProbeConfig probeConfig, ProbeInterface providerObj) {
        this.configSource = configSource;
        this.probeConfig = probeConfig;

        if(providerObj instanceof PerfProvider)
            this.perfProvider = (PerfProvider) providerObj;
        else
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Invalid argument passed : " + providerObj.getClass(), new Object[0]);
       
         // Picks a second from 0 to 54 at which every sampling boundary fires, so tasks built at
         // different moments tend to collect at different seconds of the minute.
         startSecond = new Random(System.currentTimeMillis()).nextInt(55);
    }
    /**
     * Set by requestStop and polled by run, waitUntil and waitForSamplingBoundary; nothing in this
     * class clears it again.
     */
    private boolean stopRequested = false;
    /**
     * Only stored and returned by setActive and isActive.
     */
    private boolean activeFlag = false;

    public void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
  

  

    /**
     * Archives one bucket folder into rootDrive, optionally encrypts it, moves the result into
     * rootDrive/data, deletes the bucket folder and writes a list file naming the archive. After
     * the existence check, any exception is logged and rethrown as an IOException, which run's
     * outer catch turns into an error status and a restart.
     */
    private void zipPerfFolder(String folderToZip, Calendar calendarForZip) throws IOException{
        // name of the zip file
        String zipFileName = "";
        // When the property is true (its default), the site, server and serial part of the name is
        // replaced by PasswordDecryptor.hashName of it; otherwise it appears in plain text.
        if (AppProperties.getBoolean("import.decrypt.raw.data.files", true))
        {
         zipFileName = "Perf" + ExceptionUtil.getTime(calendarForZip.getTimeZone()) + "_" + PasswordDecryptor.hashName(siteName + "_" + smiServer + "_" + serialNumber) + "_SMIS.zip";
        }
        else
        {
        zipFileName = "Perf" + ExceptionUtil.getTime(calendarForZip.getTimeZone()) + "_" + siteName + "_" + smiServer + "_" + serialNumber + "_SMIS.zip";
        }
        try {
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Zipping folder " + folderToZip + " to file " + zipFileName, new Object[0]);
          // A missing folder is only logged: nothing is zipped, copied or listed.
          if (!new File(folderToZip).exists()) {
                logMessage(LogLevel.DEBUG, true, "Directory to be zipped not found");
                return;
            }

            // The archive is first built directly under rootDrive and only afterwards copied into
            // the data directory.
            ExceptionUtil.zipDirectory(rootDrive + "/" + zipFileName, folderToZip, true);

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Zip Done", new Object[0]);


                        // Do the house keeping
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Housekeeping after zip", new Object[0]);

                // Directory that collects finished archives and list files; mkdirs creates it on
                // first use.
                String dirPath = rootDrive + "/" + "data";
                // create dir
                (new File(dirPath)).mkdirs();


                
                // now encrypt the zip file if encryption is turned on
                if (AppProperties.getBoolean("import.decrypt.raw.data.files", true))
                {
                    // encrypt the zipped file
                    String encryptedFilePath = rootDrive + "/" + zipFileName + ".enc";
                    // After encryption the plain zip is deleted and the name gains .enc, so the
                    // copy and delete below act on the encrypted file.
                    PasswordDecryptor.encryptFile(rootDrive + "/" + zipFileName, encryptedFilePath);
                    new File(rootDrive + "/" + zipFileName).delete();
                    zipFileName = zipFileName + ".enc";

                }
                // copy to the data directory
                StringUtil.copyFile(rootDrive + "/" + zipFileName, dirPath + "/" + zipFileName);

                //delete the zip file
                new File(rootDrive + "/" + zipFileName).delete();
                //delete the temporary folder after zip
                StringUtil.deleteDirectory(new File(folderToZip));

                new File(folderToZip).delete();

                // list of file
                String tmpListFileName = dirPath + "/" + "_ListOfFiles" + ExceptionUtil.getTime(calendarForZip.getTimeZone()) + "_" + PasswordDecryptor.hashName(siteName + "_" + smiServer + "_" + serialNumber) + ".txt";
                // The list is written under the underscore-prefixed tmpListFileName and renamed
                // afterwards, so the final name appears only once its content is in place.
                String listFileName = "";
                if (AppProperties.getBoolean("import.decrypt.raw.data.files", true))
                    listFileName = dirPath + "/" +  "ListOfFiles" + ExceptionUtil.getTime(calendarForZip.getTimeZone()) + "_" + PasswordDecryptor.hashName(siteName + "_" + smiServer + "_" + serialNumber) +   "_SMIS_Perf.txt";
                else
                    listFileName = dirPath + "/" +  "ListOfFiles" + ExceptionUtil.getTime(calendarForZip.getTimeZone()) + "_" + siteName + "_" + smiServer + "_" + serialNumber + "_SMIS_Perf.txt";
                // Records the archive's bare file name, ending in .enc when encrypted, not its
                // full path.
                StringUtil.appendToFile(tmpListFileName, zipFileName, true);

                new File(tmpListFileName).renameTo(new File(listFileName));

                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Housekeeping done", new Object[0]);
        } catch (Exception ex) {
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + ex.toString() + " in ZipUtil", new Object[0]);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[0]);
            // Wraps the cause so run's catch logs it, sets the error status and retries after 20
            // seconds.
            throw new IOException(ex);
        }

    }

    /**
     * Switched to UTC in processConfigParams.
     */
    public SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Writes a %meta block giving the probe id, type, site, server, version, interval in seconds
     * and samples per file. For example, a 5-minute interval with 4 samples writes
     * collection_interval:300 and number_of_samples:4. numberOfSamples is written as it stands
     * after run's cap.
     */
    private void writeMetaHeader(BufferedWriter writer) throws IOException {
        Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Inside dumpProbePerfMetaData. dumping probe perf metadata", new Object[0]);

         Logger.log(LogCategory.PERF, LogLevel.DEBUG, "dumping probe config header", new Object[0]);

                    writer.append("\n" + "%meta");
                    writer.write("\n"  + "probe_id:" + siteName + "_" + smiServer + "_" + serialNumber);
                    writer.write("\n" + "probe_type:SMI-S");
                    writer.write("\n"  + "probe_site:" + siteName);
                    writer.write("\n" + "probe_server:" + smiServer);
                    writer.write("\n"  + "probe_version:" + version);
                    writer.write("\n"  + "collection_interval:" + samplingIntervalMinutes*60);
        writer.write("\n"  + "number_of_samples:" + numberOfSamples);
                    writer.write("\n"  + "%meta" + "\n\n");
                    // Flushed so the header reaches the file before the collector writes any data.
                    writer.flush();

    }
    /**
     * Loads the perf settings into fields, finds the probe config whose file name contains the
     * serial number, applies its saved interval when SamplingIntervalSet is true, and creates the
     * bucket root. Any exception is logged and reported as a false return, which run turns into an
     * IllegalStateException.
     */
    public boolean processConfigParams()
    {

        boolean allSuccess = true;
        try
        {
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Processing perf parameters", new Object[0]);
            rootDrive = configSource.getPerfConfigVal("RootDrive", "C:\\temp");
            siteName = configSource.getPerfConfigVal("SiteName", "");
            smiServer = configSource.getPerfConfigVal("SMIServer", "");
            smiServer = StringUtil.normalizeHost(smiServer);
            objectPath = configSource.getPerfConfigVal("ObjectPath", "");
            serialNumber = configSource.getPerfConfigVal("SerialNumber", "");
            serialNumber = serialNumber.replace(':', '-').replace('/', '-');
            smisCounters = configSource.getPerfConfigVal("SMIS-counters", "").split(",");
            perfFolderName = configSource.getPerfConfigVal("PerfFolderName", "Performance");
            writeEncryptedOutput = Boolean.parseBoolean(configSource.getPerfConfigVal("WriteEncryptedOutput", "false"));
            // A missing setting yields -1, which run replaces with the provider interval or,
            // failing that, with 5.
            samplingIntervalMinutes = Integer.parseInt(configSource.getPerfConfigVal("SMISSamplingIntervalInMinutes", "-1"));
            numberOfSamples = Integer.parseInt(configSource.getPerfConfigVal("SMISRolloverIntervalInSamples", "4"));

            // The first config whose file name contains the serial wins; if none matches,
            // probeProps keeps whatever value it had before.
            for(ProbeConfig pc : (List<ProbeConfig>) (List) ProbeConfig.getAll()){
                if(pc.getFileName().contains(serialNumber)){
                    probeConfigPath = configSource.getPerfConfigVal("probe.config.folder", "")+"/"+pc.getFileName();
                    probeProps = pc.getProps(); break;
                }
            }

            samplingIntervalSet = probeProps.getProperty("SamplingIntervalSet","false");
            if(samplingIntervalSet.equalsIgnoreCase("true")){
                // An interval saved by an earlier overrun replaces the configured one.
                samplingIntervalMinutes = Integer.parseInt(probeProps.getProperty("SmisSamplingIntervalInMinutes"));
            }
            
                        String perfDirPath = rootDrive + "/" + siteName + "/" + smiServer + "_SMIS" + "/" + serialNumber+"/"+perfFolderName;
                        (new File(perfDirPath)).mkdirs();

                timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // setting timezone to UTC for timestampFormat

                // For example, default root and folder with site S1, server h1 and serial 123 give
                // C:\temp/S1/h1_SMIS/123/Performance.
                perfBasePath = rootDrive + "/" + siteName + "/" + smiServer + "_SMIS" + "/" + serialNumber + "/" + perfFolderName;
                tempPath =perfBasePath + "/" + "temp";

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Perf parameters processed", new Object[0]);
        }
        catch(Exception e)
        {
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + e.toString() + " in ProcessConfigParams", new Object[0]);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
            allSuccess = false;
        }
        return allSuccess;
    }

    /**
     * A field, so only the first pass of the task's life logs the starting interval, even across
     * restarts.
     */
    boolean firstRun = true;

    /**
     * The outer do-while restarts the whole collection after an exception or an interval change
     * until a stop is requested. Each pass waits for the provider's configuration, settles the
     * sampling interval and aligns to the next boundary. It then refreshes stats once per interval
     * and dumps, zips and reports a file every numberOfSamples refreshes.
     */
    @Override
    public void run()
    {
        Calendar calendar;
        Calendar calendarForZip;
        String perfDirPath = "";
        // keep restarting the collection until a stop is requested
        do
        {
        try
        {
                for(;;)
                {
                    // Polls every 20 seconds until the provider has collected configuration,
                    // checking for a stop before each wait.
                    if (!perfProvider.isConfigCollected()){
                        if(isStopRequested()){
                            logServiceStopped();
                            super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                            return;
                        }
                        super.updateStatus("Waiting for configuration to finish", Boolean.valueOf(false), probeConfig);
                        // wait for 20 seconds
                        ExceptionUtil.MeghaSleep(20000);
                        continue;
                    }
                    
                    
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "First config data collected, starting perf  thread", new Object[0]);

                    super.updateStatus("PADUL_DATA_COLLECTION_IS_STARTED", Boolean.valueOf(false), probeConfig);

                    if (!processConfigParams())
                        throw new IllegalStateException("Perf parameters could not be processed");

                    // Entities whose counters get files in populateFileTable, taken again on every
                    // pass.
                    perfEntries = ((SmisConfigCollector)perfProvider).entities;

                    // The larger of the provider and configured intervals is used. For example,
                    // configured 5 with provider 15 gives 15; configured 10 with provider 0 keeps
                    // 10; both at or below zero gives 5.
                    int providerInterval = BulkStatsCollector.getMaxValue();
                    Logger.log(LogCategory.PERF, LogLevel.ERROR,"Interval from provider: " + providerInterval, new Object[0]);
                    Logger.log(LogCategory.PERF, LogLevel.ERROR,"Sampling interval in property file"+samplingIntervalMinutes,new Object[0]);
                    if(samplingIntervalMinutes <=0  && providerInterval<=0){
                        Logger.log(LogCategory.PERF, LogLevel.ERROR,"No interval either in property file. Defaulting to 5",new Object[0]);
                        samplingIntervalMinutes=5l;
                    }
                    else{
                        if(samplingIntervalMinutes < providerInterval && (samplingIntervalSet.equalsIgnoreCase("false") || providerInterval > Integer.parseInt(probeProps.getProperty("SmisSamplingIntervalInMinutes")))){
                            Logger.log(LogCategory.PERF, LogLevel.ERROR,"interval from provider is greater than default sampling interval. Setting sampling interval to intervalFromProvider = "+providerInterval,new Object[0]);
                            samplingIntervalMinutes = providerInterval;
                        }
                    }

                    //Iteration count to start off
                    int iterationCount = 0;

                    //Start with current GMT time for the zip file name
                    calendarForZip = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                    calendar = Calendar.getInstance();
                    // Aligns to the next multiple of the interval on the local clock, at
                    // startSecond. For example, at 10:07:30 with interval 5 and startSecond 17,
                    // minute 7 % 5 = 2 is subtracted to give 10:05:17, then 5 minutes are added to
                    // give 10:10:17.
                    calendar.add(Calendar.MINUTE, 0 - calendar.get(Calendar.MINUTE) % (int)samplingIntervalMinutes);
                    calendar.set(Calendar.SECOND, startSecond);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.add(Calendar.MINUTE, (int) samplingIntervalMinutes);
                    long nextCollectionTime = calendar.getTimeInMillis();
                        // Start of the current bucket; its UTC form names the folder that receives
                        // the dump.
                        long bucketTime = calendar.getTimeInMillis();

                    waitUntil(nextCollectionTime);
                    // Keeps one bucket within an hour; for example, a 20-minute interval makes
                    // 60/20 = 3 replace the default 4.
                    if(60l/samplingIntervalMinutes<numberOfSamples){
                        numberOfSamples = 60/(int)samplingIntervalMinutes;
                    }
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG,"collection rollover iteration set to "+numberOfSamples,new Object[0]);
                    Date bucketDate = new Date();
                    while(true){
                        // Once the controller refuses further run time, requestStop makes the
                        // outer do-while end instead of restarting.
                        if(!ProbeController.getInstance().isRunTimeAllowed(probeConfig)){
                                        requestStop();
                                        Logger.log(LogCategory.PERF, LogLevel.INFO, "PRBLI_[%S]_[%S]_PERFCOUNTERS_CONFIGURED_RUN_TIME_OVER._STOPPING_NOW.", new Object[]{siteName, smiServer});
                                        super.updateStatus("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", Boolean.valueOf(false), probeConfig);
                                        break;
                        }

                                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Entering main loop " , new Object[0]);
                        if (firstRun)
                        {
                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Perf Starting run with samplingIntervalInMinutes as " + samplingIntervalMinutes + "\n", new Object[0]);
                            firstRun = false;
                        }
                                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Sleeping till next Sampling boundary", new Object[0]);

                        // Each stop check reports the stopped status and returns at once, skipping
                        // the closing log and status after the outer loop.
                        if (isStopRequested())
                        {
                            logServiceStopped();
                                    super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                            return;
                        }

                        Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Collecting perf stat data ", new Object[0]);
                                    super.updateStatus("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", Boolean.valueOf(false), probeConfig);

                        ((SmisConfigCollector)perfProvider).refreshPerfStats();

                                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Perf stat data collected. Rollover index is" + iterationCount, new Object[0]);

                        if (isStopRequested())
                        {
                            logServiceStopped();
                                    super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                            return;
                        }
                       
                        // True on every numberOfSamples-th refresh: with 4 samples the counter
                        // goes 0, 1, 2, 3 and the fourth refresh dumps and resets it.
                        if (iterationCount + 1 >= numberOfSamples){                                                        
                            // Fresh writers for each bucket, keyed entityName:counterId.
                            Hashtable<String, BufferedWriter> perfFileHashTable = new Hashtable<String, BufferedWriter>();
                            //Create a path as specified in the param file and name the folder
                            //with current timestamp
                            perfDirPath = perfBasePath + "/" + ExceptionUtil.convertTimeToUTC(bucketTime) + "/" + ExceptionUtil.convertTimeToUTC(bucketTime);

                            if (isStopRequested())
                            {
                                logServiceStopped();
                                        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                                return;
                            }


                            // Writers go under bucket/bucket, both segments being the bucket's UTC
                            // time; the zip below targets the outer folder, so the archive keeps
                            // the inner one.
                            populateFileTable(perfFileHashTable, perfDirPath + "/");

                            if (isStopRequested())
                            {
                                logServiceStopped();
                                        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                                return;
                            }

                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Dumping perf data started ", new Object[0]);

                            if (isStopRequested())
                            {
                                logServiceStopped();
                                        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                                return;
                            }

                            ((SmisConfigCollector)perfProvider).dumpData(perfFileHashTable);

                            if (isStopRequested())
                            {
                                logServiceStopped();
                                        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                                return;
                            }

                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Dumping perf data completed", new Object[0]);

                            // Reset before zipping, so the block at the loop's end starts a new
                            // bucket from the next boundary.
                            iterationCount = 0;

                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "zipping folder " + perfDirPath, new Object[0]);
                            // The zip name takes the GMT time held in calendarForZip: when the
                            // pass began for the first bucket, or when the previous bucket was
                            // zipped.
                            zipPerfFolder(perfBasePath + "/" + ExceptionUtil.convertTimeToUTC(bucketTime), calendarForZip);

                            super.updateStatus("PADUL_PERFORMANCE_FILE_HAS_BEEN_CREATED", false, probeConfig);
                            super.setLastFileCreatedTime(new Date(), probeConfig);
                            if (isStopRequested())
                            {
                                logServiceStopped();
                                        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
                                return;
                            }
                            // The next archive is named from the time this bucket finished.
                            calendarForZip = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        }else
                             iterationCount++;

                                // Logged in whole minutes, measured from the scheduled start of
                                // this sample.
                                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "time taken in collecting one perf sample: " + (System.currentTimeMillis() - nextCollectionTime)/60000 , new Object[0]);
                        //code to change sampling interval if one collection takes more time than one sampling interval default is 5 min
                        if(System.currentTimeMillis() - nextCollectionTime > samplingIntervalMinutes*60*1000){
                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "One perf sample collection took more than samplingInterval time,i.e. " + samplingIntervalMinutes + " mins.", new Object[0]);
                            // Capped at 60, which divides 60, so the search below stops by 60 at
                            // the latest.
                            long newSamplingInt = Math.min((System.currentTimeMillis() - nextCollectionTime)/60000, 60);
                            while(60%newSamplingInt != 0){
                                newSamplingInt++;
                            }
                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "setting sampling interval to "+ newSamplingInt + " mins",new Object[0]);
                            samplingIntervalMinutes = newSamplingInt;

                            // Rewrites the probe config: lines mentioning either interval key are
                            // dropped, and the new interval plus SamplingIntervalSet=true are
                            // appended as the keys processConfigParams reads through probeProps.
                            BufferedReader br = new BufferedReader(new FileReader(new File(probeConfigPath)));
                            String line = "";
                                    ArrayList<String> newlines = new ArrayList<String>();
                            try {
                                while((line=br.readLine())!=null){
                                    if(!line.contains("SmisSamplingIntervalInMinutes") && !line.contains("SamplingIntervalSet")){
                                        newlines.add(line);
                                    }
                                }
                            } finally {
                                br.close();
                            }
                                    newlines.add("SmisSamplingIntervalInMinutes="+newSamplingInt);
                            newlines.add("SamplingIntervalSet=true");
                                    // Opened without append, so the file is replaced by the kept
                                    // lines.
                                    BufferedWriter bw = new BufferedWriter(new FileWriter(new File(probeConfigPath)));
                            try {
                                for(String tempLine : newlines){
                                    bw.write(tempLine);
                                    bw.write("\n");
                                }
                                bw.flush();
                            } finally {
                                bw.close();
                            }
                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resetting perf stats instancse, and re-starting collection as it took more time than sampling interval\n", new Object[]{Boolean.valueOf(false)});
                            
                            ((SmisConfigCollector)perfProvider).updateAllStats();
                                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resetting perf stats instances completed",new Object[0]);

                            // Leaves the sample loop; the break after it ends the for loop, and
                            // the do-while starts a new pass that reloads the config and realigns
                            // to the new interval.
                            break;
                        }
                        // The next boundary is counted from the scheduled one, not the current
                        // time, so small delays do not drift the schedule.
                        nextCollectionTime= nextCollectionTime+samplingIntervalMinutes*60*1000;

                        // Only after a dump is the counter 0 here, so bucketTime and bucketDate
                        // move to the new bucket's start.
                        if(iterationCount==0){
                        bucketDate = new Date();
                            bucketTime = nextCollectionTime;
                        }
                        
                                // Window length in seconds; for example, 5 minutes times 60 times
                                // 4 samples gives 1200.
                                super.setCollectionWindow(bucketDate, (int) (samplingIntervalMinutes*60*numberOfSamples), probeConfig);    
                        waitUntil(nextCollectionTime);                  
                    }
                    break;
                }
        }
        catch (Exception e)
        {
            // A failure anywhere in a pass sets the error status. The task then waits up to 20
            // seconds in 200 ms steps, cut short by a stop request, before the do-while retries.
            super.updateStatus("PADUL_ERROR_IN_DATA_COLLECTION", Boolean.valueOf(true), probeConfig);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + e.toString() + " in run fucntion", new Object[0]);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
            // wait 20 seconds before restarting, as while waiting for the configuration, unless a stop is requested
            long restartTime = System.currentTimeMillis() + 20000;
            while (!isStopRequested() && System.currentTimeMillis() < restartTime)
                ExceptionUtil.MeghaSleep(200);
        }
        } while(!isStopRequested());

        // Reached after the license break or a stop seen during the retry wait.
        logServiceStopped();
        super.updateStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", Boolean.valueOf(false), probeConfig);
    }

     /**
      * Sleeps in 200 ms steps until the given epoch time. If a stop is requested first, it logs
      * the stop and returns early, leaving the caller's own isStopRequested check to end the work.
      */
     public void waitUntil(long time) throws InterruptedException{
        long currTime;
        do{
            currTime = System.currentTimeMillis();
            if(currTime>=time){
                return;
            }
            else{
                Thread.sleep(200);
            }
        }while(!isStopRequested());
        logServiceStopped();
    }

     /**
      * Waits until the next local-clock minute that is a multiple of interval. At 10:07:30 with
      * interval 5, searchMin is 5 - 2 = 3 and the wait is 3*60000 - 30*1000 = 150000 ms, ending at
      * 10:10:00. On a boundary minute searchMin stays 0, the target is already past, and it
      * returns at once.
      */
     public void waitForSamplingBoundary(int interval) throws InterruptedException{
         Calendar cal = new GregorianCalendar();
        int collMinute = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int searchMin = (collMinute % interval);
        if(searchMin>0){
            searchMin=interval-searchMin;
        }
        long time = searchMin*60000 - sec*1000;
        time += System.currentTimeMillis();
        do{
            long currTime = System.currentTimeMillis();
            if(currTime>=time){
                return;
            }
            else{
                Thread.sleep(200);
            }
        }while(!isStopRequested());
        logServiceStopped();
    }

    /**
     * Logs whether File.delete succeeded; a failure is not thrown.
     */
    private static void deleteFile(String fileName) {
        boolean result = new File(fileName).delete();

        if(!result){
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "can not delete file" + fileName, new Object[0]);
        }
        else{
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "File deleted.", new Object[0]);
        }
    }

    /**
     * Opens one appending writer per entity counter and adds it to the table. folderName comes
     * from the last node with relation perf that has a folder, and because it is not reset per
     * entity, an entity without one reuses the previous entity's folder.
     */
    private void populateFileTable(Hashtable<String, BufferedWriter> perfFileHashTable, String dirPath) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Inside populateperfFileHashTable in PerfCounters ", new Object[0]);
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "creating new hash table to save file names for perf data dump under directory" + dirPath, new Object[0]);
        String folderName = "";
                
        for (SmisEntity se : perfEntries) {
            String[] entityIds = se.entityIds;
            if (entityIds != null) {
                        Logger.log(LogCategory.PERF, LogLevel.DEBUG, "creating entries for " + se.entityName, new Object[0]);
                for (EntityNode en : se.getNodes ()) {
                    if(en.getRelation().equals("perf")){
                        if(en.getFolderName() != null)
                        folderName = en.getFolderName();
                    }
                }
                for (int i = 0; i < entityIds.length; i++) {
                    // Outside "Symm" object paths, these two response-time counters are skipped
                    // entirely.
                    if(!objectPath.contains("Symm") && (entityIds[i].equalsIgnoreCase("SPAResponseTime") || entityIds[i].equalsIgnoreCase("SPBResponseTime"))){
                        continue;
                    }

                      String perfKey = se.entityName + ":" + entityIds[i];

                    // A key already present keeps its first writer, so a repeated entity name and
                    // counter id opens no second file.
                    if (!perfFileHashTable.keySet().contains(perfKey)) {
                        BufferedWriter perfWriter = null;
                        try {
                            String entityDir = dirPath + folderName;
                            (new File(entityDir)).mkdirs();
                                     // Appends if the file already exists, then writes the meta
                                     // header.
                                     perfWriter = new BufferedWriter(new FileWriter(entityDir+"/"+entityIds[i]+".txt",true));
                           writeMetaHeader(perfWriter);
                        } catch (IOException e) {
                                    Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + e.toString() + " in writing " + perfKey + " in function populateperfFileHashTable", new Object[0]);
                            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
                        }

                        if (perfWriter != null)
                            perfFileHashTable.put(perfKey, perfWriter);
                    }
                }
            } else {
                        // Entities with no counter ids get no files.
                        Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Error creating entries for " + se.entityName + ". Attribute rate list is null", new Object[0]);
            }
        }
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "perfFileHashTable created", new Object[0]);
    }


    public void logServiceStarted() {
        Calendar cal = Calendar.getInstance();
        logMessage(LogLevel.INFO, true, "*** Perf Service Started at " + ExceptionUtil.getTime(cal.getTimeZone()) + " ***");
    }//logServiceStarted

    public void logServiceStopped() {
        Calendar cal = Calendar.getInstance();
        logMessage(LogLevel.INFO, true, "*** Shutting down Perf service at " + ExceptionUtil.getTime(cal.getTimeZone()) + " ***");
    }//logServiceStopped

    /**
     * headerText is not used; every message is prefixed with the site and server.
     */
    private void logMessage(LogLevel logLevel, boolean headerText, String msg) {
        Logger.log(LogCategory.PERF, logLevel, "[%s] [%s] %s", new Object[]{siteName, smiServer, msg});
    }

    public void setActive(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public boolean isActive() {
        return activeFlag;
    }

    /**
     * Its initializer runs before any constructor body, so the random value set in the
     * three-argument constructor stands.
     */
    private int startSecond = 0;
    /**
     * Taken from the collector at the start of each pass in run and read by populateFileTable.
     */
    private ArrayList<SmisEntity> perfEntries = null;
}
