import java.math.BigInteger;
import java.util.Calendar;
import javax.cim.CIMDateTime;
import javax.cim.CIMInstance;
import javax.cim.UnsignedInteger64;

/**
 * BulkStatsCollector reads the properties of CIM statistics instances and passes
 * them on for the named statistic.
 */

public class BulkStatsCollector {

	private InstanceReader propertyReader = new InstanceReader();
	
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

		int rc = 0;
		if (!hasEntry(statName, instance.getObjectPath())) {
			return;
		}
		try {
			 if (statName.equals("PercentUtilization")) {    	
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);					
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting IdleTimeCounter ", new Object[0]);
		    	Long IdleTimeCounter = propertyReader.getLongProperty(instance, "IdleTimeCounter");
		    	Long IOTimeCounter = propertyReader.getLongProperty(instance, "IOTimeCounter");
		    	if (IdleTimeCounter == null)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "IdleTimeCounter attribute in instance is null. Return", new Object[0]);					
					return;
		    	}		    	
				if (addPercentUtilization(statName, instance.getObjectPath(), requestTime, IdleTimeCounter == null ? null : BigInteger.valueOf(IdleTimeCounter.longValue()), IOTimeCounter == null ? null : BigInteger.valueOf(IOTimeCounter.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_UpatePerfRate() returned -1", new Object[0]);			
				}				
		    }
			else if(statName.equals("TotalIOBitRate")) 
			{			
				Calendar requestTime = null;	
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting KbytesTransferred ", new Object[0]);
		    	Long KBT = propertyReader.getLongProperty(instance, "KBytesTransferred");
		    	if (KBT == null)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "KBytesTransferred attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBT.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}		
		    }
			else if(statName.equals("ReadIOBitRate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting KBytesRead ", new Object[0]);
				Long KBR = propertyReader.getLongProperty(instance, "KBytesRead");
				if (KBR == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "KBytesRead attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBR.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);					
				}				
			}
			else if(statName.equals("WriteIOBitRate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting KBytesWritten ", new Object[0]);
				Long KBW = propertyReader.getLongProperty(instance, "KBytesWritten");
				if (KBW == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "KBytesWritten attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoBitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBW.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);					
				}										
			}
			else if(statName.equals("TotalIORate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (TIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                                           
			}
			else if(statName.equals("ReadIORate"))
			{
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				if (RIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(RIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                   
			}                                       
			else if(statName.equals("WriteIORate"))
			{
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				if (WIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "WriteIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(WIO.longValue()), null, null) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIORate() returned -1", new Object[0]);
				}                      
			}      						
			else if(statName.equals("PercentRead")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (RIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				else if (TIO == null) {
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addPercentIo(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(RIO.longValue())) == -1) {
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddPercentIO() returned -1", new Object[0]);
				}				
			}						
			else if(statName.equals("PercentWrite")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");
				if (WIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "WriteIOs attribute in instance is null. Return", new Object[0]);
					return;
				}	
				else if (TIO == null) {
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addPercentIo(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(WIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddPercentIO() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("AvgReadSize"))
			{
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting KBytesRead ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long RIO = propertyReader.getLongProperty(instance, "ReadIOs");
				Long KBR = propertyReader.getLongProperty(instance, "KBytesRead");
				if (RIO == null)
		    	{ 
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "ReadIOs attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (KBR == null) 
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "KBytesRead attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoSize(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBR.longValue()), BigInteger.valueOf(RIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIOSize() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("AvgWriteSize"))
			{
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting WriteIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting KBytesWritten ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long WIO = propertyReader.getLongProperty(instance, "WriteIOs");
				Long KBW = propertyReader.getLongProperty(instance, "KBytesWritten");
				if (WIO == null)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "WriteIOCnt attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (KBW == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "KBytesWritten attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addIoSize(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(KBW.longValue()), BigInteger.valueOf(WIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "PercentReadHit() returned -1", new Object[0]);
				}		  				
			}			
			else if(statName.equals("PercentReadHit")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadHitIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");				
				Long RHIO = propertyReader.getLongProperty(instance, "ReadHitIOs");
				if (RHIO == null)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "ReadHitIOs attribute in instance is null. Return", new Object[0]);
					return;
		    	}
				else if (TIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "TotalIOs attribute in instance is null. Return", new Object[0]);
					return;
				}
				if (addHitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(RHIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "PercentReadHit() returned -1", new Object[0]);
				}		  				
			}			
			else if(statName.equals("PercentWriteHit"))
			{
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting WriteHitIOs ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
				Long TIO = propertyReader.getLongProperty(instance, "TotalIOs");				
				Long WHIO = propertyReader.getLongProperty(instance, "WriteHitIOs");
				if (WHIO == null)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "WriteHitIOs attribute in instance is null.", new Object[0]);
					return;
		    	}
				else if (TIO == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "TotalIOs attribute in instance is null.", new Object[0]);
					return;
				}
				if (addHitRate(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(TIO.longValue()), BigInteger.valueOf(WHIO.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddHitRate() returned -1", new Object[0]);
				}				
			}			
			else if(statName.equals("IOResponseTime"))
			{
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotalIOs ", new Object[0]);
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting IOTimeCounter ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());					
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
		    		if (addIoResponseTime(statName, instance.getObjectPath(), requestTime, TIO == null ? null : BigInteger.valueOf(TIO.longValue()), IOTimeCounter == null ? null : BigInteger.valueOf(IOTimeCounter.longValue()), IdleTimeCounter == null ? null : BigInteger.valueOf(IdleTimeCounter.longValue())) == -1) {
		    			Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIOResponseTime() returned -1", new Object[0]);
		    		}
		    	}
		    	else if ((ESR != null && ESRT != null && ESW != null && ESWT != null)) {
		    		if (addIoResponseTimeByRwResponseTime(statName, instance.getObjectPath(), requestTime, ESR == null ? null : BigInteger.valueOf(ESR.longValue()), ESRT == null ? null : BigInteger.valueOf(ESRT.longValue()), ESW == null ? null : BigInteger.valueOf(ESW.longValue()), ESWT == null ? null : BigInteger.valueOf(ESWT.longValue())) == -1)
			    	{
			    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIOResponseTimeByRWResponseTime() returned -1", new Object[0]);
			    	}
		    	}
		    	else if (TIO != null && (
		    			RLTM != null || 
		    			(RHLTM != null && RMLTM != null)) &&
		    			WLTM != null) {
		    		if (addIOResponseTimeByRWLatency(statName, instance.getObjectPath(), requestTime, RHLTM, RMLTM, RLTM, WLTM, TIO) == -1) {
		    			Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddIOResponseTimeByRWLatency() returned -1", new Object[0]);
		    		}
		    	}
			}			
			else if (statName.equals("SPAResponseTime")) {
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null) {
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
				Long non_zero_req_arrival = propertyReader.getLongProperty(instance, "EMCSPANonZeroRequestArrivals");
				Long outstanding = propertyReader.getLongProperty(instance, "EMCSPAOutstandingRequests");
				Long reads = propertyReader.getLongProperty(instance, "EMCSPAReadIOs");
				Long writes = propertyReader.getLongProperty(instance, "EMCSPAWriteIOs");
				Long IOTimeCounter = propertyReader.getLongProperty(instance, "EMCSPAIOTimeCounter");
				Long IdleTimeCounter = propertyReader.getLongProperty(instance, "EMCSPAIdleTimeCounter");

				if (addResponseTimeStats(statName, instance.getObjectPath(),
						requestTime, outstanding == null ? null : BigInteger
								.valueOf(outstanding.longValue()), non_zero_req_arrival == null ? null : BigInteger
								.valueOf(non_zero_req_arrival.longValue()), reads == null ? null : BigInteger
								.valueOf(reads.longValue()), writes == null ? null : BigInteger
								.valueOf(writes.longValue()), IOTimeCounter == null ? null : BigInteger
								.valueOf(IOTimeCounter.longValue()), IdleTimeCounter == null ? null : BigInteger
								.valueOf(IdleTimeCounter.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
				}
			}
			else if(statName.equals("ReadResponseTime"))
			{
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());				
				
				Long reads = propertyReader.getLongProperty(instance, "EMCSampledReads");
				Long response_time = propertyReader.getLongProperty(instance, "EMCSampledReadsTime");
				Long read_requests = propertyReader.getLongProperty(instance, "ReadIOs");
				
				Long RHLTM = propertyReader.getLongProperty(instance, "ReadHitLatencyTime_ms");
				Long RMLTM = propertyReader.getLongProperty(instance, "ReadMissLatencyTime_ms");
				Long RLTM  = propertyReader.getLongProperty(instance, "ReadLatencyTime_ms");
				
				if (reads != null && response_time != null) {
					rc = addResponseTime(statName, instance.getObjectPath(), requestTime, reads == null ? null : BigInteger.valueOf(reads.longValue()), response_time == null ? null : BigInteger.valueOf(response_time.longValue()));
				}
				else if (read_requests != null && (RLTM != null || (RHLTM != null && RMLTM != null))) {
					rc = addReadResponseTime(statName, instance.getObjectPath(), requestTime, RHLTM, RMLTM, RLTM, read_requests);
				}
		    	if (rc == -1)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
		    	}
			}
			else if(statName.equals("WriteResponseTime"))
			{
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
				Long writes = propertyReader.getLongProperty(instance, "EMCSampledWrites");
				Long response_time = propertyReader.getLongProperty(instance, "EMCSampledWritesTime");
				Long write_requests = propertyReader.getLongProperty(instance, "WriteIOs");
				Long WLTM  = propertyReader.getLongProperty(instance, "WriteLatencyTime_ms");
				
				if (writes != null && response_time != null) {
					rc = addResponseTime(statName, instance.getObjectPath(), requestTime, writes == null ? null : BigInteger.valueOf(writes.longValue()), response_time == null ? null : BigInteger.valueOf(response_time.longValue()));
				}
				else if (write_requests != null && WLTM != null) {
					rc = addWriteResponseTime(statName, instance.getObjectPath(), requestTime, BigInteger.valueOf(WLTM), BigInteger.valueOf(write_requests));
				}
		    	if (rc == -1)
		    	{
		    		Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
		    	}
			}			
			else if (statName.equals("SPBResponseTime")) {
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null) {
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				
				Calendar requestTime = parseCimDateTime(statisticTime.getDateTimeString());
				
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
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddResponseTimeVolByCtl() returned -1", new Object[0]);
				}

			}
			else if (statName.equals("ReadHitKBytes")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadHitKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 ReadHitKBytes = propertyReader.getUInt64Property(instance, "ReadHitKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(ReadHitKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("ReadMissRequests")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadMissRequests ", new Object[0]);
		    	
		    	UnsignedInteger64 ReadMissRequests = propertyReader.getUInt64Property(instance, "ReadMissRequests");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(ReadMissRequests.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);	
				}
		    }
			else if (statName.equals("ReadMissKBytes")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting ReadMissRequests ", new Object[0]);
		    	
		    	UnsignedInteger64 ReadMissKBytes = propertyReader.getUInt64Property(instance, "ReadMissKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(ReadMissKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("FlushRequests")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting FlushRequests ", new Object[0]);
		    	
		    	UnsignedInteger64 FlushRequests = propertyReader.getUInt64Property(instance, "FlushRequests");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(FlushRequests.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("FlushKBytes")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting FlushKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 FlushKBytes = propertyReader.getUInt64Property(instance, "FlushKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(FlushKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("MirrorKBytes")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting MirrorKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 MirrorKBytes = propertyReader.getUInt64Property(instance, "MirrorKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(MirrorKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("PrefetchKBytes")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting PrefetchKBytes ", new Object[0]);
		    	
		    	UnsignedInteger64 PrefetchKBytes = propertyReader.getUInt64Property(instance, "PrefetchKBytes");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(PrefetchKBytes.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}
		    	
		    }
			else if (statName.equals("QDepth")) {				
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting QDepth ", new Object[0]);
		    	
		    	UnsignedInteger64 QDepth = propertyReader.getUInt64Property(instance, "QDepth");
	    	   	if (addQDepth(statName, instance.getObjectPath(), BigInteger.valueOf(QDepth.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddQDepth() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("TotHostKbs")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotHostKbs ", new Object[0]);
		    					
		    	UnsignedInteger64 TotHostKbs = propertyReader.getUInt64Property(instance, "TotHostKbs");
	    	   	if (addKBytes(statName, instance.getObjectPath(), BigInteger.valueOf(TotHostKbs.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddKBytes() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("TotHostRps")) {
		    	Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting TotHostRps ", new Object[0]);

		    	UnsignedInteger64 TotHostRps = propertyReader.getUInt64Property(instance, "TotHostRps");
	    	   	if (addRequests(statName, instance.getObjectPath(), BigInteger.valueOf(TotHostRps.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddRequests() returned -1", new Object[0]);	
				}		    	
		    }
			else if (statName.equals("CpuBusyTime")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting CpuBusyTime ", new Object[0]);
				Calendar requestTime = null;
				CIMDateTime statisticTime = propertyReader.getDateTimeProperty(instance, "StatisticTime");
				if (statisticTime == null)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "StatisticTime attribute in instance is null.", new Object[0]);
					return;
				}
				requestTime = parseCimDateTime(statisticTime.getDateTimeString());				
		    	UnsignedInteger64 CntrCpuBusyTime = propertyReader.getUInt64Property(instance, "CntrCpuBusyTime_ms");
	    	   	if (CntrCpuBusyTime != null)
	    	   	{
	    	   		rc = addBusyTime(statName, instance.getObjectPath(), requestTime, new BigInteger(CntrCpuBusyTime.toString()));
	    	   	}	    	   	
	    	   	if (rc == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}    	
		    }        
			else if (statName.equals("CntrCpuTransferTime")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting CntrCpuTransferTime ", new Object[0]);	    	
		    	UnsignedInteger64 CntrCpuTransferTime = propertyReader.getUInt64Property(instance, "CntrCpuTransferTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuTransferTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }				
			else if (statName.equals("CntrCpuUpTime")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting CntrCpuUpTime ", new Object[0]);	    	
		    	UnsignedInteger64 CntrCpuUpTime = propertyReader.getUInt64Property(instance, "CntrCpuUpTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuUpTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }
			else if (statName.equals("CntrCpuDfpTime")) {
				Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "collecting CntrCpuDfpTime ", new Object[0]);	    	
		    	UnsignedInteger64 CntrCpuDfpTime = propertyReader.getUInt64Property(instance, "CntrCpuDfpTime_ms");
	    	   	if (addTime(statName, instance.getObjectPath(), BigInteger.valueOf(CntrCpuDfpTime.longValue())) == -1)
				{
					Logger.log(LogCategory.STATISTICS, LogLevel.DEBUG, "CAS_AddTime() returned -1", new Object[0]);
				}		    	
		    }
		}
		catch (Exception e)
		{
			Logger.log(LogCategory.STATISTICS, LogLevel.ERROR, "Exception " + e.toString() + " in CAS_UpatePerfRate", new Object[0]);
			Logger.log(LogCategory.STATISTICS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e), new Object[0]);
		}
	}
}
