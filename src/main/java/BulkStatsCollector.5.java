import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Hashtable;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger16;
import javax.wbem.client.WBEMClient;

/**
 * Class to enable bulk stats collection
 */
public class BulkStatsCollector {
	
	//Hashtable to store the perfAttr as key and resource list as value
	private Hashtable<String, Hashtable<CIMObjectPath, RateTracker>> perfAttrResourceTables = 
			new Hashtable<String, Hashtable<CIMObjectPath, RateTracker>>();
	
	//Hashtable for the RateTracker objects
	private Hashtable<String, RateTracker> attributeEntries = new Hashtable<String, RateTracker>();
	
	//Hashtable to store the CSV sequence for each ElementType
	private Hashtable<UnsignedInteger16, String[]> csvSequences = new Hashtable<UnsignedInteger16, String[]>();
	
	//Hashtable to store instance id/CIMObjectPath pairs
	private Hashtable<String, CIMObjectPath> instancePaths = new Hashtable<String, CIMObjectPath>();
	
	private CIMObjectPath systemPath;
	private CIMObjectPath statObjectPath1;
	private WBEMClient client;
	private static BigInteger zero = new BigInteger("0");
	
	//Object for locking
	private Object lock = new Object();

	/**
	 * Fetches the statistics collection in one call and feeds every
	 * counter row to the matching rate trackers
	 */
	public void collectDataBulk()
	{
		synchronized( lock ) {
			AppLogger.log( LogCategory.STATS , LogLevel.DEBUG , "Inside CAS_collectDataBulk method " );
			if( perfAttrResourceTables.isEmpty() ) {
				AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
						"PerfAttr_to_ResourceList table is empty. Returning from CAS_collectDataBulk" );
				return;
			}
			CIMArgument[] outArgs = new CIMArgument[1];
			outArgs[0] = new CIMArgument( "Statistics" , CIMDataType.STRING_T , new String() );
			try {
				client.invokeMethod( statObjectPath1 , "GetStatisticsCollection" ,
						new CIMArgument[] { new CIMArgument( "StatisticsFormat" , CIMDataType.UINT16_T ,
						new UnsignedInteger16( 2 ) ) } , outArgs );
				String[] counters;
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
				String[] statsBlocks = (String[]) outArgs[0].getValue();
				for( int i = 0; i < statsBlocks.length; i++ ) {
					String[] lines = statsBlocks[i].split( "\n" );
					for( int row = 0; row < lines.length; row++ ) {
						AppLogger.log( LogCategory.STATS , LogLevel.DEBUG , "Processing: " + lines[row] );
						// row format: InstanceID;ElementType;StatisticTime;values...
						String[] fields = lines[row].split( ";" );
						String[] csvSequence;
						try {
							csvSequence = csvSequences.get( new UnsignedInteger16( fields[1] ) );
						} catch( Exception e ) {
							AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Exception. Unable to get values from bulk stats for rows " + row );
							continue;
						}
						if( csvSequence == null ) {
							AppLogger.log( LogCategory.STATS , LogLevel.ERROR , "Unable to get CSV Sequence for ElementType: " + fields[1] );
							continue;
						}
						CIMObjectPath path = instancePaths.get( fields[0] );
						if( path == null ) {
							AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Unable to get object path for instance id: " + fields[0] );
							continue;
						}
						int pathHash = path.hashCode();
						if( fields.length != csvSequence.length ) {
							AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
									"Number of values in array do not match expected number " + fields.length + " "
									+ csvSequence.length );
						}
						for( int j = 0; j < fields.length; j++ ) {
							AppLogger.log( LogCategory.STATS , LogLevel.DEBUG , "Value " + j + " = " + fields[j] );
						}
						for( int j = 0; j < csvSequence.length; j++ ) {
							AppLogger.log( LogCategory.STATS , LogLevel.DEBUG , "CSVSequence " + j + " = " + csvSequence[j] );
						}
						// map counter name -> raw value, skipping the three leading columns
						Hashtable<String, String> counterValues = new Hashtable<String, String>();
						if( fields.length <= csvSequence.length ) {
							AppLogger.log( LogCategory.STATS , LogLevel.DEBUG ,
									"values map vals are less than csvSequence map counters" );
							for( int j = 3; j < fields.length; j++ ) {
								counterValues.put( csvSequence[j] , fields[j] );
							}
						}
						else {
							AppLogger.log( LogCategory.STATS , LogLevel.DEBUG ,
									"csvSequence map counters are less than values map vals" );
							for( int j = 3; j < csvSequence.length; j++ ) {
								counterValues.put( csvSequence[j] , fields[j] );
							}
						}
						if( counters != null ) {
							Calendar calendar = parseCimDateTime( fields[2] );
							for( int j = 0; j < counters.length; j++ ) {
								String counter = counters[j];
								try {
									if( attributeEntries.get( counter + ":" + Integer.toHexString( pathHash ) ) == null ) {
										AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
												"Unable to get ResourceAttribPerf object for Resource " + fields[0]
												+ " Attribute " + counter );
									}
									else if( counter.equals( "PercentUtilization" ) && counterValues.get( "IdleTimeCounter" ) != null ) {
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
											addResponseTimeRange( counter , path , calendar ,
													parseBigInteger( counterValues.get( "EMCSampledReads" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledReadsTime" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledWrites" ) ) ,
													parseBigInteger( counterValues.get( "EMCSampledWritesTime" ) ) );
										}
									}
									else if( counter.equals( "ReadResponseTime" ) && counterValues.get( "EMCSampledReads" ) != null
											&& counterValues.get( "EMCSampledReadsTime" ) != null ) {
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
									AppLogger.log( LogCategory.STATS , LogLevel.ERROR ,
											"exception in stats collection for counter:" + counter
											+ " for obj path: " + path + " " + e.getMessage() );
									AppLogger.log( LogCategory.STATS , LogLevel.ERROR , StackTraceUtil.getStackTrace( e ) );
								}
							}
						}
					}
				}
			} catch( Exception e ) {
				AppLogger.log( LogCategory.STATS , LogLevel.ERROR , "Unable to call GetStatisticsCollection method: " + e.getMessage() );
				AppLogger.log( LogCategory.STATS , LogLevel.ERROR , StackTraceUtil.getStackTrace( e ) );
			}
			return;
		}
	}
		
	//Inner class to track rate from the instance
	public class RateTracker
	{
		private String rateList = "";
		
		private BigInteger kbytesCount;
		private BigInteger ioHitCount;
		private BigInteger ioCount;
		private BigInteger totalIoCount;
		private BigInteger lastTimeCounter;
		private BigInteger lastTimeCount;

		private BigInteger readHitLatency;
		private BigInteger readMissLatency;
		private BigInteger latency;
		private BigInteger sampledWritesTime;
		
		private double lastRate;
		
		
		private Calendar lastCalendar = null;
		public Calendar activeCalendar = null;

		public BigInteger idleTime = null;
		public BigInteger idleTimeCounter = null;
		private BigInteger lastRawValue = null;
		

		private CIMObjectPath objectPath = null;
		private CIMObjectPath objectPath2;

		private String elementType;

		private String elementId;

		private String elementName;
		
		private InstanceReader rateHistory = new InstanceReader();
		
		/**
		 * The constructor initializes the counters to -1
		 */
		public RateTracker(String id, CIMObjectPath cimObjectPath, String name, CIMObjectPath instancePath)
		{
			lastCalendar = null;
			activeCalendar = null;
			elementId = id;
			objectPath2 = cimObjectPath;
			elementName = name;
			kbytesCount = new BigInteger("-1");
			ioHitCount = new BigInteger("-1");
			ioCount = new BigInteger("-1");
			totalIoCount = new BigInteger("-1");
			lastTimeCounter = new BigInteger("-1");
			lastTimeCount = new BigInteger("-1");
			idleTime = new BigInteger("-1");
			idleTimeCounter = new BigInteger("-1");
			lastRawValue = new BigInteger("-1");
			readHitLatency = new BigInteger("-1");
			readMissLatency = new BigInteger("-1");
			latency = new BigInteger("-1");
			sampledWritesTime = new BigInteger("-1");
			objectPath = instancePath;
			rateList = "";
			lastRate = -1;
		}

			
		private boolean isRollover(BigInteger[][] counters) {
			 
			for ( int i=0; i < counters.length; i++) {
				
				if ( counters[i][0] != null && counters[i][1] != null){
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
		
		public void resetRate() {
			
			AppLogger.log( LogCategory.STATS , LogLevel.DEBUG , "resetting RAP for" + elementName );

			activeCalendar = lastCalendar;
			rateList = "";
		}

		public CIMObjectPath getObjectPath() {
			
			return objectPath2;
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
		
		double round2(double val) {
		    String newVal;

		    DecimalFormat twoDForm = new DecimalFormat("#.##");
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
										
			if( objectPath == null ) {
				return -1;
			}
			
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
				AppLogger.log(LogCategory.STATS, LogLevel.DEBUG,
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
				activeCalendar = Calendar.getInstance();
				AppLogger.log(LogCategory.STATS, LogLevel.DEBUG,
						"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + rateList + " " 
						+ ". NewTimeCount : " + timeCount + "\n\n");
			}
			else {
				try {
					// handle rollover

					if( isRollover( new BigInteger[][] {{ timeCount, lastTimeCount }} ) ) {
						AppLogger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						// rollover :
						// invalidate the interval as rollover happened and move on 
						rateList += ",";
					}
					else {
						// proceed ...
					
						long timeVal = timeCount.subtract( lastTimeCount ).longValue();
						
		    			// get the rate for the counter
						double rate = round2( timeVal );
						if( rate < 0 ) rate = 0.0;
						
						// lastRate value
						lastRate = rate;
						
						// append
						if( !rateList.equals("") && !rateList.endsWith( "," )) rateList += "," + Double.toString( rate );
						else rateList += Double.toString( rate );
					}
					
					AppLogger.log(LogCategory.STATS, LogLevel.DEBUG,
							"RAP State: " + Integer.toHexString(objectPath.hashCode())
							+ ". RateList (ms)= " + rateList + " " 
							+ ". NewTimeCount : " + timeCount 
							+ " LastTimeCount : " + lastTimeCount + "\n\n");

				} catch( Exception e ) {
					AppLogger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddBusyTime");
					AppLogger.log(LogCategory.STATS, LogLevel.ERROR, StackTraceUtil.getStackTrace(e));
				}
			}

			//save counters
			lastTimeCount = timeCount;
			lastCalendar = calendar;
			return 0;
		}
	}
}
