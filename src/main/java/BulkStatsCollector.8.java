import java.math.BigInteger;
import java.util.Calendar;
import javax.cim.CIMObjectPath;

public class BulkStatsCollector {

    /** BigInteger zero, for comparisons. */
    private static BigInteger zero = new BigInteger("0");


    public class RateTracker {
        // Comma-separated list of computed rates; an empty entry marks a data hole
        private String rateList = "";
        // Last sampled read/write count or IO count
        private BigInteger ioCount;
        // Last IO count
        private BigInteger totalIoCount;
        private BigInteger lastTimeCounter;
        private double lastRate;
        public Calendar lastCalendar = null;
        public Calendar activeCalendar = null;
        public BigInteger idleTime = null;
        public BigInteger idleTimeCounter = null;
        private BigInteger lastRawValue = null;
        private CIMObjectPath objectPath = null;
        
        
        /**
         * Adds new idle time (and IO time) to the idle time list for the collection
         * time indicated.  If the busy percentage is negative, it is set to 0.
         * 
         * @return int, 0, or -1 if there is no object path
         */       

        public int addUtilization(Calendar newStatisticalTime, BigInteger newIdleTime, BigInteger newIOTimeCounter) {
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


            	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State. No change in time. extrapolate " + Integer.toHexString(objectPath.hashCode()) + ". RateList= "
            			+ rateList + " " + " NewStatisticalTime: " + newStatisticalTime + " NewIdleTime: " + newIdleTime +
            	" LastIdleTime: " + idleTime + "\n\n");
            	return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if( !((idleTime != null && idleTime.compareTo(zero) >= 0) || (idleTimeCounter != null && idleTimeCounter.compareTo(zero) >= 0) || (rateList.length() > 0)))
            {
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
            			long sleepTime = 0L;
            			// elapsed time minus idle time
            			Long busyTime = null;

            			if(newIdleTime != null) {
            				if(newIdleTime.equals(new BigInteger("0"))) {
            					rateList = rateList + ",";
            					Logger.log(LogCategory.STATS, LogLevel.DEBUG, "IdleTimeCounter is 0, adding a data hole." + Integer.toHexString(objectPath.hashCode()) + ". RateList= "
            							+ rateList + " " + " NewStatisticalTime: " + newStatisticalTime + " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + "\n\n");
            					return 0;
            				}
            				sleepTime = (newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000L;
            				busyTime = sleepTime - newIdleTime.subtract(idleTime).longValue();
            			}

            			if(sleepTime == 0) {
            				Logger.log(LogCategory.STATS, LogLevel.DEBUG, " No change  in Idle or IO Time or Stats Time Pretty strange."
            						+ Integer.toHexString(objectPath.hashCode()));
            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + "," + lastRate;
            				} else {
            					rateList = rateList + lastRate;
            				}
            				return 0;
            			} else {
            				newDataPoint = busyTime * 100.0 / sleepTime;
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
            				+ lastCalendar + " NewIdleTime: " + newIdleTime + " LastIdleTime: " + idleTime + " NewIOTime: " + newIOTimeCounter + " LastIOTime: " + idleTimeCounter + "\n\n");
            	} catch (Exception e) {
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToUtilizationList");
            		Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
            	}
            }

            // Set idleTime for next collection period

            lastCalendar = newStatisticalTime;
            idleTime = newIdleTime;
            idleTimeCounter = newIOTimeCounter;

            return 0;
        }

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
            			Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
            			rateList = rateList + ",";
            		} else {
            			// calculate by dividing sleeptime by IO count to
            			// get a ms/(IO operation) statistic
            			if(newIOTimeCounter != null)
            				ioTimePeriod = newIOTimeCounter.subtract(lastTimeCounter).longValue();
            			else if(newIdleTime != null)
            			{
            				Long newStatTimeMs = newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis();
            				Long newIdleTimeMs = newIdleTime.subtract(idleTime).longValue();

            				ioTimePeriod = newStatTimeMs - newIdleTimeMs;
            			} else {
            				ioTimePeriod = null;
            			}

            			// net IO count for the same period
            			ioActivity =  newIOTotal.subtract(totalIoCount).longValue();
            			if(ioActivity == 0) {
            				if(!rateList.equals("") && !rateList.endsWith(",")) {
            					rateList = rateList + ",0";
            				} else {
            					rateList = rateList + "0";
            				}
            				Logger.log(LogCategory.STATS, LogLevel.DEBUG, " IOCount has still not changed for  " + Integer.toHexString(objectPath.hashCode()));
            				return 0;
            			} else {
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
            totalIoCount = newIOTotal;
            lastCalendar = newStatisticalTime;
            this.idleTime = newIdleTime;

            return 0;
        }

        public int addResponseTime(Calendar newStatisticalTime,
                BigInteger newIOTime,
                BigInteger newIOResponseTime,
                BigInteger newIOCount,
                BigInteger newData,
                BigInteger newCollectionTime,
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

            if( !((lastRawValue.compareTo(zero) >= 0) || !ioCount.equals(zero) || (rateList.length() > 0) || (lastTimeCounter != null && lastTimeCounter.compareTo(zero) >= 0) || (idleTime != null && idleTime.compareTo(zero) >= 0)))
            {
        	rateList = rateList + ",";
        	activeCalendar = Calendar.getInstance();
        	Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) +". RateList = " + rateList + "\n\n");
            } else {
            	try {
            		if(newIOResponseTime == null || newData == null || newIOCount == null || newIOTime == null || newCollectionTime == null || newIdleTime == null) {
            			// Incomplete sample: nothing to compute

            		} else {
            			// Get all data into a double for the coming calculations.

            			double drsp = Double.parseDouble(newIOResponseTime.toString());
            			double dd = Double.parseDouble(newData.toString());
            			double dc = Double.parseDouble(newIOCount.toString());
            			double dtr = Double.parseDouble(newIOTime.toString());
            			double dtrc = Double.parseDouble(newCollectionTime.toString());
            			double idleTimeValue = Double.parseDouble(newIdleTime.toString());
            			long elapsedTime = (newStatisticalTime.getTimeInMillis() - lastCalendar.getTimeInMillis());

            			double multiplier = 0.5;

            			/*
            			 * Drt = (IOTime - Multiplier * IOResponseTime) / (IOCount + Data)
            			 *       * (1000 * CollectionTime * ElapsedTime / ((IdleTime + CollectionTime) * (IOCount + Data)))
            			 */
            			newDataPoint = 0;

            			if((dc > 0 || dd > 0) && (dtrc > 0 || idleTimeValue > 0)) {
				    newDataPoint =  (dtr - multiplier*drsp)/( dc + dd ) * ( 1000 * dtrc*elapsedTime / ( (idleTimeValue+dtrc) * (dc + dd) ) );
				}
			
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
            ioCount = ((newIOCount != null) ? newIOCount : ioCount );
            lastRawValue = ((newData != null) ? newData : lastRawValue );
            lastTimeCounter = ((newCollectionTime != null) ? newCollectionTime : lastTimeCounter );
            lastCalendar = ((newStatisticalTime != null) ? newStatisticalTime : lastCalendar);
            return 0;
        }


        public int addSampledRw(Calendar newStatisticalTime,
                BigInteger newRawData,
                BigInteger newRawDataCount) {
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

                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList (sec)= " + rateList + " " + ". NewSampledRW : " + newRawData + " LastSampledRW : " + ioCount + " NewSampleRWTime: "
                        + newRawDataCount + " LastSampleRWTime: " + lastTimeCounter + "\n\n");

                return 0;
            }

            // Nothing to compare against yet: add a data hole instead of a rate.

            if ((ioCount.compareTo(zero) >= 0) || (rateList.length() > 0) || (lastTimeCounter != null && lastTimeCounter.compareTo(zero) >= 0)) {
                try {
                    // A rolled-over counter adds a data hole
                    if (isRollover(new BigInteger[][]{
                        {newRawData, ioCount},
                        {newRawDataCount, lastTimeCounter}
                    })) {

                        Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
                        rateList = rateList + ",";
                    } else {
                        // calculate by dividing sleeptime by read+write count to
                        // get a ms/(read+write) statistic
                        Long ioActivity = 0L;
                        Long msDelta = 0L;
                        double newDataPoint;

                        if (newRawData != null && newRawDataCount != null) {
                            ioActivity = newRawData.subtract(ioCount).longValue();
                            msDelta = newRawDataCount.subtract(lastTimeCounter).longValue();
                        }

                        if (ioActivity == 0) {
                            if (!rateList.equals("") && !rateList.endsWith(",")) {
                                rateList = rateList + ",0";
                            } else {
                                rateList = rateList + "0";
                            }
                            Logger.log(LogCategory.STATS, LogLevel.DEBUG, " Sampled Read/Write has still not changed for " + Integer.toHexString(objectPath.hashCode()));
                            return 0;
                        } else {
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
                            + ". NewSampledRW : " + newRawData + " LastSampledRW : " + ioCount + " NewSampleRWTime: " + newRawDataCount + " LastSampleRWTime: " + lastTimeCounter + "\n\n");
                } catch (Exception e) {
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, "Exception " + e.toString() + " in RAP_AddToResponseTime");
                    Logger.log(LogCategory.STATS, LogLevel.ERROR, ExceptionUtil.getStackTrace(e));
                }
            } else {
                rateList = rateList + ",";
                activeCalendar = Calendar.getInstance();
                Logger.log(LogCategory.STATS, LogLevel.DEBUG, "RAP State: " + Integer.toHexString(objectPath.hashCode()) + ". RateList = " + rateList + " " + ". NewSampleRWTime: " + newRawDataCount + "NewSampledRW : " + newRawData + "\n\n");
            }

            // Remember the new sample for the next call
            lastTimeCounter = newRawDataCount;
            ioCount = newRawData;
            lastCalendar = newStatisticalTime;
            return 0;
        }

    }

}
