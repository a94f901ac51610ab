import java.math.BigInteger;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

public class BulkStatsCollector {

    /**
     * Resource tables keyed by performance attribute name; each maps an object path to its tracker.
     */
    private Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = new Hashtable<>();
    private CIMObjectPath systemPath;
    private WBEMClient client;
    private InstanceReader ir = new InstanceReader();

    private Object lock = new Object();
    private static Integer maxValue = 0;
    private static long scaleFactor = 0L;

    /**
     * Adds samples to busy time objects
     */
    private int addBusyTime(String resourceName, CIMObjectPath op, Calendar curTime, BigInteger usedTime) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "resource list is null, returning from CAS_AddBusyTime");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "raperf is null, returning from CAS_AddBusyTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addBusyTime(curTime, usedTime);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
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
     * @param minValue     first response time value
     * @param maxValue     second response time value
     * @return the tracker's result, or -1 if no tracker is registered
     */
    private int addWriteResponseTime(String resourceName, CIMObjectPath op, Calendar curTime,
                                     BigInteger minValue, BigInteger maxValue) {
        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "resource list is null, returning from CAS_AddWriteResponseTime");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "raperf is null, returning from CAS_AddWriteResponseTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addReadWriteResponseTime(curTime, minValue, maxValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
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
     * @param resRTDelta1  read hit latency, used when resRTDelta3 is absent
     * @param resRTDelta2  read miss latency, used when resRTDelta3 is absent
     * @param resRTDelta3  read latency
     * @param resRTTime    time value passed with each sample
     * @return the tracker's result, or -1 if no tracker is registered or no values are usable
     */
    private int addReadResponseTime(String resourceName, CIMObjectPath op,
                                    Calendar curTime, Long resRTDelta1, Long resRTDelta2, Long resRTDelta3, Long resRTTime) {
        synchronized (lock) {

            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG,
                        "resource list is null, returning from CAS_AddReadResponseTime");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "raperf is null, returning from CAS_AddReadResponseTime");
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = -1;
                if (resRTDelta3 != null) {
                    rc = raperf.addReadWriteResponseTime(curTime, BigInteger.valueOf(resRTDelta3.longValue()),
                            BigInteger.valueOf(resRTTime.longValue()));

                } else if (resRTDelta1 != null && resRTDelta2 != null) {
                    rc = raperf.addReadHitMissLatency(curTime, BigInteger.valueOf(resRTDelta1.longValue()),
                            BigInteger.valueOf(resRTDelta2.longValue()), BigInteger.valueOf(resRTTime.longValue()));
                }
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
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
     * @param resRTDelta1  read hit latency, used when resRTDelta3 is absent
     * @param resRTDelta2  read miss latency, used when resRTDelta3 is absent
     * @param resRTDelta3  read latency
     * @param resRTDelta4  write latency
     * @param resRTTime    time value passed with each sample
     * @return the tracker's result, or -1 if no tracker is registered or no values are usable
     */
    private int addIOResponseTimeByRWLatency(String resourceName, CIMObjectPath op,
                                             Calendar curTime, Long resRTDelta1, Long resRTDelta2,
                                             Long resRTDelta3, Long resRTDelta4, Long resRTTime) {

        synchronized (lock) {
            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "resource list is null, returning from CAS_AddIOResponseTimeByRWLatency");
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "raperf is null, returning from CAS_AddIOResponseTimeByRWLatency");
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = -1;
                if (resRTDelta3 != null && resRTDelta4 != null) {
                    rc = raperf.addIoResponseTimeByRwLatency(curTime, BigInteger.valueOf(resRTDelta3.longValue()),
                            BigInteger.valueOf(resRTDelta4.longValue()), BigInteger.valueOf(resRTTime.longValue()));

                } else if (resRTDelta1 != null && resRTDelta2 != null && resRTDelta4 != null) {
                    rc = raperf.addResponseTimeByReadHitMissWriteLatency(curTime, BigInteger.valueOf(resRTDelta1.longValue()),
                            BigInteger.valueOf(resRTDelta2.longValue()), BigInteger.valueOf(resRTDelta4.longValue()),
                            BigInteger.valueOf(resRTTime.longValue()));
                }
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }


    /**
     * Adds samples to Average Qdepth objects
     */
    private int addSample(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        synchronized (lock) {

            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }

            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addQDepth(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Total IOps objects
     */
    private int addSampleTwo(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        synchronized (lock) {

            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addRequests(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Queue Latency Time Qdepth objects
     */
    private int addSampleThree(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        synchronized (lock) {

            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addLatency(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
                            Integer.toHexString(hash.intValue()));
                }
                return rc;
            }
        }
    }

    /**
     * Adds samples to Average IO Size Qdepth objects
     */
    private int addSampleFour(String resourceName, CIMObjectPath op, BigInteger sampleValue) {
        synchronized (lock) {

            Hashtable resourceList = (Hashtable) perfAttrResourceTables.get(resourceName);

            if (resourceList == null) {
                return -1;
            }


            Integer hash = new Integer(op.hashCode());
            RateTracker raperf = (RateTracker) resourceList.get(op);
            if (raperf == null) {
                return -1;
            } else {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Adding " + resourceName + "... ");
                int rc = raperf.addIOSize(sampleValue);
                if (rc == 0) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Added " + resourceName + " for " +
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
        if (BulkStatsCollector.maxValue.intValue() <= value.intValue()) {
            BulkStatsCollector.maxValue = value;
        }
    }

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
        synchronized (lock) {
            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Inside CAS_collectData method");
            Hashtable gvectors;
            Hashtable vectorList;
            HashMap allInstances = new HashMap();
            String perfAttrName;

            vectorList = perfAttrResourceTables;


            if (vectorList.isEmpty()) {
                Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "PerfAttr_to_ResourceList table is empty. Returning from CAS_collectData");
                return;
            }

            // iterate through perf attribute names
            for (Enumeration gen = vectorList.keys(); gen.hasMoreElements(); ) {
                perfAttrName = (String) gen.nextElement();
                // SPA/SPB response times are only collected for Symm systems
                if (!(systemPath.toString().contains("Symm")) && (perfAttrName.equalsIgnoreCase("SPAResponseTime") ||
                        perfAttrName.equalsIgnoreCase("SPBResponseTime"))) {
                    continue;
                }

                gvectors = (Hashtable) vectorList.get(perfAttrName);

                if (gvectors.isEmpty()) {
                    Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "resourceTable table is empty. Returning from CAS_collectData");
                    return;
                } else {
                    for (Enumeration vec = gvectors.keys(); vec.hasMoreElements(); ) {
                        CIMObjectPath op = (CIMObjectPath) vec.nextElement();
                        InstanceReader pgsbird2;

                        CIMInstance pgsbi3 = null;

                        int ip = 0;
                        String st = "";
                        String lun = "";
                        int systemRC = 1;

                        try {


                            if (allInstances.containsKey(op)) {
                                pgsbi3 = (CIMInstance) allInstances.get(op);
                            } else {
                                pgsbi3 = client.getInstance(op, false, false, null);
                                allInstances.put(op, pgsbi3);
                            }

                            pgsbird2 = ir;
                            String elementId = pgsbird2.getStringProperty(pgsbi3, "InstanceID");
                            pgsbird2.getNumericProperty(pgsbi3, "ElementType").intValue();

                            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "Collecting data for " + perfAttrName +
                                    "for instanceID: " + elementId);
                            collectStatistic(perfAttrName, pgsbi3);
                        }
                        catch (WBEMException e) {
                            Logger.log(LogCategory.PERFORMANCE, LogLevel.DEBUG, "WBEMException in CAS_collectData. " + ExceptionUtil.getStackTrace(e));
                        }

                        RateTracker raperf = (RateTracker) gvectors.get(op);
                        String bulkId = raperf.getElementId() + ":" + perfAttrName;
                    } // for each op in resource
                } // resourcetable is not null
            } // for each resource in resourcelist

            return;
        }
    }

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
}
