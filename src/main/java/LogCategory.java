/**
 * Log categories: the part of the probe a message comes from.
 */
public enum LogCategory {
	PROBE, PERF, SMIS, GENERAL, STATS
}
