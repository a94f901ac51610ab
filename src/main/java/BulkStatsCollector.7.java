import java.math.BigInteger;
import java.util.Calendar;
import javax.cim.CIMObjectPath;

public class BulkStatsCollector {
    private static BigInteger zero = new BigInteger("0");

    public class RateTracker {
        private CIMObjectPath objectPath = null;
        public Calendar activeCalendar = null;
        private Calendar lastCalendar = null;
        private String rateList = "";
        private BigInteger lastRawValue = null;
        private BigInteger kbytesCount;
        private BigInteger ioHitCount;
        private BigInteger ioCount;
        private BigInteger totalIoCount;
        private BigInteger lastTimeCounter;
        private double lastRate;
        private BigInteger lastTimeCount;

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
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " + rateList + " " +
                                ". NewbytesIO: " + new_kbytesCount +
                                " NewIOCount: " + new_ioCount + "\n\n", new Object[0]);
            } else {

                try {
                    BigInteger[][] loop = {
                            {new_kbytesCount, kbytesCount},
                            {new_ioCount, ioCount}
                    };
                    if (isRollover(loop)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltakBytes = (new_kbytesCount.subtract(kbytesCount)).longValue();
                        long deltaIOCount = (new_ioCount.subtract(ioCount)).longValue();

                        if (deltaIOCount == 0) {

                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " IOCount has still not changed for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        double ri = round2(deltakBytes / deltaIOCount);
                        if (ri < 0)
                            ri = 0;
                        lastRate = ri;
                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(ri);
                        else
                            rateList += "," + Double.toString(ri);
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
            kbytesCount = new_kbytesCount;
            ioCount = new_ioCount;
            lastCalendar = currentCalendar;
            return 0;
        }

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
                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " + " NewTotalIOCOunt: " + new_TotalHostIO +
                                " NewIOCount: " + new_ioCount + "\n\n", new Object[0]);
            } else {
                try {
                    BigInteger[][] loop = {
                            {new_TotalHostIO, totalIoCount},
                            {new_ioCount, ioCount}
                    };
                    if (isRollover(loop)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltaTotalIOs = (new_TotalHostIO.subtract(totalIoCount)).longValue();
                        long deltaIOCount = (new_ioCount.subtract(ioCount)).longValue();
                        if (deltaTotalIOs == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Delta TotalIO zero for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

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
            ioCount = new_ioCount;
            totalIoCount = new_TotalHostIO;
            lastCalendar = currentCalendar;
            return 0;
        }

        public int addToHitRateList(Calendar currentCalendar, BigInteger new_TotalHostIO,
                     BigInteger new_ioHitCount) {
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

                return 0;
            }

            // Bootstrap the rate with blanks...
            if ((totalIoCount.compareTo(zero) < 0) && !(rateList.length() > 0) &&
                    (ioHitCount.compareTo(zero) < 0)) {

                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " + ". NewTotalIOCOunt: " + new_TotalHostIO +
                                " NewIOHitCount: " + new_ioHitCount + "\n\n", new Object[0]);
            } else {

                try {

                    BigInteger[][] loop = {
                            {new_TotalHostIO, totalIoCount},
                            {new_ioHitCount, ioHitCount}
                    };
                    if (isRollover(loop)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        long deltaTotalIOs = (new_TotalHostIO.subtract(totalIoCount)).longValue();
                        long deltaIOHitCount = (new_ioHitCount.subtract(ioHitCount)).longValue();
                        if (deltaTotalIOs == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "100";
                            else
                                rateList += ",100";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " TotalIOCOunt has still not changed for  " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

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
            ioHitCount = new_ioHitCount;
            totalIoCount = new_TotalHostIO;
            lastCalendar = currentCalendar;
            return 0;
        }

        public int addToResponseTime(Calendar currentCalendar, BigInteger new_sampledrw,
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
                                ". NewSampledRW : " + new_sampledrw +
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

                rateList += ",";
                activeCalendar = Calendar.getInstance();

                Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                        "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " +
                                rateList + " " +
                                ". NewSampledRW : " + new_sampledrw +
                                " LastSampledR : " + ioCount +
                                " NewSampleRTime: " + new_sampledrtime +
                                " LastSampleRTime: " + lastTimeCounter +
                                ". NewSampledW : " + new_sampledw +
                                " LastSampledW : " + lastRawValue +
                                " NewSampleWTime: " + new_sampledwtime +
                                " LastSampleWTime: " + lastTimeCount + "\n\n", new Object[0]);
            } else {
                try {
                    BigInteger[][] loop = {
                            {new_sampledrw, ioCount},
                            {new_sampledrtime, lastTimeCounter},
                            {new_sampledw, lastRawValue},
                            {new_sampledwtime, lastTimeCount}
                    };
                    if (isRollover(loop)) {
                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[0]);
                        rateList += ",";
                    } else {
                        Long sampledrw = new Long(0);
                        Long sampledrtime = new Long(0);
                        Long sampledw = new Long(0);
                        Long sampledwtime = new Long(0);
                        double ri = 0;

                        sampledrw = (new_sampledrw.subtract(ioCount)).longValue();
                        sampledrtime = (new_sampledrtime.subtract(lastTimeCounter)).longValue();
                        sampledw = (new_sampledw.subtract(lastRawValue)).longValue();
                        sampledwtime = (new_sampledwtime.subtract(lastTimeCount)).longValue();

                        if (sampledrw > 0 || sampledw > 0) {
                            ri = (sampledrtime + sampledwtime) / (sampledrw + sampledw);
                        }
                        if (ri == 0) {
                            if (rateList.equals("") || rateList.endsWith(","))
                                rateList += "0";
                            else
                                rateList += ",0";

                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Sampled Read/Write has still not changed for " + Integer.toHexString(objectPath.hashCode()), new Object[0]);

                            return 0;
                        }

                        if (ri < 0)
                            ri = 0;
                        lastRate = ri;
                        if (rateList.equals("") || rateList.endsWith(","))
                            rateList += Double.toString(ri);
                        else
                            rateList += "," + Double.toString(ri);
                    }
                    Logger.log(LogCategory.STATS, LogLevel.DEBUG,
                            "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " +
                                    rateList + " " +
                                    ". NewSampledRW : " + new_sampledrw +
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
            lastTimeCounter = new_sampledrtime;
            ioCount = new_sampledrw;
            lastTimeCount = new_sampledwtime;
            lastRawValue = new_sampledw;
            lastCalendar = currentCalendar;
            return 0;
        }

    }
}
