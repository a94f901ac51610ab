import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

/**
 * Base of a provider that collects configuration data; the performance task waits for isConfigCollected().
 */
public abstract class PerfProvider implements ProbeInterface, Runnable {

	protected volatile boolean paused;

	public abstract boolean isDumpCompleted();

	public boolean isConfigCollected() {
		return isDumpCompleted();
	}

	public void reportStatus(String key, Boolean isError, ProbeConfig pc) {
		recordStatus(LogCategory.PROBE, key, isError, pc);
	}

	/** Records the status on the probe configuration and logs it; shared with ProbeBase.updateStatus. */
	static void recordStatus(LogCategory category, String key, Boolean isError, ProbeConfig pc) {
		boolean error = Boolean.TRUE.equals(isError);
		pc.setStatus(key, error);
		Logger.log(category, error ? LogLevel.ERROR : LogLevel.INFO, "Status: " + key, new Object[0]);
	}

	public void scheduleRun(Date from, int secs, ProbeConfig pc) {
		Logger.log(LogCategory.PROBE, LogLevel.INFO, "Next run at " + new Date(from.getTime() + secs * 1000L), new Object[0]);
	}

	public void scheduleRun(Date from, ProbeConfig pc) {
		Logger.log(LogCategory.PROBE, LogLevel.INFO, "Run scheduled from " + from, new Object[0]);
	}

	/** Sleeps in 200 ms steps while paused; returns at once otherwise. */
	public void waitSamplingInterval(int secs) {
		while (paused) {
			ExceptionUtil.MeghaSleep(200);
		}
	}
}
