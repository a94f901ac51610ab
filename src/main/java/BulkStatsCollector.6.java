import java.math.BigInteger;
import java.util.Calendar;
import javax.cim.CIMObjectPath;

public class BulkStatsCollector {
	private static BigInteger zero = new BigInteger("0");

	/**
	 * Keeps the last sample of latency and I/O counters for one RAP state and builds
	 * a comma-separated list of average response times from successive samples.
	 */
	public class RateTracker {
		private String rateList = "";
		private BigInteger ioCount;
		private BigInteger totalIOCount;
		private BigInteger readHitLatency;
		private BigInteger readMissLatency;
		private BigInteger latency; // addReadWriteResponseTime() and addIoResponseTimeByRwLatency()
		private BigInteger sampledWritesTime ;

		// Data for calculate Rate
		private double lastRate;
		private Calendar lastCalendar = null;
		public Calendar activeCalendar = null;

		private CIMObjectPath objectPath = null;

		public int addReadHitMissLatency(Calendar calendar, BigInteger readHitLatency,
				BigInteger readMissLatency, BigInteger ioCount) {
			if (objectPath == null) {
				return -1;
			}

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
					BigInteger[][] missVal = {
							{ readHitLatency, this.readHitLatency },
							{ readMissLatency, this.readMissLatency },
							{ ioCount, this.ioCount }

					};

					if (isRollover(missVal)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadHitLatency = (readHitLatency.subtract(
								this.readHitLatency)).longValue();
						Long differenceReadMissLatency = (readMissLatency.subtract(
								this.readMissLatency)).longValue();
						Long avgDiffLatency = differenceReadHitLatency + differenceReadMissLatency;
						Long ioDifference = (ioCount.subtract(this.ioCount)).longValue();

						if (ioDifference > 0)
						{
							rate = round2(avgDiffLatency / ioDifference);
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
				this.activeCalendar = Calendar.getInstance();
				this.rateList = this.rateList + ",";
				Logger.log(LogCategory.STATS, LogLevel.DEBUG,"RAP State: " + Integer.toHexString(objectPath.hashCode())
						+ ". RateList = " + this.rateList + " " + ". NewReadHitLatency : " + readHitLatency
						+ ". NewReadMissLatency : " + readMissLatency + ". NewReadIops: " + ioCount
						+ "\n\n");
			}

			// store the current values for future use
			this.readHitLatency = readHitLatency;
			this.readMissLatency = readMissLatency;
			this.ioCount = ioCount;
			this.lastCalendar = calendar;
			return 0;
		}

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
					BigInteger[][] missVal = {
							{ latency, this.latency },
							{ ioCount, this.ioCount }

					};

					if (isRollover(missVal)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long difference = (latency.subtract(this.latency)).longValue();
						Long ioDifference = (ioCount.subtract(this.ioCount)).longValue();
						if (ioDifference > 0)
						{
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
						" LastTotalIoCount: " + this.totalIOCount + "\n\n");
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
					BigInteger[][] missVal = {
							{ readHitLatency, this.readHitLatency },
							{ readMissLatency, this.readMissLatency },
							{ sampledWritesTime, this.sampledWritesTime},
							{ totalIOCount, this.totalIOCount }

					};

					if (isRollover(missVal)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadHit = (readHitLatency.subtract(this.readHitLatency)).longValue();
						Long differenceReadMiss = (readMissLatency.subtract(this.readMissLatency)).longValue();
						Long differenceWrite = (sampledWritesTime.subtract(this.sampledWritesTime)).longValue();
						Long ioDifference = (totalIOCount.subtract(this.totalIOCount)).longValue();
						Long avgLatency = (differenceReadHit + differenceReadMiss + differenceWrite);

						long avg = 0;
						if (ioDifference > 0)
						{
							avg = (avgLatency/ioDifference);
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
							+ " NewTotalIoCount: " + totalIOCount + " LastTotalIoCount: " + this.totalIOCount + "\n\n");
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
			this.totalIOCount = totalIOCount;
			this.lastCalendar = calendar;
			return 0;
		}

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
						+ this.totalIOCount + "\n\n");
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
					BigInteger[][] missVal = {
							{ latency, this.latency },
							{ sampledWritesTime, this.sampledWritesTime },
							{ totalIOCount, this.totalIOCount }
					};

					if (isRollover(missVal)) {
						Logger.log(LogCategory.STATS, LogLevel.DEBUG, "Rollover true");
						this.rateList = this.rateList + ",";
					} else {
						double rate = 0.0;
						Long differenceReadLatency = (latency.subtract(this.latency)).longValue();
						Long differenceWriteLatency = (sampledWritesTime.subtract(this.sampledWritesTime)).longValue();
						Long ioDifference = (totalIOCount.subtract(this.totalIOCount)).longValue();
						Long avgLatency = differenceReadLatency + differenceWriteLatency;

						long avg = 0;
						if ( ioDifference > 0)
						{
							avg = (avgLatency/ioDifference);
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
							+ totalIOCount + " LastTotalIoCount: " + this.totalIOCount + "\n\n");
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
			this.totalIOCount = totalIOCount;
			return 0;
		}
	}
}
