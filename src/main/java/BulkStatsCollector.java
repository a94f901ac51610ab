/*
 * Collects block-storage performance counters through a WBEM client and turns each pair of
 * successive samples into an entry in a comma-separated rate list per attribute and element.
 * Callers first register attributes for statistics object paths with registerAttribute or
 * registerAllAttributes. Each registration creates one RateTracker per attribute and path and
 * enters it in two tables. Samples then arrive per instance (collectStatistics, collectData) or
 * from one bulk text result (collectDataBulk), and each statistic is routed through an add method
 * that locks, finds the tracker and hands it the counters. dumpData or logAndResetEntries then
 * emit the lists and clear them, while the last counters stay as the baseline for the next
 * interval. Collector methods reach the trackers while holding one private lock object, and
 * scaleFactor, maxValue and attributeNames are static, so every instance shares them.
 */
import java.io.BufferedWriter;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.cim.UnsignedInteger64;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

/**
 * Class to enable bulk stats collection
 */
public class BulkStatsCollector {

    /**
     * Primary index: attribute name to a table from statistics object path to that path's tracker.
     * registerAttribute creates the inner table on first use. Every add method, dumpData,
     * getEntryValue and collectData walk this map, and an attribute with no inner table makes the
     * add methods return -1.
     */
    private Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = new Hashtable<String, Hashtable<CIMObjectPath, RateTracker>>();
    /**
     * Second index over the same trackers, keyed by attribute + ':' + hex hash of the path, for
     * example 'TotalIORate:1f3a' for a path whose hashCode is 0x1f3a. hasEntry, findEntryPath, the
     * two log methods and collectDataBulk read it. Only registerAttribute writes it, always
     * together with perfAttrResourceTables, so changing the key format means changing every place
     * that rebuilds it.
     */
    private Hashtable<String, RateTracker> attributeEntries = new Hashtable<String, RateTracker>();
    /**
     * Column layout per element type for the bulk text format, filled by setResourceNames.
     * collectDataBulk pairs column j of a row with name j, starting at index 3. A row whose
     * element type has no layout here is logged and skipped.
     */
    private Hashtable<UnsignedInteger16, String[]> csvSequences = new Hashtable<UnsignedInteger16, String[]>();
    /**
     * Statistics instance ID to the object path it was registered with, filled by
     * registerAllAttributes. collectDataBulk resolves the first column of each row through this
     * map, and a row whose ID is not here is skipped.
     */
    private Hashtable<String, CIMObjectPath> instancePaths = new Hashtable<String, CIMObjectPath>();
    /**
     * Root of the per-instance WQL query. Its string form is also tested for a fixed marker
     * substring, which decides whether the SPAResponseTime and SPBResponseTime attributes are
     * registered, collected and requested in bulk.
     */
    private CIMObjectPath systemPath;
    /**
     * Object on which collectDataBulk invokes GetStatisticsCollection; the per-instance paths do
     * not use it.
     */
    private CIMObjectPath statServicePath;
    private WBEMClient client;
    private String namespace;
    private RateTracker lastResource = null;
    /**
     * Typed property reader used for every instance field. collectStatistic tests most of its
     * results for null before use, and returns early for the statistic when a required one is
     * missing.
     */
    private InstanceReader propertyReader = new InstanceReader();
    /**
     * Shared constant for the sign tests that tell an unset counter, stored as -1, from a real
     * one.
     */
    private static BigInteger zero = new BigInteger("0");
    /**
     * Divisor that pairs with scaleFactor to rescale idle and IO time counters in the utilization
     * and bit-rate paths: value * scaleFactor / 1,000,000.
     */
    private static BigInteger microsPerSecond = new BigInteger("1000000");

    /**
     * The lock, the tables and the property reader come from field initializers, so once these
     * three references are stored the collector can register and collect. The namespace and the
     * bulk column layouts are set later through their setters.
     */
    public BulkStatsCollector(CIMObjectPath systemPath,
            CIMObjectPath statServicePath, WBEMClient client) {
        this.systemPath = systemPath;
        this.client = client;
        this.statServicePath = statServicePath;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Registers or replaces the column layout for one element type. The layout has to name the
     * three leading columns (instance ID, element type, statistic time) before the counter names,
     * because collectDataBulk skips indexes 0 to 2 when it builds the name-to-value map.
     */
    public void setResourceNames(UnsignedInteger16 resourceType,
            String[] properties) {
        this.csvSequences.put(resourceType, properties);
    }

    /**
     * Finds the tracker for attribute and path and feeds it the idle and IO time counters, each
     * multiplied by scaleFactor and then divided by 1,000,000. Example: scaleFactor 1,000 and
     * idleTime 45,000,000 give 45,000,000 * 1,000 / 1,000,000 = 45,000. Returns -1 when the
     * attribute or the path is not registered, otherwise the tracker's result. scaleFactor starts
     * at 0, so until setScaleFactor runs every scaled counter is 0.
     */
    public int addPercentUtilization(String attribute,
            CIMObjectPath resourcePath, Calendar time, BigInteger idleTime,
            BigInteger ioTime) {
        // All add methods share this monitor with registration, dumping and collection, so a
        // tracker never takes a sample while its list is being written out and reset.
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            // -1 is the shared 'not registered' result of every add method; collectStatistic only
            // logs it and collectDataBulk ignores it.
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddPercentUtilization",
                                new Object[0]);
                return -1;
            }

            // The path is the exact key given to registerAttribute; this lookup uses CIMObjectPath
            // equality, not the hex hash used by the second index.
            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf object is null, returning from CAS_AddPercentUtilization",
                                new Object[0]);
                return -1;
            }
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute,
                    new Object[0]);

            // Multiplying before dividing keeps BigInteger truncation to one step. A null counter
            // stays null, and the tracker then falls back to its repeat-last-rate branch instead
            // of computing a rate.
            int res = resource
                    .addUtilization(
                            time,
                            (idleTime == null) ? null
                                    : (idleTime
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)),
                            (ioTime == null) ? null
                                    : (ioTime
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)));
            // Success is logged only for a 0 result, and the tracker also returns 0 when it
            // appended an empty slot or repeated the last rate, so this log does not mean a new
            // rate was computed.
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " with value IdleTimeCounter " + idleTime
                        + ", IOTimeCounter " + ioTime + " for "
                        + resourcePath.toString(), new Object[0]);
            return res;
        }
    }

    /**
     * Same lookup as addPercentUtilization, then passes kbytes unchanged and the two time counters
     * rescaled by scaleFactor / 1,000,000. Every caller in this class passes null for both time
     * counters, so the tracker divides the kilobyte change by the whole seconds between statistic
     * times.
     */
    public int addIoBitRate(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger kbytes, BigInteger idleTime,
            BigInteger ioTime) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resourceList object is null, returning from CAS_AddIOBitRate",
                                new Object[0]);
                return -1;
            }

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf object is null, returning from CAS_AddIOBitRate",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + ".... ", new Object[0]);

            // Argument order here is kbytes, time, idle, IO, which differs from the tracker method
            // name order in the collector; keep it when editing.
            int res = resource
                    .addIOBitRate(
                            kbytes,
                            time,
                            (idleTime == null) ? null
                                    : (idleTime
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)),
                            (ioTime == null) ? null
                                    : (ioTime
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)));

            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " with value " + kbytes + " for "
                        + resourcePath.toString(), new Object[0]);
            return res;
        }
    }

    /**
     * Passes the IO count and optional sequential IO count unchanged and rescales only the IO
     * time. collectStatistic passes null for both extras, while collectDataBulk passes the
     * sequential read or write count for ReadIORate and WriteIORate, which the tracker adds to the
     * IO change.
     */
    public int addIoRate(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger ioCount, BigInteger sequentialIos,
            BigInteger ioTime) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIORate",
                                new Object[0]);
                return -1;
            }


            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddIORate",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + ".... ", new Object[0]);
            // The tracker does not read the IO time counter when computing; it only stores it for
            // logging.
            int res = resource
                    .addIORate(
                            ioCount,
                            time,
                            sequentialIos,
                            (ioTime == null) ? null
                                    : (ioTime.multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)));
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + "with value " + ioCount + " for "
                        + resourcePath.toString(), new Object[0]);

            return res;
        }
    }

    /**
     * Forwards cumulative kilobytes and IO count to the tracker, which appends the average
     * kilobytes per IO over the interval. No scaling is applied, and the hex hash of the path is
     * computed only for the success log.
     */
    public int addIoSize(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger kbytes, BigInteger ios) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOSize",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOSize",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // The tracker compares these with the previous sample; a repeated statistic time
            // repeats the last value instead.
            int res = resource.addToIOSizeList(time, kbytes, ios);
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Multiplies the IO and idle time counters by scaleFactor / 1000, with the integer division
     * done first, so scaleFactor 1,000,000 gives a multiplier of 1,000. The IO count passes
     * unchanged. The tracker divides the busy-time change by the IO change.
     */
    public int addIoResponseTime(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger ios, BigInteger ioTimeCounter,
            BigInteger idleTimeCounter) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddIOResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // Order is time, IOs, IO time, idle time, matching the tracker signature.
            int res = resource
                    .addIoResponseTime(
                            time,
                            ios,
                            (ioTimeCounter == null) ? null
                                    : (ioTimeCounter
                                            .multiply(BigInteger.valueOf(scaleFactor / 1000))),
                            (idleTimeCounter == null) ? null
                                    : (idleTimeCounter
                                            .multiply(BigInteger.valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Forwards a sampled IO count and a sampled time counter, the time multiplied by scaleFactor /
     * 1000, to the tracker's addSampledRw. ReadResponseTime and WriteResponseTime use it when the
     * sampled counts and their time are present on the instance or in the bulk row.
     */
    public int addResponseTime(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger sampledIos, BigInteger sampledTime) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // addSampledRw appends sampled time per sampled IO over the interval.
            int res = resource
                    .addSampledRw(
                            time,
                            sampledIos,
                            (sampledTime == null) ? null
                                    : (sampledTime
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Feeds sampled read and write counts with their times, each time multiplied by scaleFactor /
     * 1000, to addToResponseTime, which averages total sampled time over total sampled IOs. It is
     * the second choice for IOResponseTime in both collection paths.
     */
    public int addResponseTimeRange(String attribute,
            CIMObjectPath resourcePath, Calendar timeStamp, BigInteger sampledReads,
            BigInteger sampledReadsTime, BigInteger sampledWrites,
            BigInteger sampledWritesTime) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // Counts pass unscaled and the times scaled, so the tracker's quotient is in the
            // scaled time unit per IO.
            int res = resource
                    .addToResponseTime(
                            timeStamp,
                            sampledReads,
                            (sampledReadsTime == null) ? null
                                    : (sampledReadsTime
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))),
                            sampledWrites,
                            (sampledWritesTime == null) ? null
                                    : (sampledWritesTime
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Used for SPAResponseTime and SPBResponseTime. Outstanding requests, non-zero arrivals and
     * read and write counts pass unchanged, and only the IO and idle time counters are multiplied
     * by scaleFactor / 1000. After its first sample the tracker appends nothing when any of the
     * six values is null.
     */
    public int addResponseTimeStats(String attribute,
            CIMObjectPath resourcePath, Calendar timeStamp, BigInteger outstandingRequests,
            BigInteger nonZeroRequestArrivals, BigInteger readIos,
            BigInteger writeIos, BigInteger ioTimeCounter,
            BigInteger idleTimeCounter) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // The tracker's addResponseTime uses raw counter values of this sample plus the
            // elapsed time since the previous one.
            int res = resource
                    .addResponseTime(
                            timeStamp,
                            outstandingRequests,
                            nonZeroRequestArrivals,
                            readIos,
                            writeIos,
                            (ioTimeCounter == null) ? null
                                    : (ioTimeCounter
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))),
                            (idleTimeCounter == null) ? null
                                    : (idleTimeCounter
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Hit-rate path for PercentReadHit and PercentWriteHit: forwards cumulative total IOs and hit
     * IOs. Unlike the other add methods it returns -1 without logging when the attribute or path
     * is unknown.
     */
    public int addSample(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger totalIos, BigInteger hitIos) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                return -1;
            }

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // The tracker appends hits * 100 / total over the interval, or 100 when the total did
            // not change.
            int res = resource.addToHitRateList(time, totalIos, hitIos);
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Percentage path for PercentRead and PercentWrite: the tracker appends 100 * part change /
     * total change. Total comes first and the part second, the reverse of the order in which
     * collectStatistic reads the two properties.
     */
    public int addPercentIo(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger totalIos, BigInteger ioCount) {
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddPercentIO",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERF,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddPercentIO",
                                new Object[0]);
                return -1;
            }
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            // Name aside, the third argument is the part count (reads or writes), stored by the
            // tracker in ioCount.
            int res = resource.addToPercentageIOList(time, totalIos, ioCount);
            if (res == 0)
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    /**
     * Parses a 25-character CIM datetime, yyyymmddhhmmss.mmmmmm followed by a sign and a
     * three-digit UTC offset in minutes, into a Calendar whose fields are set in GMT. A wrong
     * length throws IllegalArgumentException to the caller. Any other failure, including an
     * interval string with ':' in the sign position, is logged and gives null. Only the first
     * three fractional digits are used, as milliseconds.
     */
    public static Calendar parseCimDateTime(String dateString) {
        final int millisInMinute = 1000 * 60;
        Calendar utcCalendar = Calendar.getInstance(TimeZone
                .getTimeZone("GMT"));

        Calendar result = null;
        boolean isInterval = false;
        // Wildcard digits become '0' before any check, so the length test and every parse see
        // digits only.
        String dateStringAlt = dateString.replace('*', '0');
        // This test sits outside the try, so a bad length is the one failure that propagates
        // instead of returning null.
        if (dateStringAlt.length() != 25) {
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM date (bad length)");
        }

        try {
            // The offset digits are read before the sign so the interval test can require 000
            // there.
            int utcOffsetMinutes = Integer.parseInt(dateStringAlt.substring(22, 25));
            char offsetSign = dateStringAlt.charAt(21);
            Logger.log(LogCategory.PERF, LogLevel.DEBUG,
                    "\n String" + " Value of Statistic time: " + dateStringAlt
                            + "\n", new Object[0]);
            if (offsetSign == ':') { // the GMT '+' or '-' is replaced by ':' in
                // this case
                if (utcOffsetMinutes != 0) { // an interval carries no UTC offset
                    throw new IllegalArgumentException(dateStringAlt
                            + " is not a valid CIM interval");
                }
                // Both interval outcomes end in an exception, which the catch below turns into a
                // logged null result.
                isInterval = true;
                throw new IllegalArgumentException(dateStringAlt
                        + " is a CIM Interval. Not a Valid CIMDateTime Format");
            }

            // Time-of-day fields: substring(15, 18) takes the first three of the six fractional
            // digits, so .123456 becomes 123 milliseconds.
            int hours = Integer.parseInt(dateStringAlt.substring(8, 10));
            int minute = Integer.parseInt(dateStringAlt.substring(10,
                    12));
            int seconds = Integer.parseInt(dateStringAlt.substring(12, 14));
            int millisec = Integer.parseInt(dateStringAlt.substring(15, 18));

            if (!isInterval) {
                int year = Integer.parseInt(dateStringAlt.substring(0, 4));
                // Calendar months are zero-based, so '01' becomes 0 and '12' becomes 11.
                int month = Integer.parseInt(dateStringAlt.substring(4, 6)) - 1;
                int day = Integer.parseInt(dateStringAlt.substring(6, 8));
                if (offsetSign == '+') {
                    utcOffsetMinutes = utcOffsetMinutes;
                } else if (offsetSign == '-') {
                    // A '-' sign negates the offset, so '-300' becomes -300 minutes; any sign
                    // other than '+' or '-' is rejected.
                    utcOffsetMinutes = -utcOffsetMinutes;
                } else {
                    throw new IllegalArgumentException(
                            dateStringAlt
                                    + " is not a valid CIM date because the"
                                    + " UTC must be preceeded by +/-");
                }
                // Fill the fields in GMT
                utcCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Date and time fields are set exactly as written, in GMT, without shifting them
                // by the offset.
                utcCalendar.set(year, month, day, hours, minute,
                        seconds);
                utcCalendar.set(Calendar.MILLISECOND, millisec);
                // The offset is then stored in the clone's DST_OFFSET field in milliseconds, for
                // example '+060' gives 60 * 60,000 = 3,600,000.
                result = (Calendar) utcCalendar.clone();
                // apply the UTC offset
                result.set(Calendar.DST_OFFSET, utcOffsetMinutes * millisInMinute);
                return result;
            }
        } catch (Exception e) {
            // Parse and sign errors land here and leave result null. Callers pass that null
            // Calendar on to a tracker, whose first equals call on it throws; collectStatistic and
            // collectDataBulk catch and log that.
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + e.toString()
                    + " in CIMDateTimeStringToCalendar", new Object[0]);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil
                    .getStackTrace(e), new Object[0]);
        }

        // Reached only after the catch, so this always returns null.
        return result;
    }

    // Returns number of seconds as an integer

    public static int cimIntervalToSeconds(String dateString) {
        // Converts a 25-character CIM interval, dddddddd hh mm ss . mmmmmm followed by ':000',
        // into whole seconds. Example: '00000001020304.000000:000' gives 86,400 + 2 * 3,600 + 3 *
        // 60 + 4 = 93,784. Every failure, including a datetime with a sign instead of ':', is
        // logged and rethrown as IllegalArgumentException.
        boolean isInterval = false;
        String dateStringAlt = dateString.replace('*', '0');
        if (dateStringAlt.length() != 25) {
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM interval (bad length)");
        }

        try {
            int utcOffsetMinutes = Integer.parseInt(dateStringAlt.substring(22, 25));
            char offsetSign = dateStringAlt.charAt(21);
            if (offsetSign == ':') { // the GMT '+' or '-' is replaced by ':' in
                // this case
                if (utcOffsetMinutes != 0) { // an interval carries no UTC offset
                    throw new IllegalArgumentException(dateStringAlt
                            + " is not a valid CIM interval");
                }
                isInterval = true;
            }
            // Only the ':' form reaches the arithmetic; a datetime string falls to the else branch
            // and throws.
            if (isInterval) { // this is an interval
                int days = Integer.parseInt(dateStringAlt.substring(0, 8));
                int hours = Integer.parseInt(dateStringAlt.substring(8, 10));
                int minutesInterval = Integer.parseInt(dateStringAlt
                        .substring(10, 12));
                int seconds = Integer.parseInt(dateStringAlt.substring(12, 14));
                int microsec = Integer.parseInt(dateStringAlt.substring(15, 21));
                // The six fractional digits divided by 1,000,000 in int arithmetic give 0 for any
                // value, so fractions of a second are dropped.
                return ((days * 86400) + (hours * 3600) + (minutesInterval * 60) + seconds + (microsec / 1000000));

            }

            else {
                throw new IllegalArgumentException(dateStringAlt
                        + " is not a valid CIM Interval");
            }
        } catch (Exception e) {
            Logger.log(LogCategory.PERF, LogLevel.ERROR, "Exception " + e.toString()
                    + " in CIMDateTimeIntervalToSecs", new Object[0]);
            Logger.log(LogCategory.PERF, LogLevel.ERROR, ExceptionUtil
                    .getStackTrace(e), new Object[0]);
            // Wraps every failure in one exception type, with the wildcard-zeroed string in the
            // message.
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM interval");
        }
    }

    /**
     * Monitor for all tracker and table updates. Field initializers run before the constructor
     * body, so it exists before any method can synchronize on it, even though it is declared below
     * them.
     */
    private Object lock = new Object();

    /**
     * Static running maximum kept by updateMaxValue and read by getMaxValue; one value for every
     * collector in the JVM.
     */
    private static Integer maxValue = 0;
    /**
     * Static multiplier used by the add methods to rescale time counters; 0 until setScaleFactor
     * is called, which makes every scaled time counter 0.
     */
    private static long scaleFactor = 0L;

    /**
     * Register an attribute for data collection
     */
    public int registerAttribute(String attribute,
            CIMObjectPath statObjectPath, String entityName,
            CIMObjectPath elementPath, String statInstanceId) {
        // Registration holds the same lock as collection, so a tracker is entered in both indexes
        // before any add method can find it.
        synchronized (lock) {
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Checking if attribute"
                    + attribute + " for StatisticalObjecPath "
                    + statObjectPath.toString() + "is registered",
                    new Object[0]);
            // This test only logs; whether a new tracker is made is decided by the path lookup
            // further down.
            if (hasEntry(attribute, statObjectPath)) {

                Logger
                        .log(LogCategory.PERF, LogLevel.DEBUG, "Registered. "
                                + "Reregistering", new Object[0]);
            }
            // now putting the attribute name, stat object path
            // in PerfAttr_to_ResourceList
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Putting attribute"
                    + attribute + " for StatisticalObjectPath "
                    + statObjectPath.toString()
                    + "in PerfAttr_to_ResourceList", new Object[0]);
            // The inner table is created on first registration of an attribute and never removed.
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(attribute);

            if (resourceList == null) {
                resourceList = new Hashtable<CIMObjectPath, RateTracker>();
                perfAttrResourceTables.put(attribute, resourceList);
            }

            Integer i = new Integer(statObjectPath.hashCode());

            // An existing tracker is kept and 0 returned, so registering again never resets
            // collected samples or counters.
            RateTracker raperf = resourceList.get(statObjectPath);
            if (raperf != null) {
                // The Stat Object Path is already registered
                // for this attribute; don't reregister it
                return 0;
            }

            // The constructor takes (id, element path, name, instance path): entityName becomes
            // the element ID that dumpData uses to pick a writer, and statInstanceId becomes the
            // element name shown in logs.
            raperf = new RateTracker(entityName, elementPath,
                    statInstanceId, statObjectPath);
            // Put the stat object path in resource list's hashtable for this
            // attribute

            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "registering attribute"
                    + attribute + " with SOP " + statObjectPath.toString(),
                    new Object[0]);
            resourceList.put(statObjectPath, raperf);
            // Same key format as hasEntry, findEntryPath and collectDataBulk rebuild; both indexes
            // now point to the same tracker object.
            attributeEntries.put(attribute + ":"
                    + Integer.toHexString(i.intValue()), raperf);
            return 0;
        }

    }

    /**
     * Static list of attribute names to collect, shared by every collector. registerAllAttributes
     * overwrites it with the latest source's IDs, and collectStatistics iterates it.
     */
    public static String[] attributeNames = null;

    /**
     * Source of the most recent registerAllAttributes call; only its entityIds are read.
     */
    SmisEntity registrationSource;

    public static final int ELEMENT_TYPE_COMPUTER_SYSTEM = 2;
    public static final int ELEMENT_TYPE_FRONT_END_COMPUTER_SYSTEM = 3;
    public static final int ELEMENT_TYPE_FRONT_END_PORT = 6;
    public static final int ELEMENT_TYPE_VOLUME = 8;
    public static final int ELEMENT_TYPE_EXTENT = 9;
    public static final int ELEMENT_TYPE_DISK_DRIVE = 10;

    public static final String SMIS_SS = "SmisSs";
    public static final String SMIS_SC = "SmisSc";
    public static final String SMIS_FC = "SmisFc";
    public static final String SMIS_DD = "SmisDd";
    public static final String SMIS_SE = "SmisSe";
    public static final String SMIS_VOL = "SmisVol";

    /**
     * Replaces the static list for all instances; a later registerAllAttributes call overwrites it
     * again.
     */
    public static void setAttributeNames(String[] attributeNames) {
        BulkStatsCollector.attributeNames = attributeNames;
    }

    /**
     * Records the instance ID to path mapping that collectDataBulk needs, then registers every
     * attribute name from the source for this path. The method itself is not synchronized; each
     * registerAttribute call takes the lock on its own.
     */
    public void registerAllAttributes(CIMObjectPath objectPath, UnsignedInteger16 elementType, String entityName,
            CIMObjectPath elementPath, String statInstanceId, SmisEntity source) {
        
        Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                "Inside CAS_RegisterAllAttributes method for object path " + objectPath.toString(), new Object[0]);
        
        // Without this entry collectDataBulk cannot resolve rows that carry this instance ID.
        instancePaths.put(statInstanceId, objectPath);
        
        // Kept so its attribute IDs can be read; the field holds only the last source passed in.
        registrationSource = source;
        
        // The static list is overwritten, so the attribute set of the most recent registration
        // applies to collectStatistics for every collector.
        attributeNames = registrationSource.entityIds;
        

        for (String attrName : attributeNames) {

            // Response time attributes are only registered for Symm systems
            if (!systemPath.toString().contains("Symm")) {
                // Names are matched ignoring case here and in collectData, while collectStatistic
                // matches them exactly.
                if (attrName.equalsIgnoreCase("SPAResponseTime") || attrName.equalsIgnoreCase("SPBResponseTime")) {
                    continue;
                }
            }
            
            // Return values are ignored; registerAttribute returns 0 in every case shown.
            registerAttribute(attrName, objectPath, entityName, elementPath, statInstanceId);

        }
    }

    /**
     * Answers from attributeEntries only, so it compares hash codes of paths rather than the paths
     * themselves. collectStatistic uses it as its gate before reading any property.
     */
    public boolean hasEntry(String attributeName, CIMObjectPath objectPath) {

        synchronized (lock) {
            Integer pathHash = objectPath.hashCode();
            // Integer.toHexString prints the hash without leading zeros, and negative hash codes
            // become their eight-digit two's-complement form.
            String key = attributeName + ":" + Integer.toHexString(pathHash);
            RateTracker entry = attributeEntries.get(key);

            if (entry != null) {
                return true;
            }

            return false;
        }
    }

    /**
     * Returns the string form of the registered tracker's element path, or null when no tracker
     * matches the hash-based key; a match is also logged.
     */
    public String findEntryPath(String attributeName, CIMObjectPath objectPath) {
        synchronized (lock) {
            Integer hash = new Integer(objectPath.hashCode());

            String key = attributeName + ":" + Integer.toHexString(hash);
            RateTracker value = attributeEntries.get(key);

            if (value == null) {
                return null;
            } else {
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Found " + key + "\n\n", new Object[0]);
                return value.getElementPath().toString();
            }
        }
    }

    /**
     * Returns the tracker's current rate list, or an empty string when the attribute or path is
     * not registered, so callers cannot tell an unregistered pair from one with no samples since
     * the last reset.
     */
    public String getEntryValue(String attributeName, CIMObjectPath objectPath) {
        synchronized (lock) {
            RateTracker resourceValues = null;
            Hashtable<CIMObjectPath, RateTracker> resourceTable = perfAttrResourceTables.get(attributeName);
            if (resourceTable != null) {
                resourceValues = resourceTable.get(objectPath);
            } else {
                return "";
            }
            if (resourceValues != null) {
                return resourceValues.getRateList();
            } else {
                return "";
            }
        }
    }

    /**
     * Writes one line per registered tracker and resets each list after it is written. The writer
     * is chosen by elementId + ':' + attribute, and the line is elementId + '#' + hex hash of the
     * element path + ',' + rate list, for example 'vol1#1f3a,,5.0,6.0'. No flush or close happens
     * here.
     */
    public void dumpData(Hashtable<String, BufferedWriter> perfFileWriters) {
        synchronized (lock) {
            Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Inside CAS_dumpdata method ", new Object[0]);
            // With no attributes registered nothing is written and no tracker is touched.
            if (perfAttrResourceTables.isEmpty()) {
                Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                        "PerfAttr_to_ResourceList table is empty. Returning from CAS_dumpdata", new Object[0]);
                return;
            }

            Enumeration<String> perfAttrNames = perfAttrResourceTables.keys();
            while (perfAttrNames.hasMoreElements()) {
                String perfAttrName = perfAttrNames.nextElement();
                Hashtable<CIMObjectPath, RateTracker> resourceTable = perfAttrResourceTables.get(perfAttrName);

                // An empty inner table ends the whole dump with return, so attributes enumerated
                // after it are not written in this call.
                if (resourceTable.isEmpty()) {
                    Logger.log(LogCategory.GENERAL, LogLevel.INFO,
                            "resourceTable table is empty. Returning from CAS_dumpdata", new Object[0]);
                    return;
                }

                Enumeration<CIMObjectPath> resources = resourceTable.keys();
                while (resources.hasMoreElements()) {
                    CIMObjectPath cimObjPath = resources.nextElement();
                    RateTracker resourceValues = resourceTable.get(cimObjPath);
                    // The element ID is the entity name given at registration, so all attributes
                    // of one entity go to writers keyed by that name.
                    String dataKey = resourceValues.getElementId() + ":" + perfAttrName;
                    Logger.log(LogCategory.GENERAL, LogLevel.INFO, "dumping data for " + dataKey, new Object[0]);
                    // A missing writer gives null here; the write below then throws, the catch
                    // logs it, and this tracker keeps its list.
                    BufferedWriter bufferedWriter = perfFileWriters.get(dataKey);
                    try {
                        Logger.log(LogCategory.GENERAL, LogLevel.INFO, perfAttrName + ":"
                                + resourceValues.elementName + "-" + resourceValues.rateList, new Object[0]);
                        Integer hash = new Integer(resourceValues.elementPath.hashCode());
                        String hexhash = Integer.toHexString(hash);
                        Logger.log(LogCategory.GENERAL, LogLevel.INFO, resourceValues.getElementId() + "#"
                                + hexhash + "," + resourceValues.rateList + "\n", new Object[0]);
                        // The hex hash is taken from the element path, not from the statistics
                        // path used as the table key.
                        bufferedWriter.write(resourceValues.getElementId() + "#" + hexhash + ","
                                + resourceValues.rateList + "\n");
                        // Reset runs only after a successful write, so a failed write keeps the
                        // samples for the next dump. Counters stay, so the next sample yields a
                        // rate rather than an empty slot.
                        resourceValues.resetRate();
                    } catch (Exception ex) {
                        Logger.log(LogCategory.GENERAL, LogLevel.ERROR, "Exception " + ex.toString()
                                + " in CAS_dumpdata", new Object[0]);
                        Logger.log(LogCategory.GENERAL, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex),
                                new Object[0]);
                    }
                }
            }
        }
    }

    /**
     * Logs every tracker through the second index and clears its list without writing any file;
     * counters survive, so rates continue across the reset.
     */
    public void logAndResetEntries() {
        synchronized (lock) {
            if (attributeEntries.isEmpty()) {
                return;
            }
            Enumeration<String> rateTrackerNames = attributeEntries.keys();
            while (rateTrackerNames.hasMoreElements()) {
                String rateTrackerName = rateTrackerNames.nextElement();
                RateTracker rateTracker = attributeEntries.get(rateTrackerName);
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, rateTrackerName + "--" + rateTracker.getElementName()
                        + "--" + rateTracker.getRateList(), new Object[0]);
                rateTracker.resetRate();
            }
        }
    }

    /**
     * Same walk as logAndResetEntries but read-only, and it logs the element ID instead of the
     * element name.
     */
    public void logEntries() {
        synchronized (lock) {
            if (attributeEntries.isEmpty()) {
                return;
            }
            Enumeration<String> rateTrackerNames = attributeEntries.keys();
            while (rateTrackerNames.hasMoreElements()) {
                String rateTrackerName = rateTrackerNames.nextElement();
                RateTracker rateTracker = attributeEntries.get(rateTrackerName);
                Logger.log(LogCategory.GENERAL, LogLevel.INFO, rateTrackerName + "--" + rateTracker.getElementId()
                        + "--" + rateTracker.getRateList(), new Object[0]);
            }
        }
    }
    
    /**
     * Enumerates every block storage statistical instance under systemPath with one WQL query and
     * tries each name in the static attributeNames against each instance. collectStatistic skips
     * pairs that are not registered, so an unregistered instance costs one lookup per name. This
     * method holds no lock; each add call locks on its own.
     */
    public void collectStatistics() throws WBEMException {
        String elementName = "";
        int elementType = 1;

        // WBEMException from the query itself is thrown to the caller; failures inside
        // collectStatistic are caught there.
        CloseableIterator iter = client.execQuery(systemPath, "SELECT * FROM CIM_BlockStorageStatisticalData", "WQL");

        String instanceId;

        try {
            while (iter.hasNext()) {
                CIMInstance instance = (CIMInstance) iter.next();
                instanceId = propertyReader.getStringProperty(instance, "InstanceID");
                elementType = propertyReader.getNumericProperty(instance, "ElementType").intValue();

                 // When attributeNames was never set the query still runs, but no statistic is
                 // collected.
                 if (BulkStatsCollector.attributeNames != null) {

                    Logger.log(LogCategory.GENERAL, LogLevel.INFO, "Collecting data for " + elementName + " : " + instanceId,
                            new Object[0]);

                    for (String attrName : attributeNames) {
                        Logger.log(LogCategory.GENERAL, LogLevel.INFO, "For " + attrName,
                                new Object[0]);

                        // The same instance is passed once per name, and each call reads only the
                        // properties its statistic needs.
                        collectStatistic(attrName, instance);
                    }
                }
            }
        } finally {
            // Runs even when iteration throws, so the enumeration is always closed.
            iter.close();
        }
    }

	/**
	 * Reads the properties that the statistic <code>statName</code> needs from
	 * <code>instance</code> and hands them to the matching add method.
	 * Failures are logged, not thrown.
	 * 
	 * @param statName The statistic to collect
	 * @param instance The instance to collect statistic from
	 */
	public void collectStatistic(String statName, CIMInstance instance)
	{

		// rc stays 0 unless a branch assigns it, so branches that skip every add call log nothing
		// about failure.
		int rc = 0;
		// The gate uses the same hash-based key as registerAttribute; an unregistered pair returns
		// before any property is read.
		if (!hasEntry(statName, instance.getObjectPath())) {
			return;
		}
		// Most branches follow one pattern: read StatisticTime, convert it with parseCimDateTime,
		// read the needed counters, return on a missing one, then call one add method. Any
		// exception, including IllegalArgumentException from a badly sized time string, ends in
		// the catch at the bottom and is only logged. A name with no branch does nothing.
		try {
			 // Names are compared exactly here, unlike the ignore-case checks in
			 // registerAllAttributes and collectData.
			 if (statName.equals("PercentUtilization")) {    	
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);					
					return;
				}
				// A time string of the wrong length throws here and is caught below; other parse
				// failures give null, which the tracker's equals call then fails on.
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting IdleTimeCounter ", new Object[0]);
		    	Long IdleTimeCounter = propertyReader.getLongProperty(instance, "IdleTimeCounter");
		    	Long IOTimeCounter = propertyReader.getLongProperty(instance, "IOTimeCounter");
		    	// Only the idle counter is required; a missing IO time counter is passed on as
		    	// null.
		    	if (IdleTimeCounter == null)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "IdleTimeCounter attribute in instance is null. Return", new Object[0]);					
					return;
		    	}		    	
				// Counters go in as BigInteger so the collector can multiply by scaleFactor before
				// dividing without long overflow.
				if (addPercentUtilization(statName, instance.getObjectPath(), requestTime, IdleTimeCounter == null ? null : BigInteger.valueOf(IdleTimeCounter.longValue()), IOTimeCounter == null ? null : BigInteger.valueOf(IOTimeCounter.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_UpatePerfRate() returned -1", new Object[0]);			
				}				
		    }
			else if(statName.equals("TotalIOBitRate")) 
			{			
				Calendar requestTime = null;	
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting KbytesTransferred ", new Object[0]);
		    	// KBytesTransferred is cumulative; the tracker turns the change between samples
		    	// into kilobytes per second.
		    	Long KBT = propertyReader.getLongProperty(instance, "KBytesTransferred");
		    	if (KBT == null)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "KBytesTransferred attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				// Both time counters are null, so the tracker's interval is the whole seconds
				// between the two StatisticTime values.
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBT.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}		
		    }
			else if(statName.equals("ReadIOBitRate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting KBytesRead ", new Object[0]);
				Long KBR = propertyReader.getLongProperty(instance, "KBytesRead");
				if (KBR == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "KBytesRead attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Same computation as TotalIOBitRate with the read counter; the three bit-rate
				// branches differ only in the property read.
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBR.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);					
				}				
			}
			else if(statName.equals("WriteIOBitRate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting KBytesWritten ", new Object[0]);
				Long KBW = propertyReader.getLongProperty(instance, "KBytesWritten");
				if (KBW == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "KBytesWritten attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Write counterpart of ReadIOBitRate.
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBW.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);					
				}										
			}
			else if(statName.equals("TotalIORate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				// TotalIOs is cumulative; the tracker divides its change by elapsed seconds, so
				// 3,000 more IOs over 30 s gives 100.0.
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (TIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// No sequential count or IO time is passed here, unlike the bulk path for read and
				// write rates.
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                                           
			}
			else if(statName.equals("ReadIORate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				if (RIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Read IOs only; the bulk path also adds sequential reads.
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(RIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                   
			}                                       
			else if(statName.equals("WriteIORate"))
			{
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				if (WIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "WriteIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Write IOs only; the bulk path also adds sequential writes.
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(WIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                      
			}      						
			else if(statName.equals("PercentRead")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				// Both counters are read before either is tested, and the read count is checked
				// first; either one missing stops this statistic for this sample.
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (RIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				else if (TIO == null) {
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Total first and part second, as addPercentIo expects: 30 more reads out of 120
				// more IOs gives 3,000 / 120 = 25.0.
				if (addPercentIo(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(RIO.longValue())) == -1) {
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddPercentIO() returned -1", new Object[0]);
				}				
			}						
			else if(statName.equals("PercentWrite")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (WIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "WriteIOs attribute in instance is null. Return", new Object[0]);
					return;
				}	
				else if (TIO == null) {
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Same computation as PercentRead with write IOs as the part.
				if (addPercentIo(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(WIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddPercentIO() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("AvgReadSize"))
			{
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting KBytesRead ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				// ReadIOs must be present before KBytesRead is checked; the tracker appends
				// kilobytes per read over the interval.
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				Long KBR = propertyReader.getLongProperty(instance, "KBytesRead");
				if (RIO == null)
		    	{ 
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (KBR == null) 
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "KBytesRead attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Kilobytes first and IO count second, as addIoSize expects: 800 KB over 100 more
				// reads gives 8.0.
				if (addIoSize(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBR.longValue()), BigInteger.valueOf(RIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIOSize() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("AvgWriteSize"))
			{
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting KBytesWritten ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				Long KBW = propertyReader.getLongProperty(instance, "KBytesWritten");
				if (WIO == null)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "WriteIOCnt attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (KBW == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "KBytesWritten attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Same order as AvgReadSize, using the written kilobytes and write IOs.
				if (addIoSize(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBW.longValue()), BigInteger.valueOf(WIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "PercentReadHit() returned -1", new Object[0]);
				}		  				
			}			
			else if(statName.equals("PercentReadHit")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadHitIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");				
				Long RHIO = propertyReader.getLongProperty(instance, "ReadHitIOs");
				// The hit count is tested first, then the total; both must be present.
				if (RHIO == null)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "ReadHitIOs attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (TIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				// Total first, hits second: 45 more hits out of 60 more IOs gives 45 * 100 / 60 =
				// 75.0.
				if (addSample(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(RHIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "PercentReadHit() returned -1", new Object[0]);
				}		  				
			}			
			else if(statName.equals("PercentWriteHit"))
			{
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting WriteHitIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");				
				Long WHIO = propertyReader.getLongProperty(instance, "WriteHitIOs");
				if (WHIO == null)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "WriteHitIOs attribute in instance is null.", new Object[0]);
					return;
		    	}
				else if (TIO == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "TotalIOs attribute in instance is null.", new Object[0]);
					return;
				}
				// Same as PercentReadHit with write hits as the part.
				if (addSample(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(WHIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddHitRate() returned -1", new Object[0]);
				}				
			}			
			else if(statName.equals("IOResponseTime"))
			{
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting IOTimeCounter ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
	    		// All candidate inputs are read up front because the three alternative formulas
	    		// below choose among them.
	    		Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
	    		Long IOTimeCounter = propertyReader.getLongProperty(instance, "IOTimeCounter");
	    		Long IdleTimeCounter = propertyReader.getLongProperty(instance, "IdleTimeCounter");
				
				Long ESR = propertyReader.getLongProperty(instance, "EMCSampledReads");
				Long ESRT = propertyReader.getLongProperty(instance, "EMCSampledReadsTime");
				Long ESW = propertyReader.getLongProperty(instance, "EMCSampledWrites");
				Long ESWT = propertyReader.getLongProperty(instance, "EMCSampledWritesTime");
				
				Long RHLTM = propertyReader.getLongProperty(instance, "ReadHitLatencyTime_ms");
				Long RMLTM = propertyReader.getLongProperty(instance, "ReadMissLatencyTime_ms");
				Long RLTM  = propertyReader.getLongProperty(instance, "ReadLatencyTime_ms");
				Long WLTM  = propertyReader.getLongProperty(instance, "WriteLatencyTime_ms");
								
				// Tried in order: IO/idle time counters, sampled read/write times, read/write latencies
		    	if ((TIO != null) && (IOTimeCounter != null || IdleTimeCounter != null)) {
		    		// First choice: total IOs with at least one of the IO time or idle time
		    		// counters; addIoResponseTime divides busy time by the IO change.
		    		if (addIoResponseTime(statName, instance.getObjectPath(), requestTime, TIO == null ? null : BigInteger.valueOf(TIO.longValue()), IOTimeCounter == null ? null : BigInteger.valueOf(IOTimeCounter.longValue()), IdleTimeCounter == null ? null : BigInteger.valueOf(IdleTimeCounter.longValue())) == -1) {
		    			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIOResponseTime() returned -1", new Object[0]);
		    		}
		    	}
		    	else if ((ESR != null && ESRT != null && ESW != null && ESWT != null)) {
		    		// Second choice, only when the first does not apply: all four sampled read and
		    		// write counters; addResponseTimeRange divides summed sampled time by summed
		    		// sampled IOs.
		    		if (addResponseTimeRange(statName, instance.getObjectPath(), requestTime, ESR == null ? null : BigInteger.valueOf(ESR.longValue()), ESRT == null ? null : BigInteger.valueOf(ESRT.longValue()), ESW == null ? null : BigInteger.valueOf(ESW.longValue()), ESWT == null ? null : BigInteger.valueOf(ESWT.longValue())) == -1)
			    	{
			    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIOResponseTimeByRWResponseTime() returned -1", new Object[0]);
			    	}
		    	}
		    	else if (TIO != null && (
		    			RLTM != null || 
		    			(RHLTM != null && RMLTM != null)) &&
		    			WLTM != null) {
		    		// Third choice: total IOs, a write latency, and either a plain read latency or
		    		// both read hit and miss latencies. When no choice applies nothing is appended
		    		// for this sample, so the list gets no entry at all.
		    		if (addIOResponseTimeByRWLatency(statName, instance.getObjectPath(), requestTime, RHLTM, RMLTM, RLTM, WLTM, TIO) == -1) {
		    			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddIOResponseTimeByRWLatency() returned -1", new Object[0]);
		    		}
		    	}
			}			
			else if (statName.equals("SPAResponseTime")) {
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null) {
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
				// All six values are read and passed even when some are null; after its first
				// sample the tracker then skips the computation but still stores the non-null
				// ones.
				Long non_zero_req_arrival = propertyReader.getLongProperty(instance, "EMCSPANonZeroRequestArrivals");
				Long outstanding = propertyReader.getLongProperty(instance, "EMCSPAOutstandingRequests");
				Long reads = propertyReader.getLongProperty(instance, "EMCSPAReadIOs");
				Long writes = propertyReader.getLongProperty(instance, "EMCSPAWriteIOs");
				Long IOTimeCounter = propertyReader.getLongProperty(instance, "EMCSPAIOTimeCounter");
				Long IdleTimeCounter = propertyReader.getLongProperty(instance, "EMCSPAIdleTimeCounter");

				// Unlike most branches, a missing counter does not return early here; the null
				// handling is left to the tracker.
				if (addResponseTimeStats(statName, instance.getObjectPath(),
						requestTime, outstanding == null ? null : BigInteger
								.valueOf(outstanding.longValue()), non_zero_req_arrival == null ? null : BigInteger
								.valueOf(non_zero_req_arrival.longValue()), reads == null ? null : BigInteger
								.valueOf(reads.longValue()), writes == null ? null : BigInteger
								.valueOf(writes.longValue()), IOTimeCounter == null ? null : BigInteger
								.valueOf(IOTimeCounter.longValue()), IdleTimeCounter == null ? null : BigInteger
								.valueOf(IdleTimeCounter.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("ReadResponseTime"))
			{
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());				
				
				// Sampled reads with their time are preferred; otherwise ReadIOs with a plain read
				// latency or with both hit and miss latencies.
				Long reads = propertyReader.getLongProperty(instance, "EMCSampledReads");
				Long response_time = propertyReader.getLongProperty(instance, "EMCSampledReadsTime");
				Long read_requests = propertyReader.getLongProperty(instance, "ReadIOs");
				
				Long RHLTM = propertyReader.getLongProperty(instance, "ReadHitLatencyTime_ms");
				Long RMLTM = propertyReader.getLongProperty(instance, "ReadMissLatencyTime_ms");
				Long RLTM  = propertyReader.getLongProperty(instance, "ReadLatencyTime_ms");
				
				// Both sampled values present: the sampled path through addSampledRw, with the
				// time scaled by scaleFactor / 1000.
				if (reads != null && response_time != null) {
					rc = addResponseTime(statName, instance.getObjectPath(), requestTime, reads == null ? null : BigInteger.valueOf(reads.longValue()), response_time == null ? null : BigInteger.valueOf(response_time.longValue()));
				}
				else if (read_requests != null && (RLTM != null || (RHLTM != null && RMLTM != null))) {
					// The latency values are passed as Long and unscaled, unlike the sampled path.
					rc = addReadResponseTime(statName, instance.getObjectPath(), requestTime, RHLTM, RMLTM, RLTM, read_requests);
				}
		    	// -1 only when the chosen path fails; when neither path applies rc stays 0 and
		    	// nothing is appended.
		    	if (rc == -1)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
		    	}
			}
			else if(statName.equals("WriteResponseTime"))
			{
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
				Long writes = propertyReader.getLongProperty(instance, "EMCSampledWrites");
				Long response_time = propertyReader.getLongProperty(instance, "EMCSampledWritesTime");
				Long write_requests = propertyReader.getLongProperty(instance, "WriteIOs");
				Long WLTM  = propertyReader.getLongProperty(instance, "WriteLatencyTime_ms");
				
				// Same preference order as ReadResponseTime with the write counters.
				if (writes != null && response_time != null) {
					rc = addResponseTime(statName, instance.getObjectPath(), requestTime, writes == null ? null : BigInteger.valueOf(writes.longValue()), response_time == null ? null : BigInteger.valueOf(response_time.longValue()));
				}
				else if (write_requests != null && WLTM != null) {
					// Latency and count are non-null here by the test above, so unboxing them into
					// BigInteger is safe from null.
					rc = addWriteResponseTime(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(WLTM), BigInteger.valueOf(write_requests));
				}
		    	if (rc == -1)
		    	{
		    		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
		    	}
			}			
			else if (statName.equals("SPBResponseTime")) {
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null) {
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
				// Same as SPAResponseTime with the SPB properties.
				Long non_zero_req_arrival = propertyReader.getLongProperty(instance, "EMCSPBNonZeroRequestArrivals");
				Long outstanding = propertyReader.getLongProperty(instance, "EMCSPBOutstandingRequests");
				Long reads = propertyReader.getLongProperty(instance, "EMCSPBReadIOs");
				Long writes = propertyReader.getLongProperty(instance, "EMCSPBWriteIOs");
				Long IOTimeCounter = propertyReader.getLongProperty(instance, "EMCSPBIOTimeCounter");
				Long IdleTimeCounter = propertyReader.getLongProperty(instance, "EMCSPBIdleTimeCounter");

				if (addResponseTimeStats(statName, instance.getObjectPath(),
						requestTime, outstanding == null ? null : BigInteger
								.valueOf(outstanding.longValue()), non_zero_req_arrival == null ? null : BigInteger
								.valueOf(non_zero_req_arrival.longValue()), reads == null ? null : BigInteger
								.valueOf(reads.longValue()), writes == null ? null : BigInteger
								.valueOf(writes.longValue()), IOTimeCounter == null ? null : BigInteger
								.valueOf(IOTimeCounter.longValue()), IdleTimeCounter == null ? null : BigInteger
								.valueOf(IdleTimeCounter.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
				}

			}
			else if (statName.equals("ReadHitKBytes")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadHitKBytes ", new Object[0]);
		    	
		    	// The counter-delta branches read no StatisticTime: these add methods compare only
		    	// with the previous value. If the reader returns null, longValue throws and the
		    	// catch at the bottom logs it.
		    	UnsignedInteger64 ReadHitKBytes = propertyReader.getUInt64Property(instance, "ReadHitKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(ReadHitKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("ReadMissRequests")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadMissRequests ", new Object[0]);
		    	
		    	// addRequests appends the change of the request counter since the previous call.
		    	UnsignedInteger64 ReadMissRequests = propertyReader.getUInt64Property(instance, "ReadMissRequests");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(ReadMissRequests.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);	
				}
		    }
			else if (statName.equals("ReadMissKBytes")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting ReadMissRequests ", new Object[0]);
		    	
		    	UnsignedInteger64 ReadMissKBytes = propertyReader.getUInt64Property(instance, "ReadMissKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(ReadMissKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("FlushRequests")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting FlushRequests ", new Object[0]);
		    	
		    	UnsignedInteger64 FlushRequests = propertyReader.getUInt64Property(instance, "FlushRequests");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(FlushRequests.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("FlushKBytes")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting FlushKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 FlushKBytes = propertyReader.getUInt64Property(instance, "FlushKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(FlushKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("MirrorKBytes")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting MirrorKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 MirrorKBytes = propertyReader.getUInt64Property(instance, "MirrorKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(MirrorKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("PrefetchKBytes")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting PrefetchKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 PrefetchKBytes = propertyReader.getUInt64Property(instance, "PrefetchKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(PrefetchKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("QDepth")) {				
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting QDepth ", new Object[0]);
		    	
		    	// addQDepth appends the change of the value since the previous call, with no time
		    	// division.
		    	UnsignedInteger64 QDepth = propertyReader.getUInt64Property(instance, "QDepth");
	    	   	if (addQDepth(statName, instance.getObjectPath(), BigInteger.valueOf(QDepth.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddQDepth() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("TotHostKbs")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotHostKbs ", new Object[0]);
		    					
		    	UnsignedInteger64 TotHostKbs = propertyReader.getUInt64Property(instance, "TotHostKbs");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(TotHostKbs.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("TotHostRps")) {
		    	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting TotHostRps ", new Object[0]);

		    	UnsignedInteger64 TotHostRps = propertyReader.getUInt64Property(instance, "TotHostRps");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(TotHostRps.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);	
				}		    	
		    }
			else if (statName.equals("CpuBusyTime")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting CpuBusyTime ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());				
		    	// The only delta branch that reads a timestamp and checks for null; the value goes
		    	// through its decimal string to a BigInteger, and addBusyTime appends the raw
		    	// counter change.
		    	UnsignedInteger64 CntrCpuBusyTime = propertyReader.getUInt64Property(instance, "CntrCpuBusyTime_ms");
	    	   	if (CntrCpuBusyTime != null)
	    	   	{
	    	   		// rc is assigned only when the property exists, so a missing one logs nothing.
	    	   		rc = addBusyTime(statName, instance.getObjectPath(), requestTime, new BigInteger(CntrCpuBusyTime.toString()));
	    	   	}	    	   	
	    	   	if (rc == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}    	
		    }        
			else if (statName.equals("CntrCpuTransferTime")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting CntrCpuTransferTime ", new Object[0]);	    	
		    	// addTime feeds addLatency, which appends the counter change; the three time
		    	// branches differ only in the property read.
		    	UnsignedInteger64 CntrCpuTransferTime = propertyReader.getUInt64Property(instance, "CntrCpuTransferTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuTransferTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }				
			else if (statName.equals("CntrCpuUpTime")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting CntrCpuUpTime ", new Object[0]);	    	
		    	UnsignedInteger64 CntrCpuUpTime = propertyReader.getUInt64Property(instance, "CntrCpuUpTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuUpTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("CntrCpuDfpTime")) {
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "collecting CntrCpuDfpTime ", new Object[0]);	    	
		    	UnsignedInteger64 CntrCpuDfpTime = propertyReader.getUInt64Property(instance, "CntrCpuDfpTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuDfpTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }
		}
		catch (Exception e)
		{
			// Failures are logged, not rethrown, so one bad instance or property does not stop
			// collection of the others.
			Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in CAS_UpatePerfRate", new Object[0]);
			Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
		}
	}

    /**
     * Adds samples to busy time objects
     */
    private int addBusyTime(String resourceName, CIMObjectPath op, Calendar curTime, BigInteger usedTime) {
        // Looks up the tracker and forwards the busy-time counter; returns -1 for an unknown
        // attribute or path.
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resource list is null, returning from CAS_AddBusyTime");
                return -1;
            }


            // The hex hash is used only in the success log.
            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "raperf is null, returning from CAS_AddBusyTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addBusyTime(curTime, usedTime);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Write Response Time objects
     *
     * @param resourceName performance attribute name
     * @param op           object path of the element
     * @param curTime      sample time
     * @param latency     write latency
     * @param ioCount     write IO count
     * @return the tracker's result, or -1 if no tracker is registered
     */
    private int addWriteResponseTime(String resourceName, CIMObjectPath op, Calendar curTime,
                                     BigInteger latency, BigInteger ioCount) {
        // Write fallback used when sampled write data is missing: forwards the write latency and
        // write IO count to addReadWriteResponseTime, which divides the latency change by the IO
        // change.
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resource list is null, returning from CAS_AddWriteResponseTime");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "raperf is null, returning from CAS_AddWriteResponseTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                // The same tracker method serves plain read latency in addReadResponseTime.
                int rc = raperf.addReadWriteResponseTime(curTime, latency, ioCount);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }


    /**
     * Adds samples to Read Response Time
     *
     * @param resourceName name derived from PerfAttrResourceTables
     * @param op           ObjectPath previously retrieved
     * @param curTime      Current Time
     * @param readHitLatency  read hit latency, used when readLatency is absent
     * @param readMissLatency  read miss latency, used when readLatency is absent
     * @param readLatency  read latency
     * @param readIos    read IO count
     * @return the tracker's result, or -1 if no tracker is registered or no values are usable
     */
    private int addReadResponseTime(String resourceName, CIMObjectPath op,
                                    Calendar curTime, Long readHitLatency, Long readMissLatency, Long readLatency, Long readIos) {
        // readIos must be non-null because it is unboxed in both branches. A plain read latency
        // wins over the hit and miss pair, and when neither is usable rc stays -1 and is returned.
        synchronized (lock) {

            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG,
                        "resource list is null, returning from CAS_AddReadResponseTime");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "raperf is null, returning from CAS_AddReadResponseTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = -1;
                // Single latency counter: latency change divided by read change.
                if (readLatency != null) {
                    rc = raperf.addReadWriteResponseTime(curTime, BigInteger.valueOf(readLatency.longValue()),
                            BigInteger.valueOf(readIos.longValue()));

                } else if (readHitLatency != null && readMissLatency != null) {
                    // Hit and miss latency changes are summed before dividing by the read change.
                    rc = raperf.addReadHitMissLatency(curTime, BigInteger.valueOf(readHitLatency.longValue()),
                            BigInteger.valueOf(readMissLatency.longValue()), BigInteger.valueOf(readIos.longValue()));
                }
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                // Returns -1 when no latency form was usable, without touching the tracker.
                return rc;
            }
        }
    }

    /**
     * Adds samples to IO Response Time, from read and write latencies
     *
     * @param resourceName performance attribute name
     * @param op           object path of the element
     * @param curTime      sample time
     * @param readHitLatency  read hit latency, used when readLatency is absent
     * @param readMissLatency  read miss latency, used when readLatency is absent
     * @param readLatency  read latency
     * @param writeLatency  write latency
     * @param totalIos    total IO count
     * @return the tracker's result, or -1 if no tracker is registered or no values are usable
     */
    private int addIOResponseTimeByRWLatency(String resourceName, CIMObjectPath op,
                                             Calendar curTime, Long readHitLatency, Long readMissLatency,
                                             Long readLatency, Long writeLatency, Long totalIos) {

        // Combines read and write latency counters over total IOs. totalIos is unboxed in both
        // branches, so it must be non-null, as collectStatistic ensures before calling.
        synchronized (lock) {
            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resource list is null, returning from CAS_AddIOResponseTimeByRWLatency");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "raperf is null, returning from CAS_AddIOResponseTimeByRWLatency");
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = -1;
                // Plain read latency plus write latency is preferred; the hit and miss pair is the
                // fallback.
                if (readLatency != null && writeLatency != null) {
                    rc = raperf.addIoResponseTimeByRwLatency(curTime, BigInteger.valueOf(readLatency.longValue()),
                            BigInteger.valueOf(writeLatency.longValue()), BigInteger.valueOf(totalIos.longValue()));

                } else if (readHitLatency != null && readMissLatency != null && writeLatency != null) {
                    // Hit, miss and write latency changes are summed and divided by the total IO
                    // change.
                    rc = raperf.addResponseTimeByReadHitMissWriteLatency(curTime, BigInteger.valueOf(readHitLatency.longValue()),
                            BigInteger.valueOf(readMissLatency.longValue()), BigInteger.valueOf(writeLatency.longValue()),
                            BigInteger.valueOf(totalIos.longValue()));
                }
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }


    /**
     * Adds samples to Average Qdepth objects
     */
    private int addQDepth(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        // Queue-depth path: forwards the raw value. There is no timestamp, so every call appends
        // an entry, even when the device has not produced new data.
        synchronized (lock) {

            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }

            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addQDepth(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Total IOps objects
     */
    private int addRequests(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        // Forwards a cumulative request counter; the tracker appends its change since the previous
        // call.
        synchronized (lock) {

            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addRequests(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Queue Latency Time Qdepth objects
     */
    private int addTime(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        // Forwards a time counter to addLatency, which appends its change since the previous call
        // rather than a rate per second.
        synchronized (lock) {

            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addLatency(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Average IO Size Qdepth objects
     */
    private int addKBytes(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        // Forwards a kilobyte counter to addIOSize, which appends its change since the previous
        // call.
        synchronized (lock) {

            Hashtable<CIMObjectPath, RateTracker> resourceList = perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addIOSize(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Raises the stored maximum to the given value if it is not smaller.
     */
    public static void updateMaxValue(Integer value) {
        // Keeps the larger value, ties included: stored 10 and value 12 gives 12, value 8 leaves
        // 10.
        if (BulkStatsCollector.maxValue.intValue() <= value.intValue()) {
            BulkStatsCollector.maxValue = value;
        }
    }

    /**
     * Affects every collector at once because the field is static; it scales all time counters
     * passed in later.
     */
    public static void setScaleFactor(long scaleFactor) {
        BulkStatsCollector.scaleFactor = scaleFactor;
    }

    public static long getScaleFactor() {
        return scaleFactor;
    }

    public static int getMaxValue() {
        return maxValue;
    }

    public void collectData() {
        // Per-path collection: for every registered attribute and path it fetches the statistics
        // instance and passes it to collectStatistic. The lock is held for the whole pass,
        // including the getInstance calls, so add calls from other threads wait until it ends.
        synchronized (lock) {
            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Inside CAS_collectData method");
            Hashtable<CIMObjectPath, RateTracker> resourceTable;
            // Cache of fetched instances for this call only, so a path registered under several
            // attributes is fetched once per pass.
            HashMap<CIMObjectPath, CIMInstance> allInstances = new HashMap<CIMObjectPath, CIMInstance>();
            String perfAttrName;


            if (perfAttrResourceTables.isEmpty()) {
                Logger.log(LogCategory.PERF, LogLevel.DEBUG, "PerfAttr_to_ResourceList table is empty. Returning from CAS_collectData");
                return;
            }

            // iterate through perf attribute names
            for (Enumeration<String> attrNames = perfAttrResourceTables.keys(); attrNames.hasMoreElements(); ) {
                perfAttrName = attrNames.nextElement();
                // SPA/SPB response times are only collected for Symm systems
                if (!(systemPath.toString().contains("Symm")) && (perfAttrName.equalsIgnoreCase("SPAResponseTime") ||
                        perfAttrName.equalsIgnoreCase("SPBResponseTime"))) {
                    continue;
                }

                resourceTable = perfAttrResourceTables.get(perfAttrName);

                // An empty inner table ends the whole pass with return, so attributes enumerated
                // after it are skipped this time.
                if (resourceTable.isEmpty()) {
                    Logger.log(LogCategory.PERF, LogLevel.DEBUG, "resourceTable table is empty. Returning from CAS_collectData");
                    return;
                } else {
                    for (Enumeration<CIMObjectPath> paths = resourceTable.keys(); paths.hasMoreElements(); ) {
                        CIMObjectPath op = paths.nextElement();
                        CIMInstance statInstance = null;

                        try {


                            // A cache hit avoids a second getInstance for the same path in this
                            // pass.
                            if (allInstances.containsKey(op)) {
                                statInstance = allInstances.get(op);
                            } else {
                                // The instance is fetched without qualifiers and with all
                                // properties (null property list).
                                statInstance = client.getInstance(op, false, false, null);
                                allInstances.put(op, statInstance);
                            }

                            String instanceId = propertyReader.getStringProperty(statInstance, "InstanceID");
                            // Only WBEMException is caught in this loop; any other exception from
                            // these reads leaves the method and skips the remaining paths and
                            // attributes.
                            propertyReader.getNumericProperty(statInstance, "ElementType").intValue();

                            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "Collecting data for " + perfAttrName +
                                    "for instanceID: " + instanceId);
                            // collectStatistic re-enters the lock through hasEntry and the add
                            // methods, which Java monitors allow for the same thread.
                            collectStatistic(perfAttrName, statInstance);
                        }
                        catch (WBEMException e) {
                            Logger.log(LogCategory.PERF, LogLevel.DEBUG, "WBEMException in CAS_collectData. " + ExceptionUtil.getStackTrace(e));
                        }
                    } // for each op in resource
                } // resourcetable is not null
            } // for each resource in resourcelist

            return;
        }
    }

    /**
     * Null-tolerant parse for bulk fields: '42' gives 42, while null or non-numeric text such as
     * 'n/a' gives null, which the tracker then treats as a missing counter.
     */
    private BigInteger parseBigInteger(String bi) {
        if (bi == null) {
            return null;
        }

        try {
            return new BigInteger(bi);
        } catch (Exception e) {
            return null;
        }
    }

	/**
	 * Fetches the statistics collection in one call and feeds every
	 * counter row to the matching rate trackers
	 */
	public void collectDataBulk()
	{
		// Bulk path: one GetStatisticsCollection call returns text blocks of ';'-separated rows,
		// each row holding an instance ID, an element type, a statistic time and counter values
		// named by csvSequences. Each row becomes a name-to-value map, and every counter name is
		// routed to the same add methods collectStatistic uses. The lock is held for the whole
		// call.
		synchronized( lock ) {
			Logger.log( LogCategory.STATS , LogLevel.DEBUG , "Inside CAS_collectDataBulk method " );
			if( perfAttrResourceTables.isEmpty() ) {
				Logger.log( LogCategory.STATS , LogLevel.ERROR ,
						"PerfAttr_to_ResourceList table is empty. Returning from CAS_collectDataBulk" );
				return;
			}
			// invokeMethod writes the returned Statistics value into this one-element output
			// array.
			CIMArgument[] outArgs = new CIMArgument[1];
			outArgs[0] = new CIMArgument( "Statistics" , CIMDataType.STRING_T , new String() );
			try {
				// A failure of the call itself, or any exception outside the per-row and
				// per-counter guards below, goes to the outer catch and ends the whole bulk pass.
				client.invokeMethod( statServicePath , "GetStatisticsCollection" ,
						new CIMArgument[] { new CIMArgument( "StatisticsFormat" , CIMDataType.UINT16_T ,
						new UnsignedInteger16( 2 ) ) } , outArgs );
				String[] counters;
				// The SPA and SPB response times are included only when the system path contains
				// the same marker that registerAllAttributes tests.
				if( systemPath.toString().contains( "Symm" ) ) {
					counters = new String[] { "PercentUtilization", "TotalIOBitRate", "ReadIOBitRate", "WriteIOBitRate",
							"TotalIORate", "ReadIORate", "WriteIORate", "PercentRead", "PercentWrite", "AvgReadSize",
							"AvgWriteSize", "PercentReadHit", "PercentWriteHit", "IOResponseTime", "ReadResponseTime",
							"WriteResponseTime", "SPAResponseTime", "SPBResponseTime" };
				}
				else {
					counters = new String[] { "PercentUtilization", "TotalIOBitRate", "ReadIOBitRate", "WriteIOBitRate",
							"TotalIORate", "ReadIORate", "WriteIORate", "PercentRead", "PercentWrite", "AvgReadSize",
							"AvgWriteSize", "PercentReadHit", "PercentWriteHit", "IOResponseTime" };
				}
				// A value of another type throws ClassCastException, which the outer catch logs.
				String[] statsBlocks = (String[]) outArgs[0].getValue();
				for( int i = 0; i < statsBlocks.length; i++ ) {
					// Each block holds several rows separated by newlines.
					String[] lines = statsBlocks[i].split( "\n" );
					for( int row = 0; row < lines.length; row++ ) {
						Logger.log( LogCategory.STATS , LogLevel.DEBUG , "Processing: " + lines[row] );
						// row format: InstanceID;ElementType;StatisticTime;values...
						String[] fields = lines[row].split( ";" );
						String[] csvSequence;
						try {
							// The element type column selects the layout; a missing or non-numeric
							// column throws, and only this row is skipped.
							csvSequence = csvSequences.get( new UnsignedInteger16( fields[1] ) );
						} catch( Exception e ) {
							Logger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Exception. Unable to get values from bulk stats for rows " + row );
							continue;
						}
						// No layout registered for this element type: the row cannot be mapped and
						// is skipped.
						if( csvSequence == null ) {
							Logger.log( LogCategory.STATS , LogLevel.ERROR , "Unable to get CSV Sequence for ElementType: " + fields[1] );
							continue;
						}
						// The instance ID must have been recorded by registerAllAttributes;
						// otherwise the row is skipped.
						CIMObjectPath path = instancePaths.get( fields[0] );
						if( path == null ) {
							Logger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Unable to get object path for instance id: " + fields[0] );
							continue;
						}
						// The hash of the registered path rebuilds the same counter:hex key that
						// registerAttribute stored.
						int pathHash = path.hashCode();
						// A length mismatch is only logged; the map below pairs indexes up to the
						// shorter of the two arrays.
						if( fields.length != csvSequence.length ) {
							Logger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Number of values in array do not match expected number " + fields.length + " "
									+ csvSequence.length );
						}
						for( int j = 0; j < fields.length; j++ ) {
							Logger.log( LogCategory.STATS , LogLevel.DEBUG , "Value " + j + " = " + fields[j] );
						}
						for( int j = 0; j < csvSequence.length; j++ ) {
							Logger.log( LogCategory.STATS , LogLevel.DEBUG , "CSVSequence " + j + " = " + csvSequence[j] );
						}
						// map counter name -> raw value, skipping the three leading columns
						Hashtable<String, String> counterValues = new Hashtable<String, String>();
						// Columns 0 to 2 hold ID, type and time, so pairing starts at 3. Example:
						// layout {ID, Type, Time, TotalIOs, KBytesRead} and row {v1, n, s, 100,
						// 800} give TotalIOs=100 and KBytesRead=800.
						if( fields.length <= csvSequence.length ) {
							Logger.log( LogCategory.STATS , LogLevel.DEBUG ,
									"values map vals are less than csvSequence map counters" );
							for( int j = 3; j < fields.length; j++ ) {
								counterValues.put( csvSequence[j] , fields[j] );
							}
						}
						else {
							Logger.log( LogCategory.STATS , LogLevel.DEBUG ,
									"csvSequence map counters are less than values map vals" );
							// More values than names: the extra trailing values are dropped.
							for( int j = 3; j < csvSequence.length; j++ ) {
								counterValues.put( csvSequence[j] , fields[j] );
							}
						}
						if( counters != null ) {
							// Parsed once per row and shared by all counters. It is outside the
							// per-counter try, so a time string of the wrong length throws to the
							// outer catch and stops the remaining rows and blocks.
							Calendar calendar = parseCimDateTime( fields[2] );
							for( int j = 0; j < counters.length; j++ ) {
								String counter = counters[j];
								try {
									// A counter not registered for this path is logged and
									// skipped; the same counter list is tried for every row.
									if( attributeEntries.get( counter + ":" + Integer.toHexString( pathHash ) ) == null ) {
										Logger.log( LogCategory.STATS , LogLevel.ERROR ,
												"Unable to get ResourceAttribPerf object for Resource " + fields[0]
												+ " Attribute " + counter );
									}
									else if( counter.equals( "PercentUtilization" ) && counterValues.get( "IdleTimeCounter" ) != null ) {
										// Each branch needs its named values present; when one is
										// absent the counter gets no entry for this row. Values
										// that do not parse become null through parseBigInteger.
										addPercentUtilization( counter , path , calendar ,
												parseBigInteger( counterValues.get( "IdleTimeCounter" ) ) ,
												parseBigInteger( counterValues.get( "IOTimeCounter" ) ) );
									}
									else if( counter.equals( "TotalIOBitRate" ) && counterValues.get( "KBytesTransferred" ) != null ) {
										addIoBitRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "KBytesTransferred" ) ) , null , null );
									}
									else if( counter.equals( "ReadIOBitRate" ) && counterValues.get( "KBytesRead" ) != null ) {
										addIoBitRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "KBytesRead" ) ) , null , null );
									}
									else if( counter.equals( "WriteIOBitRate" ) && counterValues.get( "KBytesWritten" ) != null ) {
										addIoBitRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "KBytesWritten" ) ) , null , null );
									}
									else if( counter.equals( "TotalIORate" ) && counterValues.get( "TotalIOs" ) != null ) {
										addIoRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "TotalIOs" ) ) , null , null );
									}
									else if( counter.equals( "ReadIORate" ) && counterValues.get( "ReadIOs" ) != null ) {
										// Read and write IO rates also pass the sequential counts,
										// which addIORate adds to the IO change when present.
										addIoRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "ReadIOs" ) ) ,
												parseBigInteger( counterValues.get( "EMCSequentialReadIOs" ) ) , null );
									}
									else if( counter.equals( "WriteIORate" ) && counterValues.get( "WriteIOs" ) != null ) {
										addIoRate( counter , path , calendar ,
												parseBigInteger( counterValues.get( "WriteIOs" ) ) ,
												parseBigInteger( counterValues.get( "EMCSequentialWriteIOs" ) ) , null );
									}
									else if( counter.equals( "PercentRead" ) && counterValues.get( "ReadIOs" ) != null
											&& counterValues.get( "TotalIOs" ) != null ) {
										addPercentIo( counter , path , calendar ,
												parseBigInteger( counterValues.get( "TotalIOs" ) ) ,
												parseBigInteger( counterValues.get( "ReadIOs" ) ) );
									}
									else if( counter.equals( "PercentWrite" ) && counterValues.get( "WriteIOs" ) != null
											&& counterValues.get( "TotalIOs" ) != null ) {
										addPercentIo( counter , path , calendar ,
												parseBigInteger( counterValues.get( "TotalIOs" ) ) ,
												parseBigInteger( counterValues.get( "WriteIOs" ) ) );
									}
									else if( counter.equals( "AvgReadSize" ) && counterValues.get( "ReadIOs" ) != null
											&& counterValues.get( "KBytesRead" ) != null ) {
										addIoSize( counter , path , calendar ,
												parseBigInteger( counterValues.get( "KBytesRead" ) ) ,
												parseBigInteger( counterValues.get( "ReadIOs" ) ) );
									}
									else if( counter.equals( "AvgWriteSize" ) && counterValues.get( "WriteIOs" ) != null
											&& counterValues.get( "KBytesWritten" ) != null ) {
										addIoSize( counter , path , calendar ,
												parseBigInteger( counterValues.get( "KBytesWritten" ) ) ,
												parseBigInteger( counterValues.get( "WriteIOs" ) ) );
									}
									else if( counter.equals( "PercentReadHit" ) && counterValues.get( "TotalIOs" ) != null
											&& counterValues.get( "ReadHitIOs" ) != null ) {
										addSample( counter , path , calendar ,
												parseBigInteger( counterValues.get( "TotalIOs" ) ) ,
												parseBigInteger( counterValues.get( "ReadHitIOs" ) ) );
									}
									else if( counter.equals( "PercentWriteHit" ) && counterValues.get( "TotalIOs" ) != null
											&& counterValues.get( "WriteHitIOs" ) != null ) {
										addSample( counter , path , calendar ,
												parseBigInteger( counterValues.get( "TotalIOs" ) ) ,
												parseBigInteger( counterValues.get( "WriteHitIOs" ) ) );
									}
									else if( counter.equals( "IOResponseTime" ) ) {
										// Same preference as collectStatistic, except that the
										// latency-based third choice is not tried here.
										if( counterValues.get( "TotalIOs" ) != null && ( counterValues.get( "IOTimeCounter" ) != null
												|| counterValues.get( "IdleTimeCounter" ) != null ) ) {
											addIoResponseTime( counter , path , calendar ,
													parseBigInteger( counterValues.get( "TotalIOs" ) ) ,
													parseBigInteger( counterValues.get( "IOTimeCounter" ) ) ,
													parseBigInteger( counterValues.get( "IdleTimeCounter" ) ) );
										}
										else if( counterValues.get( "EMCSampledReads" ) != null
												&& counterValues.get( "EMCSampledReadsTime" ) != null
												&& counterValues.get( "EMCSampledWrites" ) != null
												&& counterValues.get( "EMCSampledWritesTime" ) != null ) {
											// Reached only when the first choice lacks its inputs.
											addResponseTimeRange( counter , path , calendar ,
													parseBigInteger( counterValues.get( "EMCSampledReads" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledReadsTime" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledWrites" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledWritesTime" ) ) );
										}
									}
									else if( counter.equals( "ReadResponseTime" ) && counterValues.get( "EMCSampledReads" ) != null
											&& counterValues.get( "EMCSampledReadsTime" ) != null ) {
										// Only the sampled form is tried here; the latency
										// fallback of collectStatistic is not.
										addResponseTime( counter , path , calendar ,
												parseBigInteger( counterValues.get( "EMCSampledReads" ) ) ,
												parseBigInteger( counterValues.get( "EMCSampledReadsTime" ) ) );
									}
									else if( counter.equals( "WriteResponseTime" ) && counterValues.get( "EMCSampledWrites" ) != null
											&& counterValues.get( "EMCSampledWritesTime" ) != null ) {
										addResponseTime( counter , path , calendar ,
												parseBigInteger( counterValues.get( "EMCSampledWrites" ) ) ,
												parseBigInteger( counterValues.get( "EMCSampledWritesTime" ) ) );
									}
									else if( counter.equals( "SPAResponseTime" ) ) {
										// All six values must be present; otherwise the instance
										// is fetched and collectStatistic reads them as
										// properties, re-entering the lock on this thread.
										if( counterValues.get( "EMCSPAOutstandingRequests" ) != null
												&& counterValues.get( "EMCSPANonZeroRequestArrivals" ) != null
												&& counterValues.get( "EMCSPAReadIOs" ) != null
												&& counterValues.get( "EMCSPAWriteIOs" ) != null
												&& counterValues.get( "EMCSPAIOTimeCounter" ) != null
												&& counterValues.get( "EMCSPAIdleTimeCounter" ) != null ) {
											addResponseTimeStats( counter , path , calendar ,
													parseBigInteger( counterValues.get( "EMCSPAOutstandingRequests" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPANonZeroRequestArrivals" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPAReadIOs" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPAWriteIOs" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPAIOTimeCounter" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPAIdleTimeCounter" ) ) );
										}
										else {
											// fall back to the instance property
											collectStatistic( "SPAResponseTime" , client.getInstance( path , false , false , null ) );
										}
									}
									else if( counter.equals( "SPBResponseTime" ) ) {
										if( counterValues.get( "EMCSPBOutstandingRequests" ) != null
												&& counterValues.get( "EMCSPBNonZeroRequestArrivals" ) != null
												&& counterValues.get( "EMCSPBReadIOs" ) != null
												&& counterValues.get( "EMCSPBWriteIOs" ) != null
												&& counterValues.get( "EMCSPBIOTimeCounter" ) != null
												&& counterValues.get( "EMCSPBIdleTimeCounter" ) != null ) {
											addResponseTimeStats( counter , path , calendar ,
													parseBigInteger( counterValues.get( "EMCSPBOutstandingRequests" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPBNonZeroRequestArrivals" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPBReadIOs" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPBWriteIOs" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPBIOTimeCounter" ) ) ,
													parseBigInteger( counterValues.get( "EMCSPBIdleTimeCounter" ) ) );
										}
										else {
											// fall back to the instance property
											collectStatistic( "SPBResponseTime" , client.getInstance( path , false , false , null ) );
										}
									}
								} catch( Exception e ) {
									// A failure in one counter is logged and the loop moves on to
									// the next counter of the same row.
									Logger.log( LogCategory.STATS , LogLevel.ERROR ,
											"exception in stats collection for counter:" + counter
											+ " for obj path: " + path + " " + e.getMessage() );
									Logger.log( LogCategory.STATS , LogLevel.ERROR , ExceptionUtil.getStackTrace( e ) );
								}
							}
						}
					}
				}
			} catch( Exception e ) {
				// Anything outside the per-row and per-counter guards lands here and ends the
				// pass; samples already added stay in their trackers.
				Logger.log( LogCategory.STATS , LogLevel.ERROR , "Unable to call GetStatisticsCollection method: " + e.getMessage() );
				Logger.log( LogCategory.STATS , LogLevel.ERROR , ExceptionUtil.getStackTrace( e ) );
			}
			return;
		}
	}
		
	//Inner class to track rate from the instance
	/**
	 * Keeps the last sample of latency and I/O counters for one RAP state and builds
	 * a comma-separated list of average response times from successive samples.
	 */
	public class RateTracker
	{
		/**
		 * Comma-separated output for the current interval. A bare ',' stands for an empty slot,
		 * and a trailing comma lets the next value be appended without another separator, for
		 * example '' then ',' then ',5.0' then ',5.0,6.0'. Cleared by resetRate.
		 */
		private String rateList = "";
		
		/**
		 * Previous-sample counters, each starting at -1, which the add methods read as 'no
		 * previous value'. Several add methods reuse the same fields for different counters, so
		 * which fields matter depends on the add method this tracker's attribute is fed through.
		 */
		private BigInteger kbytesCount;
		private BigInteger ioHitCount;
		private BigInteger ioCount;
		private BigInteger totalIoCount;
		private BigInteger lastTimeCounter;
		private BigInteger lastTimeCount;

		/**
		 * Previous latency counters for the latency-based methods: latency holds a plain read or
		 * write latency, and sampledWritesTime holds the write latency in the combined methods.
		 */
		private BigInteger readHitLatency;
		private BigInteger readMissLatency;
		private BigInteger latency;
		private BigInteger sampledWritesTime;
		
		/**
		 * Last computed value, repeated when a sample carries the same statistic time; -1 until
		 * the first rate, and while it is negative a repeat appends an empty slot.
		 */
		private double lastRate;
		
		
		/**
		 * Statistic time of the previous sample; an equal time on the next call means no new data,
		 * so the last value is repeated.
		 */
		private Calendar lastCalendar = null;
		/**
		 * Start time of the current list: set on the first sample and moved to lastCalendar by
		 * resetRate.
		 */
		public Calendar activeCalendar = null;

		/**
		 * Previous idle and IO time counters, written by the utilization, bit-rate and IO
		 * response-time methods.
		 */
		public BigInteger idleTime = null;
		public BigInteger ioTimeCounter = null;
		/**
		 * Holds the previous sequential IO count, sampled writes or write IOs, depending on the
		 * add method.
		 */
		private BigInteger lastRawValue = null;
		

		/**
		 * Statistics path given at registration; every add method returns -1 while it is null.
		 */
		private CIMObjectPath objectPath = null;
		/**
		 * Element path given at registration; dumpData hashes it for the line prefix and
		 * findEntryPath returns its string form.
		 */
		private CIMObjectPath elementPath;

		private String elementType;

		/**
		 * Entity name passed at registration; dumpData uses it in both the writer key and the line
		 * prefix.
		 */
		private String elementId;

		/**
		 * Statistic instance ID passed at registration; it appears in logs and in resetRate's
		 * message.
		 */
		private String elementName;
		
		/**
		 * The constructor initializes the counters to -1
		 */
		public RateTracker(String id, CIMObjectPath elementPath, String name, CIMObjectPath instancePath)
		{
			// Every counter starts at -1, so the first sample of any add method takes the
			// bootstrap branch and appends an empty slot instead of a rate.
			lastCalendar = null;
			activeCalendar = null;
			elementId = id;
			this.elementPath = elementPath;
			elementName = name;
			kbytesCount = new BigInteger("-1");
			ioHitCount = new BigInteger("-1");
			ioCount = new BigInteger("-1");
			totalIoCount = new BigInteger("-1");
			lastTimeCounter = new BigInteger("-1");
			lastTimeCount = new BigInteger("-1");
			idleTime = new BigInteger("-1");
			ioTimeCounter = new BigInteger("-1");
			lastRawValue = new BigInteger("-1");
			readHitLatency = new BigInteger("-1");
			readMissLatency = new BigInteger("-1");
			latency = new BigInteger("-1");
			sampledWritesTime = new BigInteger("-1");
			objectPath = instancePath;
			rateList = "";
			lastRate = -1;
		}

			
		/**
		 * Reports a rollover when any pair {new, previous} with both values present has new below
		 * previous, for example {5, 900} after a counter wraps. A non-negative new value is never
		 * below the stored -1. Null members are skipped, so a pair with missing data cannot by
		 * itself force a rollover.
		 */
		private boolean isRollover(BigInteger[][] counters) {
			 
			for ( int i=0; i < counters.length; i++) {
				
				if ( counters[i][0] != null && counters[i][1] != null){
					// BigInteger.compareTo returns exactly -1, 0 or 1, so == -1 means less than.
					if (counters[i][0].compareTo(counters[i][1]) == -1)
							return true;
				}
			}

			return false;
		}

		
		public String getRateList()
		{
			return rateList;
		}

		/*
		 * Return the element id that holds the rate of this object 
		 */
		public String getElementId() {
			
			return elementId;
		}

		/*
		 * Return the element name that holds the rate of this object 
		 */
		public String getElementName() {
			
			return elementName;
		}
		
		/**
		 * Starts a new interval: clears the list and marks its start at the previous sample time.
		 * Counters and lastRate are kept, so the next sample is compared with the last one seen
		 * before the reset.
		 */
		public void resetRate() {
			
			Logger.log( LogCategory.STATS , LogLevel.DEBUG , "resetting RAP for" + elementName );

			// lastCalendar may still be null if no sample arrived yet.
			activeCalendar = lastCalendar;
			rateList = "";
		}

		public CIMObjectPath getElementPath() {
			
			return elementPath;
		}

		public String getElementType() {
			
			return elementType;
		}
		
		/*
		 * Return the instance path of this object 
		 */
		public CIMObjectPath getInstancePath() {
			
			return(objectPath);
		}
		
		/**
		 * Rounds to at most two decimals by formatting with '#.##' and parsing back: 3.14159 gives
		 * 3.14 and 7.0 stays 7.0. The root locale keeps '.' as decimal separator, so
		 * Double.valueOf can read the text whatever the default locale is.
		 */
		double round2(double val) {
		    String newVal;

		    // A new formatter per call keeps the method free of shared formatter state.
		    DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		    newVal = twoDForm.format( val );
		    return Double.valueOf( newVal );
		}
		
		
	
		/**
		 * Appends the busy time elapsed since the previous sample to the rate list
		 * 
		 * @param calendar
		 * @param timeCount
		 * @return
		 */
		public int addBusyTime(Calendar calendar, BigInteger timeCount) 
		{		
										
			// Appends the rounded raw change of a busy-time counter, not a rate per second: from
			// 1,200 to 1,500 gives 300.0. A repeated statistic time repeats lastRate, the first
			// sample adds an empty slot, and a lower value than before adds an empty slot as a
			// rollover.
			if( objectPath == null ) {
				return -1;
			}
			
			// calendar must be non-null, since equals is called on it.
			if( calendar.equals( lastCalendar )) {
				// skip this as the timestamp is same as observation one
				// prev run rate shall be the output
				if( !rateList.equals("") && !rateList.endsWith( "," )) rateList += "," + lastRate;
				else {
					if( lastRate < 0 ) {
						rateList += ",";
					}
					else {
						// lastRate value
						rateList += lastRate;
						}
				}
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,
						"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList (ms)= " + rateList + " " 
						+ ". NewTimeCount : " + timeCount 
						+ " LastTimeCount : " + lastTimeCount + "\n\n");
				return 0;
			}
			
			// rate tracking not initialized -1, 
			if( lastTimeCount.compareTo( BulkStatsCollector.zero ) <0 && rateList.length() <= 0 ) {
				// just pushNull and track it for the future
				rateList += ",";
				// The bootstrap branch runs only when no previous count exists and the list is
				// still empty; it records the current wall time, not the sample time.
				activeCalendar = Calendar.getInstance();
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,
						"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + rateList + " " 
						+ ". NewTimeCount : " + timeCount + "\n\n");
			}
			else {
				try {
					// handle rollover

					if( isRollover( new BigInteger[][] {{ timeCount, lastTimeCount }} ) ) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						// rollover :
						// invalidate the interval as rollover happened and move on 
						rateList += ",";
					}
					else {
						// proceed ...
					
						long timeVal = timeCount.subtract( lastTimeCount ).longValue();
						
		    			// get the rate for the counter
						double rate = round2( timeVal );
						// Negative values are clamped to 0 before being stored as lastRate.
						if( rate < 0 ) rate = 0.0;
						
						// lastRate value
						lastRate = rate;
						
						// append
						if( !rateList.equals("") && !rateList.endsWith( "," )) rateList += "," + Double.toString( rate );
						else rateList += Double.toString( rate );
					}
					
					Logger.log(LogCategory.STATS, LogLevel.DEBUG,
							"RAP State: " + Integer.toHexString(objectPath.hashCode())
							+ ". RateList (ms)= " + rateList + " " 
							+ ". NewTimeCount : " + timeCount 
							+ " LastTimeCount : " + lastTimeCount + "\n\n");

				} catch( Exception e ) {
					Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddBusyTime");
					Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
				}
			}

			//save counters
			lastTimeCount = timeCount;
			// The new count and time become the baseline on every path except the equal-time
			// return, so after a rollover the wrapped value is the new reference.
			lastCalendar = calendar;
			return 0;
		}

		/**
		 * Appends average read latency per read over the interval: (hit latency change + miss
		 * latency change) / read count change, with Long division truncating before round2.
		 * Example: hit 100 to 220, miss 50 to 430 and reads 1,000 to 1,100 give (120 + 380) / 100
		 * = 5.0. No read change gives 0.0.
		 */
		public int addReadHitMissLatency(Calendar calendar, BigInteger readHitLatency,
				BigInteger readMissLatency, BigInteger ioCount) {
			if (objectPath == null) {
				return -1;
			}

			// Same statistic time as before: repeat lastRate, or add an empty slot while there is
			// none.
			if (calendar.equals(this.lastCalendar)) {
				// add the last rate again since we do not have a new value
				if (rateList.equals("") || rateList.endsWith(",")) {
					if (lastRate < 0) {
						rateList = rateList + ",";
					} else {
						rateList = rateList + lastRate;
					}
				} else {
					rateList = rateList + "," + lastRate;
				}
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList (ms)= " + this.rateList + " " + ". NewReadHitLatency : " + readHitLatency
						+ " LastReadHitLatency : " + this.readHitLatency + ". NewReadMissLatency : " + readMissLatency+ 
						" LastReadMissLatency : " + this.readMissLatency + ". NewReadIops: " + ioCount
						+ " LastReadIops: " + this.ioCount + "\n\n");
				return 0;
			}

			// only calculate the rate once a previous sample exists or the rate list has started.
			// Otherwise the new numbers are really where we started from,
			// so we just add a comma to the rate list.
			if ((this.readHitLatency.compareTo(BulkStatsCollector.zero) >= 0) || (this.readMissLatency.compareTo(BulkStatsCollector.zero) >= 0)
					|| (this.ioCount.compareTo(BulkStatsCollector.zero) >= 0) ||
					this.rateList.length() > 0) {
				try {
					// find out whether the counters rolled over
					BigInteger[][] counters = {
							{ readHitLatency, this.readHitLatency },
							{ readMissLatency, this.readMissLatency },
							{ ioCount, this.ioCount }

					};

					// Any of the three counters going down counts as a rollover and adds an empty
					// slot.
					if (isRollover(counters)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadHitLatency = (readHitLatency.subtract(
								this.readHitLatency)).longValue();
						Long differenceReadMissLatency = (readMissLatency.subtract(
								this.readMissLatency)).longValue();
						Long latencyDelta = differenceReadHitLatency + differenceReadMissLatency;
						Long ioDifference = (ioCount.subtract(this.ioCount)).longValue();

						// A zero or negative IO change leaves rate at 0.0, which is still appended
						// and stored as lastRate.
						if (ioDifference > 0)
						{
							// Long / Long truncates: 499 / 100 is 4, so round2 only ever sees
							// whole numbers here.
							rate = round2(latencyDelta / ioDifference);
						}
						// for rate < 0, we will use 0
						if (rate < 0){
							rate = 0;
						}
						this.lastRate = rate;
						if ((this.rateList.equals("")) || (this.rateList.endsWith(","))) {
							this.rateList = this.rateList + Double.toString(rate);
						} else {
							this.rateList = this.rateList + "," + Double.toString(rate);
						}
					}
					Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
							+ ". RateList (ms)= " + this.rateList + " " + ". NewReadHitLatency : "
							+ readHitLatency + " LastReadHitLatency : " + this.readHitLatency 
							+ ". NewReadMissLatency : " + readMissLatency + " LastReadMissLatency : " 
							+ this.readMissLatency + ". NewReadIops: " + ioCount + " LastReadIops: " + this.ioCount
							+ "\n\n");
				} catch (Exception ex) {
					Logger.log(LogCategory.STATS, LogLevel.ERROR,"Exception " + ex.toString()
					+ " in RAP_AddReadResponseTimeByReadHitMissLatency");
					Logger.log(LogCategory.STATS, LogLevel.ERROR,ExceptionUtil.getStackTrace(ex));
				}
			} else {
				// First sample: nothing to compare with, so an empty slot is added and the
				// counters below become the baseline.
				this.activeCalendar = Calendar.getInstance();
				this.rateList = this.rateList + ",";
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + this.rateList + " " + ". NewReadHitLatency : " + readHitLatency
						+ ". NewReadMissLatency : " + readMissLatency + ". NewReadIops: " + ioCount
						+ "\n\n");
			}

			// store the current values for future use
			this.readHitLatency = readHitLatency;
			// The new counters become the baseline on every path except the equal-time return.
			this.readMissLatency = readMissLatency;
			this.ioCount = ioCount;
			this.lastCalendar = calendar;
			return 0;
		}

		/**
		 * Appends latency change divided by IO change, truncated to a whole number before round2:
		 * latency 2,000 to 2,450 with IOs 300 to 400 gives 450 / 100 = 4.0. It serves both a plain
		 * read latency and a write latency.
		 */
		public int addReadWriteResponseTime(Calendar calendar, BigInteger latency, BigInteger ioCount) {
			if (objectPath == null) {
				return -1;
			}

			if (calendar.equals(this.lastCalendar)) {
				// add the last rate again since we do not have a new value
				if (rateList.equals("") || rateList.endsWith(",")) {
					if (lastRate < 0) {
						this.rateList = this.rateList + ",";
					} else {
						this.rateList = this.rateList + this.lastRate;
					}
				} else {
					this.rateList = this.rateList + "," + this.lastRate;
				}
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList (ms)= " + this.rateList + " " + ". NewLatency : "
						+ latency + " LastLatency : " + this.latency + ". NewReadIops: " + ioCount
						+ " LastReadIops: " + this.ioCount + "\n\n");
				return 0;
			}

			// only calculate the rate once a previous sample exists or the rate list has started.
			// Otherwise the new numbers are really where we started from,
			// so we just add a comma to the rate list.
			if ((this.latency.compareTo(BulkStatsCollector.zero) >= 0) || (this.ioCount.compareTo(BulkStatsCollector.zero) >= 0) ||
					this.rateList.length() > 0) {
				try {
					// find out whether the counters rolled over
					BigInteger[][] counters = {
							{ latency, this.latency },
							{ ioCount, this.ioCount }

					};

					if (isRollover(counters)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						// Both differences fit in long as long as the counters stay within long
						// range.
						Long difference = (latency.subtract(this.latency)).longValue();
						Long ioDifference = (ioCount.subtract(this.ioCount)).longValue();
						if (ioDifference > 0)
						{
							// Integer division; a zero IO change leaves the rate at 0.0.
							rate = round2(difference / ioDifference);
						}
						// for rate < 0, we will use 0
						if (rate < 0){
							rate = 0;
						}
						this.lastRate = rate;
						if ((this.rateList.equals("")) || (this.rateList.endsWith(","))) {
							this.rateList = this.rateList + Double.toString(rate);
						} else {
							this.rateList = this.rateList + "," + Double.toString(rate);
						}
					}
					Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
							+ ". RateList (ms)= " + this.rateList + " " + ". NewLatency : "
							+ latency + " LastLatency : " + this.latency + ". NewReadIops: " + ioCount
							+ " LastReadIops: " + this.ioCount + "\n\n");
				} catch (Exception ex) {
					Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()
							+ " in RAP_AddReadWriteResponseTime");
					Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex));
				}
			} else {
				// First sample: empty slot, and the counters below become the baseline.
				this.rateList = this.rateList + ",";
				this.activeCalendar = Calendar.getInstance();
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + this.rateList + " " + ". NewLatency : "
						+ latency + ". NewReadIops: " + ioCount
						+ "\n\n");
			}

			// store the current values for future use
			this.latency = latency;
			this.ioCount = ioCount;
			this.lastCalendar = calendar;
			return 0;
		}

		/**
		 * Overall response time from read hit, read miss and write latency counters over total
		 * IOs: the three changes are summed and divided by the IO change. Example: changes 100,
		 * 300 and 200 over 150 IOs give 600 / 150 = 4.0.
		 */
		public int addResponseTimeByReadHitMissWriteLatency(Calendar calendar, BigInteger readHitLatency,
				BigInteger readMissLatency, BigInteger sampledWritesTime, BigInteger totalIOCount) {
			if (objectPath == null) {
				return -1;
			}

			if (calendar.equals(this.lastCalendar)) {
				// add the last rate again since we do not have a new value
				if (rateList.equals("") || rateList.endsWith(",")) {
					if (lastRate < 0) {
						this.rateList = this.rateList + ",";
					} else {
						this.rateList = this.rateList + this.lastRate;
					}
				} else {
					this.rateList = this.rateList + "," + this.lastRate;
				}
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,"Stats Time equal. RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList (ms)= " + this.rateList + " " + ". NewReadHitLatency : "
						+ readHitLatency + " LastReadHitLatency : " + this.readHitLatency +
						" NewReadMissLatency: " + readMissLatency + " LastReadMissLatency: " +
						this.readMissLatency + " NewWriteLatency: " + sampledWritesTime +
						" LastWriteLatency: " + this.sampledWritesTime + " NewTotalIoCount: " +  totalIOCount +
						" LastTotalIoCount: " + this.totalIoCount + "\n\n");
				return 0;
			}

			// only calculate the rate once a previous sample exists or the rate list has started.
			// Otherwise the new numbers are really where we started from,
			// so we just add a comma to the rate list.
			if ((this.readHitLatency.compareTo(BulkStatsCollector.zero) >= 0) || 
					this.rateList.length() > 0 || 
					(this.readMissLatency.compareTo(BulkStatsCollector.zero) >= 0) ||
					(this.sampledWritesTime.compareTo(BulkStatsCollector.zero) >= 0)) {
				try {
					// find out whether the counters rolled over
					BigInteger[][] counters = {
							{ readHitLatency, this.readHitLatency },
							{ readMissLatency, this.readMissLatency },
							{ sampledWritesTime, this.sampledWritesTime},
							{ totalIOCount, this.totalIoCount }

					};

					// Four pairs are tested, so a falling IO total also adds an empty slot.
					if (isRollover(counters)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadHit = (readHitLatency.subtract(this.readHitLatency)).longValue();
						Long differenceReadMiss = (readMissLatency.subtract(this.readMissLatency)).longValue();
						Long differenceWrite = (sampledWritesTime.subtract(this.sampledWritesTime)).longValue();
						Long ioDifference = (totalIOCount.subtract(this.totalIoCount)).longValue();
						Long latencyDelta = (differenceReadHit + differenceReadMiss + differenceWrite);

						long avg = 0;
						if (ioDifference > 0)
						{
							// Integer division; a zero or negative IO change leaves avg at 0.
							avg = (latencyDelta/ioDifference);
						}
						rate = round2(avg);
						// for rate < 0, we will use 0
						if (rate < 0){
							rate = 0;
						}
						this.lastRate = rate;
						if ((this.rateList.equals("")) || (this.rateList.endsWith(","))) {
							this.rateList = this.rateList + Double.toString(rate);
						} else {
							this.rateList = this.rateList + "," + Double.toString(rate);
						}
					}
					Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
							+ ". RateList (ms)= " + this.rateList + " " + ". NewReadHitLatency : "
							+ readHitLatency + " LastReadHitLatency : " + this.readHitLatency + 
							" NewReadMissLatency: " + readMissLatency + " LastReadMissLatency: " + this.readMissLatency
							+ " NewWriteLatency: " + sampledWritesTime + " LastWriteLatency: " + this.sampledWritesTime 
							+ " NewTotalIoCount: " + totalIOCount + " LastTotalIoCount: " + this.totalIoCount + "\n\n");
				} catch (Exception ex) {
					Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()
							+ " in RAP_AddResponseTimeByReadHitMissWriteLatency");
					Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex));
				}
			} else {
				this.activeCalendar = Calendar.getInstance();
				this.rateList = this.rateList + ",";
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + this.rateList + " " + ". NewReadHitLatency : "
						+ readHitLatency + ". NewReadMissLatency : " + readMissLatency +
						" NewWriteLatency: " + sampledWritesTime + "\n\n");
			}

			// store the current values for future use
			this.readHitLatency = readHitLatency;
			this.readMissLatency = readMissLatency;
			this.sampledWritesTime = sampledWritesTime;
			// totalIoCount is saved here, so the next call's IO change is measured from this
			// sample.
			this.totalIoCount = totalIOCount;
			this.lastCalendar = calendar;
			return 0;
		}

		/**
		 * Same scheme with one read latency counter: (read latency change + write latency change)
		 * / total IO change. Example: 250 and 350 over 120 IOs give 600 / 120 = 5.0.
		 */
		public int addIoResponseTimeByRwLatency(Calendar calendar, BigInteger latency,
				BigInteger sampledWritesTime, BigInteger totalIOCount) {
			if (objectPath == null) {
				return -1;
			}

			if (calendar.equals(this.lastCalendar)) {
				// add the last rate again since we do not have a new value
				if (rateList.equals("") || rateList.endsWith(",")) {
					if (lastRate < 0) {
						this.rateList = this.rateList + ",";
					} else {
						this.rateList = this.rateList + this.lastRate;
					}
				} else {
					this.rateList = this.rateList + "," + this.lastRate;
				}
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList (ms)= " + this.rateList + " " + ". NewReadLatency : "
						+ latency + " LastReadLatency : " + this.latency +
						" NewWriteLatency: " + sampledWritesTime + " LastWriteLatency: " + 
						this.sampledWritesTime + " NewTotalIoCount: " + totalIOCount + " LastTotalIoCount: " 
						+ this.totalIoCount + "\n\n");
				return 0;
			}

			// only calculate the rate once a previous sample exists or the rate list has started.
			// Otherwise the new numbers are really where we started from,
			// so we just add a comma to the rate list.
			if ((this.latency.compareTo(BulkStatsCollector.zero) >= 0) || 
					this.rateList.length() > 0 || 
					(this.sampledWritesTime.compareTo(BulkStatsCollector.zero) >= 0)) {
				try {
					// find out whether the counters rolled over
					BigInteger[][] counters = {
							{ latency, this.latency },
							{ sampledWritesTime, this.sampledWritesTime },
							{ totalIOCount, this.totalIoCount }
					};

					if (isRollover(counters)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadLatency = (latency.subtract(this.latency)).longValue();
						Long differenceWriteLatency = (sampledWritesTime.subtract(this.sampledWritesTime)).longValue();
						Long ioDifference = (totalIOCount.subtract(this.totalIoCount)).longValue();
						// Sum of the two latency changes, divided below by the IO change.
						Long latencyDelta = differenceReadLatency + differenceWriteLatency;

						long avg = 0;
						if ( ioDifference > 0)
						{
							// Integer division: 605 / 120 gives 5.
							avg = (latencyDelta/ioDifference);
						}

						rate = round2(avg);
						// for rate < 0, we will use 0
						if (rate < 0){
							rate = 0;
						}
						this.lastRate = rate;
						if ((this.rateList.equals("")) || (this.rateList.endsWith(","))) {
							this.rateList = this.rateList + Double.toString(rate);
						} else {
							this.rateList = this.rateList + "," + Double.toString(rate);
						}
					}
					Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode()) 
							+ ". RateList (ms)= " + this.rateList + " " + ". NewReadLatency : "
							+ latency + " LastReadLatency : " + this.latency + " NewWriteLatency: " 
							+ sampledWritesTime + " LastWriteLatency: " + this.sampledWritesTime + " NewTotalIoCount: " 
							+ totalIOCount + " LastTotalIoCount: " + this.totalIoCount + "\n\n");
				} catch (Exception ex) {
					Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()
							+ " in RAP_AddIOResponseTimeByRWLatency");
					Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex));
				}

			} else {
				this.activeCalendar = Calendar.getInstance();
				this.rateList = this.rateList + ",";
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + this.rateList + " " + ". NewReadLatency : "
						+ latency + " NewWriteLatency: " + sampledWritesTime +
						"NewTotalIOCount: " + totalIOCount + "\n\n");
			}

			// store the current values for future use
			this.latency = latency;
			this.sampledWritesTime = sampledWritesTime;
			this.lastCalendar = calendar;
			// Baseline update reached after a rate, a rollover or the bootstrap slot.
			this.totalIoCount = totalIOCount;
			return 0;
		}

        /**
         * Appends kilobytes per IO over the interval: kB change / IO change, e.g. 10,000 to 10,800
         * kB and 500 to 600 IOs give 800 / 100 = 8.0. Long division truncates before round2. A
         * repeated statistic time repeats lastRate, and no IO change appends 0.
         */
        public int addToIOSizeList(Calendar currentCalendar, BigInteger new_kbytesCount, BigInteger new_ioCount) {
            if (objectPath == null)
                return -1;

            // Don't advance the rate if no new stats arrived...
            if (currentCalendar.equals(lastCalendar)) {

                if (rateList.equals("") || rateList.endsWith(","))
                    if (lastRate < 0)
                        rateList += ",";
                    else
                        rateList += lastRate;
                else
                    rateList += "," + lastRate;

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (KBpIO)= " +
                                rateList + " " +
                                ". NewkbytesIOCount: " + new_kbytesCount +
                                " LastkBytesCount: " + kbytesCount +
                                " NewIOCount: " + new_ioCount +
                                " LastIOCount: " + ioCount + "\n\n", new Object[0]);

                return 0;
            }

            // Bootstrap the rate with blanks...
            if ((totalIoCount.compareTo(zero) < 0) && !(rateList.length() > 0) &&
                    !((kbytesCount != null) && (kbytesCount.compareTo(zero) >= 0))) {
                // Bootstrap also needs totalIoCount unset, and this method never writes it, so
                // after the first call kbytesCount and the list decide.
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " + rateList + " " +
                                ". NewbytesIO: " + new_kbytesCount +
                                " NewIOCount: " + new_ioCount + "\n\n", new Object[0]);
            } else {

                try {
                    BigInteger[][] counters = {
                            {new_kbytesCount, kbytesCount},
                            {new_ioCount, ioCount}
                    };
                    // Either counter falling adds an empty slot instead of a size.
                    if (isRollover(counters)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltakBytes = (new_kbytesCount.subtract(kbytesCount)).longValue();
                        long deltaIOCount = (new_ioCount.subtract(ioCount)).longValue();

                        // No IO change appends '0' and returns before the counters are saved, so
                        // the next sample is compared with the older values and lastCalendar stays
                        // as before.
                        if (deltaIOCount == 0) {

                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " IOCount has still not changed for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        // Integer division first: 850 / 100 gives 8, then round2 gives 8.0.
                        double kbytesPerIo = round2(deltakBytes / deltaIOCount);
                        if (kbytesPerIo < 0)
                            kbytesPerIo = 0;
                        lastRate = kbytesPerIo;
                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(kbytesPerIo);
                        else
                            rateList += "," + Double.toString(kbytesPerIo);
                    }

                    Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                            "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (KBpIO)= " +
                                    rateList + " " +
                                    ". NewkbytesIOCount: " + new_kbytesCount +
                                    " LastkBytesCount: " + kbytesCount +
                                    " NewIOCount: " + new_ioCount +
                                    " LastIOCount: " + ioCount + "\n\n", new Object[0]);

                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToIOSizeList", new Object[0]);
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
                }
            }
            // Baseline update reached after a size, a rollover or the bootstrap slot.
            kbytesCount = new_kbytesCount;
            ioCount = new_ioCount;
            lastCalendar = currentCalendar;
            return 0;
        }

        /**
         * Appends the share of one IO kind in total IOs over the interval: 100 * part change /
         * total change in long arithmetic, e.g. reads up 30 and total up 120 give 3,000 / 120 =
         * 25.0. No change in the total appends 0 without saving the counters.
         */
        public int addToPercentageIOList(Calendar currentCalendar, BigInteger new_TotalHostIO,
                     BigInteger new_ioCount) {
            if (objectPath == null) {
                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Stats obj path is null. Returning from RAP_AddToPercentageIOList method", new Object[0]);
                return -1;
            }

            // Don't advance the rate if no new stats arrived...
            if (currentCalendar.equals(lastCalendar)) {
                if (rateList.equals("") || rateList.endsWith(","))
                    if (lastRate < 0)
                        rateList += ",";
                    else
                        rateList += lastRate;
                else
                    rateList += "," + lastRate;

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " +
                                ". NewnowIOCount: " + new_ioCount +
                                " LastIOCount: " + ioCount +
                                " NewTotalIOCount: " + new_TotalHostIO +
                                " LastTotalIOCount: " + totalIoCount + "\n\n", new Object[0]);

                return 0;
            }

            // Bootstrap the rate with blanks...
            if ((totalIoCount.compareTo(zero) < 0) && !(rateList.length() > 0) &&
                    (ioCount.compareTo(zero) < 0)) {
                // Bootstrap needs both stored counters unset and an empty list.
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " + " NewTotalIOCOunt: " + new_TotalHostIO +
                                " NewIOCount: " + new_ioCount + "\n\n", new Object[0]);
            } else {
                try {
                    BigInteger[][] counters = {
                            {new_TotalHostIO, totalIoCount},
                            {new_ioCount, ioCount}
                    };
                    if (isRollover(counters)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltaTotalIOs = (new_TotalHostIO.subtract(totalIoCount)).longValue();
                        long deltaIOCount = (new_ioCount.subtract(ioCount)).longValue();
                        // A zero total change returns before the counters and time are saved.
                        if (deltaTotalIOs == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Delta TotalIO zero for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        // The product is computed in long before dividing, so 100 * 1 / 3 gives
                        // 33, not 33.33.
                        double percentRate = round2(100 * deltaIOCount / deltaTotalIOs);
                        if (percentRate < 0)
                            percentRate = 0;
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "deltaIOCount = " + Long.toString(deltaIOCount) +
                                "deltaTotalIOs = " + Long.toString(deltaTotalIOs) +
                                "percentRate = " + Double.toString(percentRate), new Object[0]);

                        lastRate = percentRate;
                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(percentRate);
                        else
                            rateList += "," + Double.toString(percentRate);
                    }
                    Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                            "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                    rateList + " " +
                                    ". NewnowIOCount: " + new_ioCount +
                                    " LastIOCount: " + ioCount +
                                    " NewTotalIOCount: " + new_TotalHostIO +
                                    " LastTotalIOCount: " + totalIoCount + "\n\n", new Object[0]);
                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToPercentageIOList", new Object[0]);
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
                }
            }
            // ioCount holds the part counter (reads or writes) and totalIoCount the total.
            ioCount = new_ioCount;
            totalIoCount = new_TotalHostIO;
            lastCalendar = currentCalendar;
            return 0;
        }

        /**
         * Appends the hit percentage over the interval: hit change * 100 / total change in long
         * arithmetic, e.g. 45 hits of 60 IOs give 75.0. No change in the total appends '100' and
         * returns without saving the counters or updating lastRate.
         */
        public int addToHitRateList(Calendar currentCalendar, BigInteger new_TotalHostIO,
                     BigInteger new_ioHitCount) {
            if (objectPath == null)
                return -1;
            // Don't advance the rate if no new stats arrived...
            if (currentCalendar.equals(lastCalendar)) {

                // This method logs nothing on the equal-time path.
                if (rateList.equals("") || rateList.endsWith(","))
                    if (lastRate < 0)
                        rateList += ",";
                    else
                        rateList += lastRate;
                else
                    rateList += "," + lastRate;

                return 0;
            }

            // Bootstrap the rate with blanks...
            if ((totalIoCount.compareTo(zero) < 0) && !(rateList.length() > 0) &&
                    (ioHitCount.compareTo(zero) < 0)) {

                // First sample: empty slot and wall-clock start time.
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " + ". NewTotalIOCOunt: " + new_TotalHostIO +
                                " NewIOHitCount: " + new_ioHitCount + "\n\n", new Object[0]);
            } else {

                try {

                    BigInteger[][] counters = {
                            {new_TotalHostIO, totalIoCount},
                            {new_ioHitCount, ioHitCount}
                    };
                    if (isRollover(counters)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltaTotalIOs = (new_TotalHostIO.subtract(totalIoCount)).longValue();
                        long deltaIOHitCount = (new_ioHitCount.subtract(ioHitCount)).longValue();
                        // An unchanged total counts as 100 percent for this interval.
                        if (deltaTotalIOs == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "100";
                            else
                                rateList += ",100";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " TotalIOCOunt has still not changed for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        // The long quotient is widened to float and later to double when stored in
                        // lastRate and printed.
                        float percentRate = deltaIOHitCount * 100L / deltaTotalIOs;
                        if (percentRate < 0)
                            percentRate = 0;
                        lastRate = percentRate;

                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(percentRate);
                        else
                            rateList += "," + Double.toString(percentRate);
                    }
                    Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                            "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList: " +
                                    rateList + " " +
                                    ". NewnowIOHitCount: " + new_ioHitCount +
                                    " LastIOHitCount: " + ioHitCount +
                                    " NewTotalIOCount: " + new_TotalHostIO +
                                    " LastTotalIOCount: " + totalIoCount + "\n\n", new Object[0]);
                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToHitRateList", new Object[0]);
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
                }
            }
            // Baseline update reached after a value, a rollover or the bootstrap slot.
            ioHitCount = new_ioHitCount;
            totalIoCount = new_TotalHostIO;
            lastCalendar = currentCalendar;
            return 0;
        }

        /**
         * Combined sampled response time: (read time change + write time change) / (read count
         * change + write count change), e.g. 300 + 200 over 40 + 10 gives 10.0. State lives in
         * ioCount (reads), lastTimeCounter (read time), lastRawValue (writes) and lastTimeCount
         * (write time). A result of 0 appends '0' and returns before the counters are saved.
         */
        public int addToResponseTime(Calendar currentCalendar, BigInteger new_sampledr,
                     BigInteger new_sampledrtime, BigInteger new_sampledw,
                     BigInteger new_sampledwtime) {
            if (objectPath == null)
                return -1;

            // Don't advance the rate if no new stats arrived...
            if (currentCalendar.equals(lastCalendar)) {

                if (rateList.equals("") || rateList.endsWith(","))
                    if (lastRate < 0)
                        rateList += ",";
                    else
                        rateList += lastRate;
                else
                    rateList += "," + lastRate;

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " +
                                rateList + " " +
                                ". NewSampledRW : " + new_sampledr +
                                " LastSampledR : " + ioCount +
                                " NewSampleRTime: " + new_sampledrtime +
                                " LastSampleRTime: " + lastTimeCounter +
                                ". NewSampledW : " + new_sampledw +
                                " LastSampledW : " + lastRawValue +
                                " NewSampleWTime: " + new_sampledwtime +
                                " LastSampleWTime: " + lastTimeCount + "\n\n", new Object[0]);
                return 0;
            }

            // Bootstrap the rate with blanks...
            if ((ioCount.compareTo(zero) < 0) && !(rateList.length() > 0) &&
                    !((lastTimeCounter != null) && (lastTimeCounter.compareTo(zero) >= 0)) &&
                    !((lastRawValue != null) && (lastTimeCount.compareTo(zero) >= 0))) {

                // First sample: empty slot when none of the stored read and write counters is set
                // and the list is empty.
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " +
                                ". NewSampledRW : " + new_sampledr +
                                " LastSampledR : " + ioCount +
                                " NewSampleRTime: " + new_sampledrtime +
                                " LastSampleRTime: " + lastTimeCounter +
                                ". NewSampledW : " + new_sampledw +
                                " LastSampledW : " + lastRawValue +
                                " NewSampleWTime: " + new_sampledwtime +
                                " LastSampleWTime: " + lastTimeCount + "\n\n", new Object[0]);
            } else {
                try {
                    BigInteger[][] counters = {
                            {new_sampledr, ioCount},
                            {new_sampledrtime, lastTimeCounter},
                            {new_sampledw, lastRawValue},
                            {new_sampledwtime, lastTimeCount}
                    };
                    // Any of the four counters falling adds an empty slot.
                    if (isRollover(counters)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        Long sampledr = new Long(0);
                        Long sampledrtime = new Long(0);
                        Long sampledw = new Long(0);
                        Long sampledwtime = new Long(0);
                        double responseTime = 0;

                        // The four differences are taken against the stored baseline fields listed
                        // above.
                        sampledr = (new_sampledr.subtract(ioCount)).longValue();
                        sampledrtime = (new_sampledrtime.subtract(lastTimeCounter)).longValue();
                        sampledw = (new_sampledw.subtract(lastRawValue)).longValue();
                        sampledwtime = (new_sampledwtime.subtract(lastTimeCount)).longValue();

                        if (sampledr > 0 || sampledw > 0) {
                            // Long arithmetic truncates, so 501 / 50 gives 10. With no sampled
                            // reads or writes the value stays 0 and the zero branch below runs.
                            responseTime = (sampledrtime + sampledwtime) / (sampledr + sampledw);
                        }
                        // Zero appends '0' and returns without saving, so the next sample is
                        // compared with the older baseline.
                        if (responseTime == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Sampled Read/Write has still not changed for " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        if (responseTime < 0)
                            responseTime = 0;
                        lastRate = responseTime;
                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(responseTime);
                        else
                            rateList += "," + Double.toString(responseTime);
                    }
                    Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                            "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " +
                                    rateList + " " +
                                    ". NewSampledRW : " + new_sampledr +
                                    " LastSampledR : " + ioCount +
                                    " NewSampleRTime: " + new_sampledrtime +
                                    " LastSampleRTime: " + lastTimeCounter +
                                    ". NewSampledW : " + new_sampledw +
                                    " LastSampledW : " + lastRawValue +
                                    " NewSampleWTime: " + new_sampledwtime +
                                    " LastSampleWTime: " + lastTimeCount + "\n\n", new Object[0]);
                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToResponseTime", new Object[0]);
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
                }
            }
            // Baseline update for all four counters and the statistic time.
            lastTimeCounter = new_sampledrtime;
            ioCount = new_sampledr;
            lastTimeCount = new_sampledwtime;
            lastRawValue = new_sampledw;
            lastCalendar = currentCalendar;
            return 0;
        }
        
        
        /**
         * Adds new idle time (and IO time) to the idle time list for the collection
         * time indicated.  If the busy percentage is negative, it is set to 0.
         * 
         * @return int, 0, or -1 if there is no object path
         */       

        public int addUtilization(Calendar newStatisticalTime, BigInteger newIdleTime, BigInteger newIOTimeCounter) {
            // Appends percent busy over the interval: whole elapsed seconds between statistic
            // times, minus the idle time change, times 100 / elapsed. Example: 60 s elapsed and
            // idle up 45 give (60 - 45) * 100 / 60 = 25.0. Only the idle counter enters the
            // result; the IO time counter is stored and logged.
            double newDataPoint = 0;

            if(objectPath == null)
                return -1;

            // Same statistical time as the last sample: repeat the last rate, or a hole if there is none.
            if(newStatisticalTime.equals(lastCalendar)) {
            	// Same statistic time: repeat lastRate, or add an empty slot while there is none.
            	if(!rateList.equals("") && !rateList.endsWith(",")) {
            		rateList = rateList + "," + lastRate;
            	} else {
            		if(lastRate < 0 )
            			rateList = rateList + ",";
            		else
            			rateList = rateList + lastRate;
            	}


            	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State. No change in time. extrapolate " + Integer.toHexString(objectPath.hashCode()) + ". RateList= "
            			+ rateList + " " + " NewStatisticalTime: " + newStatisticalTime + " NewIdleTime: " + newIdleTime +
            	" LastIdleTime: " + idleTime + "\n\n");
            	return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if( !((idleTime != null && idleTime.compareTo(zero) >= 0) || (ioTimeCounter != null && ioTimeCounter.compareTo(zero) >= 0) || (rateList.length() > 0)))
            {
        	// First sample: empty slot when neither stored counter is set and the list is empty.
        	rateList = rateList + ",";
        	activeCalendar = Calendar.getInstance();
        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) +". RateList = " + rateList + " "
        			+ " NewStatisticalTime: " + newStatisticalTime + " NewIdleTime: " + newIdleTime + " NewIOTime: " + newIOTimeCounter + "\n\n");
            } else {
            	try {
            		// A rolled-over counter adds a data hole
            		if(isRollover(new BigInteger[][] {
            				{ newIdleTime, idleTime }
                                                })) {

            			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
            			rateList = rateList + ",";
            		} else {
            			// elapsed statistical time in seconds
            			long elapsedSeconds = 0L;
            			// elapsed time minus idle time
            			Long busyTime = null;

            			// A null idle counter leaves elapsedSeconds at 0, which leads to the
            			// repeat-lastRate branch below.
            			if(newIdleTime != null) {
            				// An idle counter of exactly 0 adds an empty slot and returns before
            				// the sample is saved.
            				if(newIdleTime.equals(zero)) {
            					rateList = rateList + ",";
            					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "IdleTimeCounter is 0, adding a data hole." + Integer.toHexString(objectPath.hashCode()) + ". RateList= "
            							+ rateList + " " + " NewStatisticalTime: " + newStatisticalTime + " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + "\n\n");
            					return 0;
            				}
            				// Whole seconds, truncated: 59,900 ms gives 59.
            				elapsedSeconds = (newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000L;
            				busyTime = elapsedSeconds - newIdleTime.subtract(idleTime).longValue();
            			}

            			// Zero elapsed seconds repeats lastRate and returns without saving this
            			// sample.
            			if(elapsedSeconds == 0) {
            				Logger.log(LogCategory.STATS, LogLevel.DEBUG, " No change  in Idle or IO Time or Stats Time Pretty strange."
            						+ Integer.toHexString(objectPath.hashCode()));
            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + "," + lastRate;
            				} else {
            					rateList = rateList + lastRate;
            				}
            				return 0;
            			} else {
            				// The multiplication by 100.0 is in double, so 15 * 100.0 / 60 is 25.0
            				// before round2.
            				newDataPoint = busyTime * 100.0 / elapsedSeconds;
            				newDataPoint = round2(newDataPoint);

            				if(newDataPoint < 0)
            					newDataPoint = 0;
            				//            Else a valid usage
            				lastRate = newDataPoint;

            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + "," + Double.toString(newDataPoint);
            				} else {
            					rateList = rateList + Double.toString(newDataPoint);
            				}
            			}
            		}

            		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) +". RateList= " + rateList + " " + ". NewStatisitcaltime: " + newStatisticalTime + " LastStatisticaltime: "
            				+ lastCalendar + " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIOTimeCounter + " LastIOTime: " + ioTimeCounter + "\n\n");
            	} catch (Exception e) {
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToUtilizationList");
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
            	}
            }

            // Set idleTime for next collection period

            lastCalendar = newStatisticalTime;
            // The new counters become the baseline; a null idle counter is stored as null, which
            // the bootstrap test above allows for.
            idleTime = newIdleTime;
            ioTimeCounter = newIOTimeCounter;

            return 0;
        }

        /**
         * Appends busy time per IO over the interval. Busy time is the IO time counter change when
         * present, else elapsed milliseconds minus the idle time change; it is divided by the
         * total IO change in long arithmetic. Example: IO time 4,000 to 9,000 and IOs 2,000 to
         * 3,000 give 5,000 / 1,000 = 5.0.
         */
        public int addIoResponseTime(Calendar newStatisticalTime, BigInteger newIOTotal, BigInteger newIOTimeCounter, BigInteger newIdleTime)
        {
        	Long ioTimePeriod;
        	long ioActivity;
        	double newDataPoint = 0;

            if(objectPath == null)
                return -1;

            // Same statistical time as the last sample: repeat the last rate, or a hole if there is none.
            if(newStatisticalTime.equals(lastCalendar)) {
            	if(!rateList.equals("") && !rateList.endsWith(",")) {
            		rateList = rateList + "," + lastRate;
            	} else {
            		if(lastRate < 0 )
            			rateList = rateList + ",";
            		else
            			rateList = rateList + lastRate;
            	}


            	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= "
            			+ rateList + " " + ". NewIOTimeCounter : "
            			+ newIOTimeCounter + " LastIOTimeCounter : " + lastTimeCounter + " NewIOCount: " + newIOTotal + " LastIOCount: " + totalIoCount + "\n\n");
            	return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if( !((totalIoCount.compareTo(zero) >= 0) || (rateList.length() > 0) || (lastTimeCounter != null && lastTimeCounter.compareTo(zero) >= 0) || (idleTime != null && idleTime.compareTo(zero) >= 0)))
            {
        	// First sample: empty slot when none of IO total, IO time or idle time has a stored
        	// value and the list is empty.
        	rateList = rateList + ",";
        	activeCalendar = Calendar.getInstance();
        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) +". RateList = " + rateList + " "
        			+ ". NewIOTimeCounter: " + newIOTimeCounter + " NewIOCount: " + newIOTotal + "\n\n");
            } else {
            	try {
            		// A rolled-over counter adds a data hole
            		if(isRollover(new BigInteger[][]{
            				{newIOTimeCounter,lastTimeCounter},
            				{newIdleTime, idleTime},
            				{newIOTotal,totalIoCount}
            		})) {
            			// Any of the three counters falling marks a rollover.
            			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
            			rateList = rateList + ",";
            		} else {
            			// calculate by dividing sleeptime by IO count to
            			// get a ms/(IO operation) statistic
            			if(newIOTimeCounter != null)
            				ioTimePeriod = newIOTimeCounter.subtract(lastTimeCounter).longValue();
            			else if(newIdleTime != null)
            			{
            				// Elapsed time here stays in milliseconds, unlike the whole seconds
            				// used by addUtilization.
            				Long elapsedMs = newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis();
            				Long idleDeltaMs = newIdleTime.subtract(idleTime).longValue();

            				ioTimePeriod = elapsedMs - idleDeltaMs;
            			} else {
            				ioTimePeriod = null;
            			}

            			// net IO count for the same period
            			ioActivity =  newIOTotal.subtract(totalIoCount).longValue();
            			// No IO change appends '0' and returns before the sample is saved.
            			if(ioActivity == 0) {
            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + ",0";
            				} else {
            					rateList = rateList + "0";
            				}
            				Logger.log(LogCategory.STATS, LogLevel.DEBUG, " IOCount has still not changed for  " + Integer.toHexString(objectPath.hashCode()));
            				return 0;
            			} else {
            				// Long divided by long truncates before round2: 5,999 / 1,000 gives
            				// 5.0.
            				newDataPoint = ioTimePeriod / ioActivity;
            				newDataPoint = round2(newDataPoint);

            				if(newDataPoint < 0)
            					newDataPoint = 0;
            				//            Else a valid usage
            				lastRate = newDataPoint;

            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + "," + Double.toString(newDataPoint);
            				} else {
            					rateList = rateList + Double.toString(newDataPoint);
            				}
            			}

            		}

            		Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + " "
            				+ ". NewIOTimeCounter : " + newIOTimeCounter + " LastIOTimeCounter : " + lastTimeCounter
            				+ " NewIOCount: " + newIOTotal + " LastIOCount: " + totalIoCount + "\n\n");

            	} catch (Exception e) {
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToIOResponseTime");
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
            	}
            }

            // Remember the new sample for the next call
            lastTimeCounter = newIOTimeCounter;
            // Baseline update; lastTimeCounter and idleTime may become null when the sample lacked
            // them.
            totalIoCount = newIOTotal;
            lastCalendar = newStatisticalTime;
            this.idleTime = newIdleTime;

            return 0;
        }

        /**
         * Estimates response time from queue statistics: (outstanding - 0.5 * nonZeroArrivals) /
         * (reads + writes) * (1000 * ioTime * elapsedMs / ((idle + ioTime) * (reads + writes))).
         * The counters enter as raw values of this sample, not differences; only elapsed time is a
         * difference. Example: 300, 200, reads + writes 100, ioTime 30, idle 70 and 1,000 ms give
         * 2 * 3,000 = 6,000. The result is not rounded.
         */
        public int addResponseTime(Calendar newStatisticalTime,
                BigInteger newOutstandingRequests,
                BigInteger newNonZeroArrivals,
                BigInteger newReadIos,
                BigInteger newWriteIos,
                BigInteger newIoTimeCounter,
                BigInteger newIdleTime) {
            double newDataPoint = 0;

            if(objectPath == null)
                return -1;

            // Same statistical time as the last sample: repeat the last rate, or a hole if there is none.
            if(newStatisticalTime.equals(lastCalendar)) {
            	if(!rateList.equals("") && !rateList.endsWith(",")) {
            		rateList = rateList + "," + lastRate;
            	} else {
            		if(lastRate < 0 )
            			rateList = rateList + ",";
            		else
            			rateList = rateList + lastRate;
            	}


            	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + "\n\n");
            	return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if( !((lastRawValue.compareTo(zero) >= 0) || (ioCount.compareTo(zero) >= 0) || (rateList.length() > 0) || (lastTimeCounter != null && lastTimeCounter.compareTo(zero) >= 0) || (idleTime != null && idleTime.compareTo(zero) >= 0)))
            {
        	// First sample: empty slot when no stored value exists and the list is empty.
        	rateList = rateList + ",";
        	activeCalendar = Calendar.getInstance();
        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) +". RateList = " + rateList + "\n\n");
            } else {
            	try {
            		// After the first sample, a sample missing any of the six values appends
            		// nothing at all; its non-null parts are still saved below.
            		if(newNonZeroArrivals == null || newWriteIos == null || newReadIos == null || newOutstandingRequests == null || newIoTimeCounter == null || newIdleTime == null) {
            			// Incomplete sample: nothing to compute

            		} else {
            			// Get all data into a double for the coming calculations.

            			double nonZeroArrivals = Double.parseDouble(newNonZeroArrivals.toString());
            			// Values pass through their decimal strings into doubles, so counters
            			// beyond long range still convert.
            			double writeIos = Double.parseDouble(newWriteIos.toString());
            			double readIos = Double.parseDouble(newReadIos.toString());
            			double outstandingRequests = Double.parseDouble(newOutstandingRequests.toString());
            			double ioTimeValue = Double.parseDouble(newIoTimeCounter.toString());
            			double idleTimeValue = Double.parseDouble(newIdleTime.toString());
            			// lastCalendar is non-null here because a previous sample set it before
            			// this branch can be reached.
            			long elapsedTime = (newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis());

            			// Fixed 0.5 weight on non-zero arrivals in the formula below.
            			double multiplier = 0.5;

            			/*
            			 * Drt = (OutstandingRequests - Multiplier * NonZeroArrivals) / (ReadIos + WriteIos)
            			 *       * (1000 * IOTime * ElapsedTime / ((IdleTime + IOTime) * (ReadIos + WriteIos)))
            			 */
            			newDataPoint = 0;

            			// Both denominators must be positive; otherwise the value stays 0 and the
            			// zero branch appends '0'.
            			if((readIos > 0 || writeIos > 0) && (ioTimeValue > 0 || idleTimeValue > 0)) {
				    newDataPoint =  (outstandingRequests - multiplier*nonZeroArrivals)/( readIos + writeIos ) * ( 1000 * ioTimeValue*elapsedTime / ( (idleTimeValue+ioTimeValue) * (readIos + writeIos) ) );
				}
			
				// Zero appends '0' and returns before the state is saved.
				if(newDataPoint == 0 ) {
				    if(!rateList.equals("") && !rateList.endsWith(",")) {
					rateList = rateList + ",0";
				    } else {
					rateList = rateList + "0";
				    }
				    Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Response Time still not changed: " + Integer.toHexString(objectPath.hashCode()));
				    return 0;
				} else {
				    if(newDataPoint < 0)
					newDataPoint = 0;
				    //            Else a valid usage
				    lastRate = newDataPoint;

				    if(!rateList.equals("") && !rateList.endsWith(",")) {
					rateList = rateList + "," + Double.toString(newDataPoint);
				    } else {
					rateList = rateList + Double.toString(newDataPoint);
				    }
				}

				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + "\n\n");
            		}
            	} catch (Exception e) {
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToResponseTime");
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
            	}

            }

            // Remember the non-null parts of this sample for the next call
            idleTime = ((newIdleTime != null) ? newIdleTime : idleTime );
            // Only non-null parts replace stored values, so a partial sample does not clear
            // earlier counters.
            ioCount = ((newReadIos != null) ? newReadIos : ioCount );
            lastRawValue = ((newWriteIos != null) ? newWriteIos : lastRawValue );
            lastTimeCounter = ((newIoTimeCounter != null) ? newIoTimeCounter : lastTimeCounter );
            lastCalendar = ((newStatisticalTime != null) ? newStatisticalTime : lastCalendar);
            return 0;
        }


        /**
         * Appends sampled time per sampled IO: time change / IO change in long arithmetic, e.g.
         * 450 ms over 100 IOs gives 4.0. If either new value is null both changes stay 0 and '0'
         * is appended. Zero IO change returns before saving the sample.
         */
        public int addSampledRw(Calendar newStatisticalTime,
                BigInteger newSampledIos,
                BigInteger newSampledTime) {
            if (objectPath == null) {
                return -1;
            }

            // Same statistical time as the last sample: repeat the last rate, or a hole if there is none.
            if (newStatisticalTime.equals(lastCalendar)) {
                if (!rateList.equals("") && !rateList.endsWith(",")) {
                    rateList = rateList + "," + lastRate;
                } else {
                    if (lastRate < 0) {
                        rateList = rateList + ",";
                    } else {
                        rateList = rateList + lastRate;
                    }
                }

                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + " " + ". NewSampledRW : " + newSampledIos + " LastSampledRW : " + ioCount + " NewSampleRWTime: "
                        + newSampledTime + " LastSampleRWTime: " + lastTimeCounter + "\n\n");

                return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if ((ioCount.compareTo(zero) >= 0) || (rateList.length() > 0) || (lastTimeCounter != null && lastTimeCounter.compareTo(zero) >= 0)) {
                // Either counter falling adds an empty slot instead of a value.
                try {
                    // A rolled-over counter adds a data hole
                    if (isRollover(new BigInteger[][]{
                        {newSampledIos, ioCount},
                        {newSampledTime, lastTimeCounter}
                    })) {

                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
                        rateList = rateList + ",";
                    } else {
                        // calculate by dividing sleeptime by read+write count to
                        // get a ms/(read+write) statistic
                        Long ioActivity = 0L;
                        Long msDelta = 0L;
                        double newDataPoint;

                        // Both values are needed to compute anything; a missing one falls into the
                        // zero branch below.
                        if (newSampledIos != null && newSampledTime != null) {
                            ioActivity = newSampledIos.subtract(ioCount).longValue();
                            msDelta = newSampledTime.subtract(lastTimeCounter).longValue();
                        }

                        // Zero IO change appends '0' and keeps the older baseline.
                        if (ioActivity == 0) {
                            if (!rateList.equals("") && !rateList.endsWith(",")) {
                                rateList = rateList + ",0";
                            } else {
                                rateList = rateList + "0";
                            }
                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Sampled Read/Write has still not changed for " + Integer.toHexString(objectPath.hashCode()));
                            return 0;
                        } else {
                            // Truncating division before round2: 499 / 100 gives 4.0.
                            newDataPoint = msDelta / ioActivity;
                            newDataPoint = round2(newDataPoint);

                            if (newDataPoint < 0) {
                                newDataPoint = 0;
                            }
                            //            Else a valid usage
                            lastRate = newDataPoint;

                            if (!rateList.equals("") && !rateList.endsWith(",")) {
                                rateList = rateList + "," + Double.toString(newDataPoint);
                            } else {
                                rateList = rateList + Double.toString(newDataPoint);
                            }
                        }
                    }

                    Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + " "
                            + ". NewSampledRW : " + newSampledIos + " LastSampledRW : " + ioCount + " NewSampleRWTime: " + newSampledTime + " LastSampleRWTime: " + lastTimeCounter + "\n\n");
                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToResponseTime");
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
                }
            } else {
                // First sample: empty slot, and the values below become the baseline.
                rateList = rateList + ",";
                activeCalendar = Calendar.getInstance();
                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " + rateList + " " + ". NewSampleRWTime: " + newSampledTime + "NewSampledRW : " + newSampledIos + "\n\n");
            }

            // Remember the new sample for the next call
            lastTimeCounter = newSampledTime;
            // The sampled count and time become the baseline, null included.
            ioCount = newSampledIos;
            lastCalendar = newStatisticalTime;
            return 0;
        }
	/**
	 * Appends the IO bit rate (KBps) calculated from the kbytes counter to the rate list
	 * and keeps the counters and calendar time of this sample
	 * 
	 * @param newKbytes The number of kbytes moved as of newCalendar
	 * @param newCalendar The time when this count was measured
	 * @param newIdleTime The idle time counter
	 * @param newIoTime The IO time counter
	 */
		
	public int addIOBitRate(BigInteger newKbytes, Calendar newCalendar, BigInteger newIdleTime, BigInteger newIoTime)
	{
		// Kilobyte rate: kB change / interval, where the interval is the sum of idle and IO time
		// changes when both are given, else whole elapsed seconds between statistic times.
		// Example: 6,000 kB more over 60 s gives 100.0. A repeated statistic time repeats
		// lastRate, and the first sample adds an empty slot.
		if (objectPath == null)
		{
			Logger.log(LogCategory.STATS, LogLevel.DEBUG,
					"stats object path is null. returning from RAP_AddToIOBitRateList",
					new Object[] {});
			return -1;
		}
		
		// Same statistic time as before: the last value is repeated, or an empty slot is added
		// while there is none.
		if(newCalendar.equals(lastCalendar)) //No changes.. Hence extrapolate
		{
			if(rateList.equals("") || rateList.endsWith(","))
			{
				if (lastRate < 0)
				{
					//a negative earlier rate leaves an empty slot
					rateList += ",";
				}
				else
				{					
					rateList += lastRate;
				}
			}
			else
			{
				rateList += "," + lastRate;
			}
			
			Logger.log(LogCategory.STATS, LogLevel.DEBUG, " No change in time. extrapolate " + Integer.toHexString(objectPath.hashCode()) + ". RateList(KBps)= " 
					+ rateList + " " +  ". Newtime: " + newCalendar.getTimeInMillis() + " Lasttime: " + lastCalendar.getTimeInMillis() + " NewIdleTime: " + newIdleTime
					+ " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + ioTimeCounter + " NewCount: " + newKbytes
					+ " LastCount: " + kbytesCount + "\n\n" , new Object[] {});
				
			return 0;				
		}
		
		// kbytesCount alone, or any text already in the list, decides that a rate can be computed.
		if ((kbytesCount.compareTo(zero) >= 0 || rateList.length() > 0))
		{
			try
	        {
				boolean rollover;
				BigInteger in_counter[][] = new BigInteger[][] 
				            { {newIdleTime, idleTime}, {newIoTime, ioTimeCounter },{newKbytes, kbytesCount}};
				// Three pairs; null time counters are skipped by isRollover.
				rollover = isRollover(in_counter);
	        	if (rollover)
	        	{
	                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	                rateList += ",";
	        	}
	        	else
	        	{	                
	                Double kBps;
					
					Long time_interval = null;
	                // Both time counters must be present to use their sum as the interval; the
	                // collector rescaled them by scaleFactor / 1,000,000.
	                if ((newIdleTime != null) && (newIoTime != null))
	                {
	                	time_interval = newIdleTime.subtract(idleTime).longValue() + newIoTime.subtract(ioTimeCounter).longValue();
	                }
	                else
	                {
	                	/* time interval in seconds between the two samples */
	                	time_interval = (newCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000;
	                }
	                
	                /* Kb moved in this interval */
	                Double deltaKbytes = (double) (newKbytes.subtract(kbytesCount)).longValue();
	                
					// Zero interval (statistic times under one second apart, or unchanged time
					// counters) repeats lastRate and returns without saving the sample.
					if (time_interval == 0)
					{
						// no change to ioCount -- repeat the lastRate
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Time has still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});

						if (rateList.equals("") || rateList.endsWith(","))
							rateList += lastRate;
						else
							rateList += "," + lastRate;
						return 0;
					}
					else
					{
						// Double division, then round2: 6,000.0 / 60 gives 100.0.
						kBps = deltaKbytes / time_interval;
						kBps= round2(kBps);
						if(kBps < 0)
							kBps = 0.0;
						
						lastRate = kBps;
					}

	                if (rateList.equals("") || rateList.endsWith(","))
	                {
                		rateList += kBps.toString();
	                }
	                else
	                {
                		rateList += "," + kBps.toString();
	                }
	        	}
				
                Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
                		". RateList(KBps)= " + rateList + " " +  ". Newtime: " + newCalendar.getTimeInMillis() + " Lasttime: " + lastCalendar.getTimeInMillis()
                   	+ " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + ioTimeCounter
                   	+ " NewCount: " + newKbytes + " LastCount: " + kbytesCount + "\n\n" , new Object[] {});
	            
	          }
			catch (Exception ex)
	          {
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString() + " in RAP_AddToIOBitRateList", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
	          }
	        }
	        else
	        {
	            /* First time monitor. rollover does not have to be checked.. */

	        	rateList += ",";
	        	
	        	// Like addIORate, and unlike the other add methods, the first-sample time recorded
	        	// is the sample's own time.
	        	activeCalendar = newCalendar;
	        	
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList(KBps) = " + rateList  + " " + " Newtime: " + newCalendar.getTimeInMillis() +
	        			" NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime
	        			+ " LastIOTime: " + ioTimeCounter + " NewCount: " + newKbytes + "\n\n", new Object[] {});
	        }
	        
			// Baseline update reached after a rate, a rollover or the bootstrap slot.
			kbytesCount = newKbytes;
			lastCalendar = newCalendar;
			idleTime = newIdleTime;
			ioTimeCounter = newIoTime;
	        
	        return 0;
		
		
	}
	
	/**
	 * Appends the IO rate calculated from the total io count to the rate list
	 * and keeps the counters and calendar time of this sample
	 * 
	 * @param newIoCount The number of io's as of newCalendar
	 * @param newCalendar The time when this count was measured
	 * @param newSeqCount The sequential count
	 * @param newIoTime The IO time counter
	 */
	public int addIORate(BigInteger newIoCount, Calendar newCalendar, BigInteger newSeqCount, BigInteger newIoTime)
	{
		
		// IO rate per second: (IO change + sequential IO change when given) / whole elapsed
		// seconds. Example: 1,000 to 4,000 IOs over 30 s gives 100.0; with sequential IOs up 600
		// as well it gives 3,600 / 30 = 120.0.
		if (objectPath == null)
		{			
			return -1;
		}
		
		if(newCalendar.equals(lastCalendar)) //No changes in stats time.. add the lastRate and return
		{		
			if(rateList.equals("") || rateList.endsWith(","))
			{
				if (lastRate < 0)
				{
					//a negative earlier rate leaves an empty slot
					rateList += ",";
				}
				else
				{
					rateList += lastRate;
				}
			}
			else
			{
				rateList += "," + lastRate;
			}
			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
					". RateList= " + rateList + " " +  ". Newtime: " + newCalendar.getTimeInMillis() + " Lasttime: " + lastCalendar.getTimeInMillis()
					+ " NewSeqCount: " + newSeqCount + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime
					+ " LastIOTime: " + ioTimeCounter + " NewCount: " + newIoCount  + " LastCount: " + ioCount + "\n\n", new Object[] {});
			return 0;				
		}
	
		// A stored IO count, or any text in the list, means a rate can be computed.
		if ((ioCount.compareTo(zero) >= 0) || rateList.length() > 0)
		{
			try
	        {
				boolean rollover;
				// The sequential pair uses lastRawValue, which holds the previous sequential
				// count.
				BigInteger in_counter[][] = new BigInteger[][] {{newIoCount, ioCount}, {newSeqCount,lastRawValue }}; 
				rollover = isRollover(in_counter);				
	        	if (rollover)
	        	{
	                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	                rateList += ",";
	        	}
	        	else
	        	{	                
	                Double ioRate;
	                
	                /* time interval in seconds between the two samples */
	                Long time_interval = (newCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000;
	                
	                /* io's done in this interval */
	                Double deltaIOs = null;
	                // The sequential change is added only when a new sequential count is present.
	                if(newSeqCount != null)
	                		deltaIOs = (double) ((newIoCount.subtract(ioCount)).longValue() + (newSeqCount.subtract(lastRawValue)).longValue());
	                else
	                	deltaIOs = (double) (newIoCount.subtract(ioCount)).longValue();
	                																
					// Samples under one second apart give 0 seconds and repeat lastRate without
					// saving.
					if (time_interval == 0) //No change in stats time
					{
						// no change to IO Count -- repeat the lastRate
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, " StatisticalTime has still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});
						if (rateList.equals("") || rateList.endsWith(","))
							rateList += lastRate;
						else
							rateList += "," + lastRate;
						return 0;
					}
					else
					{
						// Double division, then round2 to two decimals.
						ioRate = deltaIOs / time_interval;
						ioRate= round2(ioRate);
						if(ioRate < 0) //put 0 as -ve values are junk values
							ioRate = 0.0;
							
						lastRate = ioRate;
					}
	                if (rateList.equals("") || rateList.endsWith(","))
	                {
	                	rateList += ioRate.toString();
	                }
	                else
	                {
	                	rateList += "," + ioRate.toString();
	                }
	        	}
				
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList= " + rateList + " "  + ". Newtime: " + newCalendar.getTimeInMillis() 
	        			+ " Lasttime: " + lastCalendar.getTimeInMillis() + " NewSeqCount: " + newSeqCount + " LastIdleTime: " 
	        			+ idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + ioTimeCounter + " NewCount: " 
	        			+ newIoCount + " LastCount: " + ioCount + "\n\n", new Object[] {});
	            
	          }
			catch (Exception ex)
	          {
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString() + " in RAP_AddToIORateList", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
	          }
	        }
	        else
	        {
	            /* First time monitor. rollover does not have to be checked.. */
	        	rateList += ",";
	        	
	        	// First sample: the sample's own time is recorded as the list start.
	        	activeCalendar = newCalendar;
	        	
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " + " Newtime: " + newCalendar.getTimeInMillis() +  " NewSeqCount: " + 
	        			newSeqCount + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + 
	        			ioTimeCounter + " NewCount: " + newIoCount + "\n\n", new Object[] {});
	        }
		
			// Baseline update, including the sequential count and IO time counter, null included.
			ioCount = newIoCount;
			lastRawValue = newSeqCount;
			
			lastCalendar = newCalendar;
	        ioTimeCounter = newIoTime;
	        
	        return 0;

	}
	
	/**
	 * This function appends the given rate string to the rate list
	 * 
	 * @param value The rate to be appended to the rate list
	 */
	public int appendRate(String value)
	{
		// Always adds a leading comma, so on an empty list 'x' becomes ',x' and after a trailing
		// comma it gives ',,x'.
		if (objectPath == null)
		{
			return -1;
		}					

		// Returns 0 on every non-null path.
		rateList += "," + value;
		return 0;

	}
	
	/** 
	 * Appends the change of the queue depth counter to the rate list
	 * 
	 * @param newQDepth The counter value of this sample
	 * @return int - the status of the operation
	 */ 
	 
	public int addQDepth(BigInteger newQDepth)
	{

		// Appends the change of the queue-depth value since the last call, without any time
		// division, e.g. 40 to 55 gives 15.0. There is no statistic-time test, so every call
		// appends an entry.
		if (objectPath == null)
		{			
			return -1;
		}	
	   // The test reads lastTimeCount, the field that addRequests, addLatency and addBusyTime also
	   // use.
	   if (rateList.length() > 0 || (lastTimeCount != null && lastTimeCount.compareTo(zero) >= 0))
		{
		  try
	      {
	    	  boolean rollover;
			  
	          BigInteger time_counter[][] = new BigInteger[][] {{newQDepth, lastTimeCount}};
	          
	          // A lower value than before adds an empty slot.
	          rollover = isRollover(time_counter);
	        	if (rollover)
	        	{
		        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	        		rateList += ",";
	        	}
	        	else
	        	{
	            	
	                long rate;
	        		
	                long deltaQDepth = (newQDepth.subtract((lastTimeCount))
	                	).longValue();
	      	        
					// This zero path checks only for an empty list, unlike the value path below,
					// and returns before lastTimeCount is saved.
					if (deltaQDepth == 0)
					{
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, " QDepth have still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});
						
						if (rateList.equals(""))
						{
							rateList += "0";
						}						
						else
							rateList += ",0";
						return 0;
					}

					else
					{

						rate = deltaQDepth;
						if(rate < 0)
							rate = 0;

						lastRate = rate;
					}
					

	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(rate);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(rate);
	                }
	      	  	}
	      	        
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	      			". RateList (ms)= " + rateList  + " " +  ". NewRequestsCounter : " + newQDepth + " LastTimeCounter : " + lastTimeCount 
	      			+ "\n\n" , new Object[] {});
	     	            
	         }
			 catch (Exception ex)
			  {
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()  + " in RAP_AddToIOResponseTime", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
			  }
		}
		   else
		   {
	        /* First time monitor. rollover does not have to be checked.. */
			   
	        	rateList += ",";
	      	  	activeCalendar = Calendar.getInstance();
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " +  ". NewRequestsCounter: " + newQDepth
	        			+ " LastTimeCounter: " + lastTimeCount + "\n\n" , new Object[] {});
		   }
	        	
		// Saved after a value, a rollover or the first slot.
		lastTimeCount = newQDepth;
		return 0;

	}
	/**
	 * Appends the change of the requests counter to the rate list
	 * 
	 * @param newRequestCount The number of requests as of this sample
	 */
	  
	public int addRequests(BigInteger newRequestCount)
	{
		// Same scheme as addQDepth for a request counter: appends its change since the last call,
		// e.g. 1,000 to 1,250 gives 250.0.
		if (objectPath == null)
		{			
			return -1;
		}
	   // First call with no stored count and an empty list adds an empty slot.
	   if (rateList.length() > 0 || (lastTimeCount != null && lastTimeCount.compareTo(zero) >= 0))
		{
		  try
	      {
	    	  boolean rollover;
			  
	          BigInteger time_counter[][] = new BigInteger[][] {{newRequestCount, lastTimeCount}};
	          
	          rollover = isRollover(time_counter);
	        	if (rollover)
	        	{
		        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	        		rateList += ",";
	        	}
	        	else
	        	{
	            	
	        		Long rate;
	        		
					long deltaRequests = (newRequestCount.subtract(lastTimeCount)).longValue();
	      	        
					// No change appends a 0 entry and returns before the count is saved.
					if (deltaRequests == 0)
					{
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Requests have still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});
						if (rateList.equals(""))
						{
							rateList += "0";
						}						
						else
							rateList += ",0";
						return 0;
					}

					else
					{

						rate = deltaRequests;
						if(rate < 0)
							rate = 0L;

						lastRate = rate;
					}
					
	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(rate);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(rate);
	                }
	      	  	}
	      	        
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	      			". RateList (ms)= " + rateList  + " " +  ". NewRequestsCounter : " + newRequestCount + " LastTimeCounter : " + lastTimeCount 
	      			+ "\n\n" , new Object[] {});
	     	            
	         }
			 catch (Exception ex)
			  {
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()  + " in RAP_AddToIOResponseTime", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
			  }
		}
		   else
		   {
	        /* First time monitor. rollover does not have to be checked.. */
			   
	        	rateList += ",";
	      	  	activeCalendar = Calendar.getInstance();
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " +  ". NewRequestsCounter: " + newRequestCount
	        			+ " LastTimeCounter: " + lastTimeCount + "\n\n" , new Object[] {});
		   }
	        	
		// The new count becomes the baseline on every path except the zero-change return.
		lastTimeCount = newRequestCount;
		return 0;

	}
	
	
	/**
	 * Appends the change of the latency time counter to the rate list
	 * 
	 * @param newTimeCount The latency time counter as of this sample
	 * @return int - the status of the operation
	 */ 
	  
	public int addLatency(BigInteger newTimeCount)
	{
		
		  // Same scheme for a latency or CPU time counter; the appended value is the raw counter
		  // change, e.g. 9,000 to 9,600 gives 600.0.
		  if (objectPath == null)
		  {			  
			  return -1;
		  }
	   
	   // A stored count, or any text in the list, allows a change to be computed.
	   if (rateList.length() > 0 || (lastTimeCount != null && lastTimeCount.compareTo(zero) >= 0))
		{
		  try
	      {
	    	  boolean rollover;
			  
	          BigInteger time_counter[][] = new BigInteger[][] {{newTimeCount, lastTimeCount}};
	          
	          rollover = isRollover(time_counter);
	        	if (rollover)
	        	{
		        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	        		rateList += ",";
	        	}
	        	else
	        	{
	            	
					Long rate;
					
					long deltaLatency = (newTimeCount.subtract(lastTimeCount)).longValue();
	      	        
					// No change appends a 0 entry and returns before the counter is saved.
					if (deltaLatency == 0)
					{
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Time has still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});
						if (rateList.equals(""))
						{
							rateList += "0";
						}						
						else
							rateList += ",0";
						return 0;
					}

					else
					{

						rate = deltaLatency ;
						if(rate < 0)
							rate = 0L;

						lastRate = rate;
					}
					
	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(rate);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(rate);
	                }
	      	  	}
	      	        
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	      			". RateList (ms)= " + rateList  + " " +  ". NewLatencyTimeCounter : " + newTimeCount + " LastTimeCounter : " + lastTimeCount 
	      			+ "\n\n" , new Object[] {});
	     	            
	         }
			 catch (Exception ex)
			  {
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString()  + " in RAP_AddToIOResponseTime", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
			  }
		}
		   else
		   {
	        /* First time monitor. rollover does not have to be checked.. */
			   
	        	rateList += ",";
	      	  	activeCalendar = Calendar.getInstance();
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " +  ". NewLatencyTimeCounter: " + newTimeCount
	        			+ " LastTimeCounter: " + lastTimeCount + "\n\n" , new Object[] {});
		   }
	        	
			// The new counter becomes the baseline on every path except the zero-change return.
			lastTimeCount = newTimeCount;
			return 0;
		
	}

	
	/**
	 * Appends the change of the kbytes counter (IO size) to the rate list
	 * 
	 * @param newKbytes The number of kbytes moved as of this sample
	 */
	   
	public int addIOSize(BigInteger newKbytes)
	{
		// Same scheme for a kilobyte counter, stored in kbytesCount, the field addIOBitRate and
		// addToIOSizeList also use.
		if (objectPath == null)
		{
			return -1;
		}
	
		// Bootstrap is decided by kbytesCount and the list.
		if (rateList.length() > 0 || (kbytesCount != null && kbytesCount.compareTo(zero) >= 0))
		{
			  try
		      {
				  boolean rollover;
				  BigInteger in_counter[][] = new BigInteger[][] {{newKbytes, kbytesCount}};
				  rollover = isRollover(in_counter);
		    
		      	if (rollover)
		      	{
			        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
		      		rateList += ",";
		      	}
		      	else
		      	{
		      		Long kbytesIORate;
		      		
		            long deltaKbytes = (newKbytes.subtract(kbytesCount)).longValue();
		      	        
						// No change appends a 0 entry and returns before kbytesCount is saved.
						if (deltaKbytes == 0)
						{
							// no change to the kbytes count -- append 0
							Logger.log(LogCategory.STATS, LogLevel.DEBUG, " kbytes has still not changed for  " + Integer.toHexString(objectPath.hashCode()) , new Object[] {});
							if (rateList.equals(""))
							{
								rateList += "0";
							}						
							else
								rateList += ",0";
							return 0;
						}
						else
						{
							kbytesIORate = deltaKbytes;
							if(kbytesIORate < 0)
								kbytesIORate = 0L;

							lastRate = kbytesIORate;
						}

		                if (rateList.equals("") || rateList.endsWith(","))
		                {	                
		                    rateList += Double.toString(kbytesIORate); 
		                }
		                else
		                {
		                	rateList += "," + Double.toString(kbytesIORate);
		                }
		      	  	}
		      	        
					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
		      			". RateList (KBpIO)= " + rateList  + " "  + ". NewkbytesIOCount: " + newKbytes 
		      			+ " LastkBytesCount: " + kbytesCount + "\n\n", new Object[] {});
		      		        	
		      }
			  catch (Exception ex)
			  {				
				Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + ex.toString() + " in RAP_AddToIOSizeList", new Object[] {});
				Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(ex), new Object[] {});
				
			  }
		}
		   else
		   {
	        //First time monitor. rollover does not have to be checked..
			   
	        	rateList += ",";
	      	  	activeCalendar = Calendar.getInstance();
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " +  ". NewbytesIO: " + newKbytes + "\n\n"
	        			, new Object[] {});
		   }
			// The new kilobyte count becomes the baseline on every path except the zero-change
			// return.
			kbytesCount = newKbytes;
		
		  return 0;

	}
	}
}
