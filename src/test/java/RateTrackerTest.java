/*
 * Checks the rate lists of a BulkStatsCollector. Each test registers attributes of the one
 * statistic STAT1, feeds it counter samples exactly one minute apart through the add methods, and
 * calls dumpData with one writer per attribute. It then parses each written line back into its
 * rate list. A rate comes from two consecutive samples, so the first sample of a tracker only
 * leaves a hole. The scale factor is static, so setUp saves it before changing it and tearDown
 * puts it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.cim.CIMObjectPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the rate lists rest on, driven through the outer add methods the way
 * collectStatistic and collectDataBulk call them, and read back through dumpData.
 * A rate list is comma separated; an empty slot is a hole.
 */
public class RateTrackerTest {

	private static final CIMObjectPath SYSTEM = new CIMObjectPath("root/emc:Symm_StorageSystem.Name=\"SYMMETRIX+000194900123\"");
	private static final CIMObjectPath SERVICE = new CIMObjectPath("root/emc:Symm_BlockStatisticsService.Name=\"STATS\"");
	/**
	 * The InstanceID of this path, STAT1, is the key that the dump writers and line prefixes use.
	 */
	private static final CIMObjectPath STAT = new CIMObjectPath("root/emc:CIM_BlockStorageStatisticalData.InstanceID=\"STAT1\"");

	private BulkStatsCollector collector;
	private long savedScaleFactor;

	@Before
	public void setUp() {
		// The factor is static and shared with every other test, so it is restored after each
		// test.
		savedScaleFactor = BulkStatsCollector.getScaleFactor();
		BulkStatsCollector.setScaleFactor(1000L); // 1000 µs per tick: tick counters scale to ms by 1
		collector = new BulkStatsCollector(SYSTEM, SERVICE, null);
	}

	@After
	public void tearDown() {
		BulkStatsCollector.setScaleFactor(savedScaleFactor);
	}

	/**
	 * Each registration is asserted to return 0 before any sample is added.
	 */
	private void register(String... attributes) {
		for (String attribute : attributes)
			assertEquals(0, collector.registerAttribute(attribute, STAT, "STAT1", SYSTEM, "Volume"));
	}

	/** Sample time: minute m of a fixed hour. */
	private static Calendar minute(int m) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear drops the milliseconds, and UTC removes any zone offset, so minute(1) minus
		// minute(0) is exactly 60000 ms, the time delta the rates are divided by.
		c.clear();
		c.set(2024, Calendar.JANUARY, 1, 12, m, 0);
		return c;
	}

	private static BigInteger big(long v) {
		return BigInteger.valueOf(v);
	}

	/** Dumps the trackers as dumpData writes them; returns each attribute's rate list. */
	private Map<String, String> dump(String... attributes) throws IOException {
		// dumpData looks writers up by "STAT1:<attribute>". Each writer wraps a StringWriter so
		// its text can be read back afterwards.
		Hashtable<String, BufferedWriter> writers = new Hashtable<String, BufferedWriter>();
		Map<String, StringWriter> texts = new HashMap<String, StringWriter>();
		for (String attribute : attributes) {
			texts.put(attribute, new StringWriter());
			writers.put("STAT1:" + attribute, new BufferedWriter(texts.get(attribute)));
		}
		collector.dumpData(writers);
		// Each dumped line is "STAT1#", then the hex hash of the SYSTEM path, then a comma, then
		// the rate list and a newline.
		String prefix = "STAT1#" + Integer.toHexString(SYSTEM.hashCode()) + ",";
		Map<String, String> lists = new HashMap<String, String>();
		for (String attribute : attributes) {
			// The BufferedWriter holds the text until it is flushed.
			writers.get("STAT1:" + attribute).flush();
			String line = texts.get(attribute).toString();
			assertTrue(line, line.startsWith(prefix) && line.endsWith("\n"));
			lists.put(attribute, line.substring(prefix.length(), line.length() - 1));
		}
		return lists;
	}

	@Test
	public void firstSampleOfATrackerLeavesAnEmptySlot() throws IOException {
		register("TotalIORate", "PercentReadHit", "AvgReadSize", "PercentUtilization");
		collector.addIoRate("TotalIORate", STAT, minute(0), big(600), null, null);
		collector.addSample("PercentReadHit", STAT, minute(0), big(1000), big(500));
		collector.addIoSize("AvgReadSize", STAT, minute(0), big(4096), big(512));
		collector.addPercentUtilization("PercentUtilization", STAT, minute(0), big(100), big(50));

		// A single sample gives every kind of tracker the same list, ",".
		for (String list : dump("TotalIORate", "PercentReadHit", "AvgReadSize", "PercentUtilization").values())
			assertEquals(",", list);
	}

	@Test
	public void counterThatWentBackLeavesAnEmptySlot() throws IOException {
		register("TotalIORate", "PercentReadHit");
		collector.addIoRate("TotalIORate", STAT, minute(0), big(600), null, null);
		collector.addIoRate("TotalIORate", STAT, minute(1), big(1200), null, null);
		// 100 is below 1200, so the delta is negative and its slot is left empty. The expected
		// ",10.0," is a hole, then (1200 - 600) / 60 = 10, then a hole.
		collector.addIoRate("TotalIORate", STAT, minute(2), big(100), null, null); // rollover
		collector.addSample("PercentReadHit", STAT, minute(0), big(1000), big(500));
		// 100 * (1250 - 500) / (2000 - 1000) = 75. The next sample's hits of 10, below 1250, leave
		// a hole.
		collector.addSample("PercentReadHit", STAT, minute(1), big(2000), big(1250));
		collector.addSample("PercentReadHit", STAT, minute(2), big(3000), big(10)); // hit counter went back

		Map<String, String> lists = dump("TotalIORate", "PercentReadHit");
		assertEquals(",10.0,", lists.get("TotalIORate"));
		assertEquals(",75.0,", lists.get("PercentReadHit"));
	}

	@Test
	public void rateComesFromCounterDeltasOverTimeDelta() throws IOException {
		register("TotalIORate", "PercentReadHit", "AvgReadSize");
		int[] totalIOs = { 600, 1200, 2400 };      // ΔTotalIOs / 60 s = 10, 20 per second
		int[] hits = { 300, 750, 846 };            // 100 * Δhits / ΔTotalIOs = 75 %, 8 %
		int[] kbytes = { 4096, 8896, 14896 };      // ΔKBytes / ΔIOs = 8, 5 KB per IO
		for (int m = 0; m < 3; m++) {
			collector.addIoRate("TotalIORate", STAT, minute(m), big(totalIOs[m]), null, null);
			collector.addSample("PercentReadHit", STAT, minute(m), big(totalIOs[m]), big(hits[m]));
			collector.addIoSize("AvgReadSize", STAT, minute(m), big(kbytes[m]), big(totalIOs[m]));
		}

		Map<String, String> lists = dump("TotalIORate", "PercentReadHit", "AvgReadSize");
		// (1200 - 600) / 60 = 10 and (2400 - 1200) / 60 = 20.
		assertEquals(",10.0,20.0", lists.get("TotalIORate"));
		assertEquals(",75.0,8.0", lists.get("PercentReadHit"));
		assertEquals(",8.0,5.0", lists.get("AvgReadSize"));

		// after a dump the tracker goes on from its last counters, without a new hole
		collector.addIoRate("TotalIORate", STAT, minute(3), big(3000), null, null);
		// (3000 - 2400) / 60 = 10. There is no leading hole, because the tracker kept the minute-2
		// counters through the dump.
		assertEquals("10.0", dump("TotalIORate", "PercentReadHit", "AvgReadSize").get("TotalIORate"));
	}

	@Test
	public void firstSpaSampleLeavesItsHoleLikeTheOtherAttributes() throws IOException {
		register("TotalIORate", "SPAResponseTime");
		for (int m = 0; m < 2; m++) {
			collector.addIoRate("TotalIORate", STAT, minute(m), big(600 * (m + 1)), null, null);
			// OutstandingRequests, NonZeroRequestArrivals, ReadIOs, WriteIOs, IOTimeCounter, IdleTimeCounter
			collector.addResponseTimeStats("SPAResponseTime", STAT, minute(m), big(100 * (m + 1)), big(50 * (m + 1)),
					big(600 * (m + 1)), big(400 * (m + 1)), big(30000 * (m + 1)), big(30000 * (m + 1)));
			// The dump after the first minute must show a hole for both attributes, the response
			// time included.
			if (m == 0) {
				Map<String, String> first = dump("TotalIORate", "SPAResponseTime");
				assertEquals(",", first.get("TotalIORate"));
				assertEquals(",", first.get("SPAResponseTime"));
			}
		}

		Map<String, String> second = dump("TotalIORate", "SPAResponseTime");
		// The second sample gives one value without a hole, since the hole was already dumped.
		assertEquals("10.0", second.get("TotalIORate"));
		// Only checks that the value is a number, which may be in exponent form.
		assertTrue(second.get("SPAResponseTime"), second.get("SPAResponseTime").matches("[0-9.E]+"));
	}

	@Test
	public void fractionalRateIsKeptWhateverTheDefaultLocale() throws IOException {
		Locale saved = Locale.getDefault();
		// A decimal comma in the default locale would turn 10.5 into 10,5 and split the
		// comma-separated list.
		Locale.setDefault(Locale.GERMANY); // decimal comma
		try {
			register("TotalIORate");
			collector.addIoRate("TotalIORate", STAT, minute(0), big(600), null, null);
			// (1230 - 600) / 60 = 10.5.
			collector.addIoRate("TotalIORate", STAT, minute(1), big(1230), null, null); // 630 / 60 s
			assertEquals(",10.5", dump("TotalIORate").get("TotalIORate"));
		} finally {
			Locale.setDefault(saved);
		}
	}

	/** The provider's sample interval (ddddddddhhmmss.mmmmmm:000) counts its days too. */
	@Test
	public void cimIntervalCountsDays() {
		// 1 day, 01 h, 05 min and 07 s: 86400 + 3600 + 300 + 7 = 90307 s.
		assertEquals(86400 + 3600 + 300 + 7, BulkStatsCollector.cimIntervalToSeconds("00000001010507.000000:000"));
	}
}
