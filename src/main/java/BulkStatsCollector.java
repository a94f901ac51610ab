import java.math.BigInteger;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.wbem.client.WBEMClient;

public class BulkStatsCollector {

    private Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = new Hashtable<String, Hashtable<CIMObjectPath, RateTracker>>();
    private Hashtable<String, RateTracker> attributeEntries = new Hashtable<String, RateTracker>();
    private Hashtable<UnsignedInteger16, String[]> csvSequences = new Hashtable<UnsignedInteger16, String[]>();
    private Hashtable<String, CIMObjectPath> instancePaths = new Hashtable<String, CIMObjectPath>();
    private CIMObjectPath systemPath;
    private CIMObjectPath statObjectPath1;
    private WBEMClient client;
    private String namespace;
    private RateTracker lastResource = null;
    private InstanceReader propertyReader = new InstanceReader();
    private static BigInteger zero = new BigInteger("0");
    private static BigInteger microsPerSecond = new BigInteger("1000000");

    public BulkStatsCollector(CIMObjectPath systemPath,
            CIMObjectPath statObjectPath, WBEMClient client) {
        this.systemPath = systemPath;
        this.client = client;
        statObjectPath1 = statObjectPath;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setResourceNames(UnsignedInteger16 resourceType,
            String[] properties) {
        this.csvSequences.put(resourceType, properties);
    }

    public int addPercentUtilization(String attribute,
            CIMObjectPath resourcePath, Calendar time, BigInteger idleTime,
            BigInteger ioTime) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddPercentUtilization",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());
            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf object is null, returning from CAS_AddPercentUtilization",
                                new Object[0]);
                return -1;
            }
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute,
                    new Object[0]);

            int res = resource
                    .addPercentUtilization(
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
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " with value IdleTimeCounter " + idleTime
                        + ", IOTimeCounter " + ioTime + " for "
                        + resourcePath.toString(), new Object[0]);
            return res;
        }
    }

    public int addIoBitRate(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger bytes, BigInteger responseTimeCounter,
            BigInteger ioRate) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resourceList object is null, returning from CAS_AddIOBitRate",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());
            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf object is null, returning from CAS_AddIOBitRate",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + ".... ", new Object[0]);

            int res = resource
                    .addIoBitRate(
                            bytes,
                            time,
                            (responseTimeCounter == null) ? null
                                    : (responseTimeCounter
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)),
                            (ioRate == null) ? null
                                    : (ioRate
                                            .multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)));

            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " with value " + bytes + " for "
                        + resourcePath.toString(), new Object[0]);
            return res;
        }
    }

    public int addIoRate(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger ioRate, BigInteger responseTimeCounter,
            BigInteger bytes) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIORate",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddIORate",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + ".... ", new Object[0]);
            int res = resource
                    .addIoRate(
                            ioRate,
                            time,
                            responseTimeCounter,
                            (bytes == null) ? null
                                    : (bytes.multiply(BigInteger.valueOf(scaleFactor))
                                            .divide(microsPerSecond)));
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + "with value " + ioRate + " for "
                        + resourcePath.toString(), new Object[0]);

            return res;
        }
    }

    public int addIoSize(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger bytes, BigInteger ios) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOSize",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOSize",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource.addIoSize(time, bytes, ios);
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addIoResponseTime(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger ios, BigInteger hiThreshold,
            BigInteger residenceTime) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddIOResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddIOResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource
                    .addIoResponseTime(
                            time,
                            ios,
                            (hiThreshold == null) ? null
                                    : (hiThreshold
                                            .multiply(BigInteger.valueOf(scaleFactor / 1000))),
                            (residenceTime == null) ? null
                                    : (residenceTime
                                            .multiply(BigInteger.valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addResponseTime(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger sampledRw, BigInteger ioTimeCounter) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource
                    .addResponseTime(
                            time,
                            sampledRw,
                            (ioTimeCounter == null) ? null
                                    : (ioTimeCounter
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addResponseTimeRange(String attribute,
            CIMObjectPath resourcePath, Calendar timeStamp, BigInteger ios110_2,
            BigInteger ioRate110_2, BigInteger bytes110_2,
            BigInteger ios110_10) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource
                    .addResponseTimeRange(
                            timeStamp,
                            ios110_2,
                            (ioRate110_2 == null) ? null
                                    : (ioRate110_2
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))),
                            bytes110_2,
                            (ios110_10 == null) ? null
                                    : (ios110_10
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addResponseTimeStats(String attribute,
            CIMObjectPath resourcePath, Calendar timeStamp, BigInteger ios21100,
            BigInteger ioRate21100, BigInteger bytes21100,
            BigInteger ios21200, BigInteger ioRate21200,
            BigInteger bytes21200) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddResponseTime",
                                new Object[0]);
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource
                    .addResponseTimeStats(
                            timeStamp,
                            ios21100,
                            ioRate21100,
                            bytes21100,
                            ios21200,
                            (ioRate21200 == null) ? null
                                    : (ioRate21200
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))),
                            (bytes21200 == null) ? null
                                    : (bytes21200
                                            .multiply(BigInteger
                                                    .valueOf(scaleFactor / 1000))));
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addSample(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger sample21000, BigInteger requestCount) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                return -1;
            }

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource.addSample(time, sample21000, requestCount);
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public int addPercentIo(String attribute, CIMObjectPath resourcePath,
            Calendar time, BigInteger reads, BigInteger idleTimeCounter) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables
                    .get(attribute);
            if (resourceList == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "resource list is null, returning from CAS_AddPercentIO",
                                new Object[0]);
                return -1;
            }

            Integer i = new Integer(resourcePath.hashCode());

            RateTracker resource = (RateTracker) resourceList.get(resourcePath);
            if (resource == null) {
                Logger
                        .log(
                                LogCategory.PERFORMANCE,
                                LogLevel.DEBUG,
                                "raperf is null, returning from CAS_AddPercentIO",
                                new Object[0]);
                return -1;
            }
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + attribute
                    + "... ", new Object[0]);
            int res = resource.addPercentIo(time, reads, idleTimeCounter);
            if (res == 0)
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + attribute
                        + " for " + Integer.toHexString(i.intValue()),
                        new Object[0]);
            return res;
        }
    }

    public static Calendar parseCimDateTime(String dateString) {
        final int millisInMinute = 1000 * 60;
        Calendar utcCalendar = Calendar.getInstance(TimeZone
                .getTimeZone("GMT"));

        Calendar result = null;
        boolean isInterval = false;
        String dateStringAlt = dateString.replace('*', '0');
        if (dateStringAlt.length() != 25) {
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM date (bad length)");
        }

        try {
            int minutes = Integer.parseInt(dateStringAlt.substring(22, 25));
            char interval = dateStringAlt.charAt(21);
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG,
                    "\n String" + " Value of Statistic time: " + dateStringAlt
                            + "\n", new Object[0]);
            if (interval == ':') { // the GMT '+' or '-' is replaced by ':' in
                // this case
                if (minutes != 0) { // an interval carries no UTC offset
                    throw new IllegalArgumentException(dateStringAlt
                            + " is not a valid CIM interval");
                }
                isInterval = true;
                throw new IllegalArgumentException(dateStringAlt
                        + " is a CIM Interval. Not a Valid CIMDateTime Format");
            }

            int hours = Integer.parseInt(dateStringAlt.substring(8, 10));
            int minutesInterval = Integer.parseInt(dateStringAlt.substring(10,
                    12));
            int seconds = Integer.parseInt(dateStringAlt.substring(12, 14));
            int millisec = Integer.parseInt(dateStringAlt.substring(15, 18));

            if (!isInterval) {
                int year = Integer.parseInt(dateStringAlt.substring(0, 4));
                int month = Integer.parseInt(dateStringAlt.substring(4, 6)) - 1;
                int day = Integer.parseInt(dateStringAlt.substring(6, 8));
                if (interval == '+') {
                    minutes = minutes;
                } else if (interval == '-') {
                    minutes = -minutes;
                } else {
                    throw new IllegalArgumentException(
                            dateStringAlt
                                    + " is not a valid CIM date because the"
                                    + " UTC must be preceeded by +/-");
                }
                // Fill the fields in GMT
                utcCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                utcCalendar.set(year, month, day, hours, minutesInterval,
                        seconds);
                utcCalendar.set(Calendar.MILLISECOND, millisec);
                result = (Calendar) utcCalendar.clone();
                // apply the UTC offset
                result.set(Calendar.DST_OFFSET, minutes * millisInMinute);
                return result;
            }
        } catch (Exception e) {
            Logger.log(LogCategory.PERFORMANCE, LogLevel.ERROR, "Exception " + e.toString()
                    + " in CIMDateTimeStringToCalendar", new Object[0]);
            Logger.log(LogCategory.PERFORMANCE, LogLevel.ERROR, ExceptionUtil
                    .getStackTrace(e), new Object[0]);
        }

        return result;
    }

    // Returns number of seconds as an integer

    public static int cimIntervalToSeconds(String dateString) {
        final int millisInMinute = 1000 * 60;
        Calendar utcCalendar = Calendar.getInstance(TimeZone
                .getTimeZone("GMT"));
        Calendar result = null;
        boolean isInterval = false;
        String dateStringAlt = dateString.replace('*', '0');
        if (dateStringAlt.length() != 25) {
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM interval (bad length)");
        }

        try {
            int minutes = Integer.parseInt(dateStringAlt.substring(22, 25));
            char interval = dateStringAlt.charAt(21);
            if (interval == ':') { // the GMT '+' or '-' is replaced by ':' in
                // this case
                if (minutes != 0) { // an interval carries no UTC offset
                    throw new IllegalArgumentException(dateStringAlt
                            + " is not a valid CIM interval");
                }
                isInterval = true;
            }
            if (isInterval) { // this is an interval
                int hours = Integer.parseInt(dateStringAlt.substring(8, 10));
                int minutesInterval = Integer.parseInt(dateStringAlt
                        .substring(10, 12));
                int seconds = Integer.parseInt(dateStringAlt.substring(12, 14));
                int microsec = Integer.parseInt(dateStringAlt.substring(15, 21));
                return ((hours * 3600) + (minutesInterval * 60) + seconds + (microsec / 1000000));

            }

            else {
                throw new IllegalArgumentException(dateStringAlt
                        + " is not a valid CIM Interval");
            }
        } catch (Exception e) {
            Logger.log(LogCategory.PERFORMANCE, LogLevel.ERROR, "Exception " + e.toString()
                    + " in CIMDateTimeIntervalToSecs", new Object[0]);
            Logger.log(LogCategory.PERFORMANCE, LogLevel.ERROR, ExceptionUtil
                    .getStackTrace(e), new Object[0]);
            throw new IllegalArgumentException(dateStringAlt
                    + " is not a valid CIM interval");
        }
    }

    private Object lock = new Object();

    private static Integer maxValue = 0;
    private static long scaleFactor = 0L;

    /**
     * Register an attribute for data collection
     */
    public int registerAttribute(String attribute,
            CIMObjectPath statObjectPath, String statInstanceId,
            CIMObjectPath systemPath, String statSourceName) {
        synchronized (lock) {
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Checking if attribute"
                    + attribute + " for StatisticalObjecPath "
                    + statObjectPath.toString() + "is registered",
                    new Object[0]);
            if ((true == hasEntry(attribute, statObjectPath))) {

                Logger
                        .log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Registered. "
                                + "Reregistering", new Object[0]);
            }
            // now putting the attribute name, stat object path
            // in PerfAttr_to_ResourceList
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Putting attribute"
                    + attribute + " for StatisticalObjectPath "
                    + statObjectPath.toString()
                    + "in PerfAttr_to_ResourceList", new Object[0]);
            Hashtable resourceList = perfAttrResourceTables.get(attribute);

            if (resourceList == null) {
                resourceList = new Hashtable();
                perfAttrResourceTables.put(attribute, resourceList);
            }

            Integer i = new Integer(statObjectPath.hashCode());

            RateTracker raperf = (RateTracker) resourceList.get(statObjectPath);
            if (raperf != null) {
                // The Stat Object Path is already registered
                // for this attribute; don't reregister it
                return 0;
            }

            raperf = new RateTracker(statInstanceId, systemPath,
                    statSourceName, statObjectPath);
            // Put the stat object path in resource list's hashtable for this
            // attribute

            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "registering attribute"
                    + attribute + " with SOP " + statObjectPath.toString(),
                    new Object[0]);
            resourceList.put(statObjectPath, raperf);
            attributeEntries.put(attribute + ":"
                    + Integer.toHexString(i.intValue()), raperf);
            return 0;
        }

    }

    public static String[] attributeNames = null;

    SmisEntity registrationSource;

    public static final int TYPE_CODE_2 = 2;
    public static final int TYPE_CODE_3 = 3;
    public static final int TYPE_CODE_6 = 6;
    public static final int TYPE_CODE_8 = 8;
    public static final int TYPE_CODE_9 = 9;
    public static final int TYPE_CODE_10 = 10;

    public static final String SMIS_SS = "SmisSs";
    public static final String SMIS_SC = "SmisSc";
    public static final String SMIS_FC = "SmisFc";
    public static final String SMIS_DD = "SmisDd";
    public static final String SMIS_SE = "SmisSe";
    public static final String SMIS_VOL = "SmisVol";
}
