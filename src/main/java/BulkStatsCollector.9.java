import java.math.BigInteger;
import java.util.Calendar;
import javax.cim.CIMObjectPath;

public class BulkStatsCollector {

	private static BigInteger zero = new BigInteger("0");
	
	public class RateTracker {
		
		private String rateList = "";
		private BigInteger kbytesCount;
		private BigInteger ioCount;
		private BigInteger lastTimeCount;
		private double lastRate;
		private Calendar lastCalendar = null;
		public  Calendar activeCalendar = null;
		public BigInteger idleTime = null;
		public BigInteger idleTimeCounter = null;
		private BigInteger lastRawValue = null;
		
		private CIMObjectPath objectPath = null;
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
		if (objectPath == null)
		{
			Logger.log(LogCategory.STATS, LogLevel.DEBUG,
					"stats object path is null. returning from RAP_AddToIOBitRateList",
					new Object[] {});
			return -1;
		}
		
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
					+ " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + idleTimeCounter + " NewCount: " + newKbytes
					+ " LastCount: " + kbytesCount + "\n\n" , new Object[] {});
				
			return 0;				
		}
		
		if ((kbytesCount.compareTo(zero) >= 0 || rateList.length() > 0))
		{
			try
	        {
				boolean rollover;
				BigInteger in_counter[][] = new BigInteger[][] 
				            { {newIdleTime, idleTime}, {newIoTime, idleTimeCounter },{newKbytes, kbytesCount}};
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
	                if ((newIdleTime != null) && (newIoTime != null))
	                {
	                	time_interval = newIdleTime.subtract(idleTime).longValue() + newIoTime.subtract(idleTimeCounter).longValue();
	                }
	                else
	                {
	                	/* time interval in seconds between the two samples */
	                	time_interval = (newCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000;
	                }
	                
	                /* Kb moved in this interval */
	                Double deltaBytesMoved = (double) (newKbytes.subtract(kbytesCount)).longValue();
	                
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
						kBps = deltaBytesMoved / time_interval;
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
                   	+ " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + idleTimeCounter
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
	        	
	        	activeCalendar = newCalendar;
	        	
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList(KBps) = " + rateList  + " " + " Newtime: " + newCalendar.getTimeInMillis() +
	        			" NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime
	        			+ " LastIOTime: " + idleTimeCounter + " NewCount: " + newKbytes + "\n\n", new Object[] {});
	        }
	        
			kbytesCount = newKbytes;
			lastCalendar = newCalendar;
			idleTime = newIdleTime;
			idleTimeCounter = newIoTime;
	        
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
					+ " LastIOTime: " + idleTimeCounter + " NewCount: " + newIoCount  + " LastCount: " + ioCount + "\n\n", new Object[] {});
			return 0;				
		}
	
		if ((ioCount.compareTo(zero) >= 0) || rateList.length() > 0)
		{
			try
	        {
				boolean rollover;
				BigInteger in_counter[][] = new BigInteger[][] {{newIoCount, ioCount}, {newSeqCount,lastRawValue }}; 
				rollover = isRollover(in_counter);				
	        	if (rollover)
	        	{
	                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true", new Object[] {});
	                rateList += ",";
	        	}
	        	else
	        	{	                
	                Double kBps;
	                
	                /* time interval in seconds between the two samples */
	                Long time_interval = (newCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000;
	                
	                /* io's done in this interval */
	                Double deltaIOs = null;
	                if(newSeqCount != null)
	                		deltaIOs = (double) ((newIoCount.subtract(ioCount)).longValue() + (newSeqCount.subtract(lastRawValue)).longValue());
	                else
	                	deltaIOs = (double) (newIoCount.subtract(ioCount)).longValue();
	                																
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
						kBps = deltaIOs / time_interval;
						kBps= round2(kBps);
						if(kBps < 0) //put 0 as -ve values are junk values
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
				
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList= " + rateList + " "  + ". Newtime: " + newCalendar.getTimeInMillis() 
	        			+ " Lasttime: " + lastCalendar.getTimeInMillis() + " NewSeqCount: " + newSeqCount + " LastIdleTime: " 
	        			+ idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + idleTimeCounter + " NewCount: " 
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
	        	
	        	activeCalendar = newCalendar;
	        	
	        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	        			". RateList = " + rateList  + " " + " Newtime: " + newCalendar.getTimeInMillis() +  " NewSeqCount: " + 
	        			newSeqCount + " LastIdleTime: " + idleTime + " NewIOTime: " + newIoTime + " LastIOTime: " + 
	        			idleTimeCounter + " NewCount: " + newIoCount + "\n\n", new Object[] {});
	        }
		
			ioCount = newIoCount;
			lastRawValue = newSeqCount;
			
			lastCalendar = newCalendar;
	        idleTimeCounter = newIoTime;
	        
	        return 0;

	}
	
	/**
	 * This function appends the given rate string to the rate list
	 * 
	 * @param value The rate to be appended to the rate list
	 */
	public int appendRate(String value)
	{
		if (objectPath == null)
		{
			return -1;
		}					

		rateList += "," + value;
		return 0;

	}
	
	/** 
	 * Appends the change of the queue depth counter to the rate list
	 * 
	 * @param newTimeCount The counter value of this sample
	 * @return int - the status of the operation
	 */ 
	 
	public int addQDepth(BigInteger newTimeCount)
	{

		if (objectPath == null)
		{			
			return -1;
		}	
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
	            	
	                long counterAVG;
	        		
	                long deltaTime = (newTimeCount.subtract((lastTimeCount))
	                	).longValue();
	      	        
					if (deltaTime == 0)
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

						counterAVG = deltaTime;
						if(counterAVG < 0)
							counterAVG = 0;

						lastRate = counterAVG;
					}
					

	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(counterAVG);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(counterAVG);
	                }
	      	  	}
	      	        
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	      			". RateList (ms)= " + rateList  + " " +  ". NewRequestsCounter : " + newTimeCount + " LastTimeCounter : " + lastTimeCount 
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
	        			". RateList = " + rateList  + " " +  ". NewRequestsCounter: " + newTimeCount
	        			+ " LastTimeCounter: " + lastTimeCount + "\n\n" , new Object[] {});
		   }
	        	
		lastTimeCount = newTimeCount;
		return 0;

	}
	/**
	 * Appends the change of the requests counter to the rate list
	 * 
	 * @param newTimeCount The number of requests as of this sample
	 */
	  
	public int addRequests(BigInteger newTimeCount)
	{
		if (objectPath == null)
		{			
			return -1;
		}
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
	            	
	        		Long counterAVG;
	        		
					long deltaRequests = (newTimeCount.subtract(lastTimeCount)).longValue();
	      	        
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

						counterAVG = deltaRequests;
						if(counterAVG < 0)
							counterAVG = (long) 0;

						lastRate = counterAVG;
					}
					
	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(counterAVG);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(counterAVG);
	                }
	      	  	}
	      	        
				Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + 
	      			". RateList (ms)= " + rateList  + " " +  ". NewRequestsCounter : " + newTimeCount + " LastTimeCounter : " + lastTimeCount 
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
	        			". RateList = " + rateList  + " " +  ". NewRequestsCounter: " + newTimeCount
	        			+ " LastTimeCounter: " + lastTimeCount + "\n\n" , new Object[] {});
		   }
	        	
		lastTimeCount = newTimeCount;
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
		
		  if (objectPath == null)
		  {			  
			  return -1;
		  }
	   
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
	            	
					Long counterAVG;
					
					long deltaLatency = (newTimeCount.subtract(lastTimeCount)).longValue();
	      	        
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

						counterAVG = deltaLatency ;
						if(counterAVG < 0)
							counterAVG = (long) 0;

						lastRate = counterAVG;
					}
					
	                if (rateList.equals("") || rateList.endsWith(","))
	                {	                
	                    rateList += Double.toString(counterAVG);
	                }
	                else
	                {
	                	rateList += "," + Double.toString(counterAVG);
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
		if (objectPath == null)
		{
			return -1;
		}
	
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
								kbytesIORate = (long) 0;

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
			kbytesCount = newKbytes;
		
		  return 0;

	}
	}
}
