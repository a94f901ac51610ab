import com.cs.core.probe.conf.ProbeConfig;

import java.util.Date;

/**
 * Base thread of a performance collection task: records status and collection times on the probe configuration.
 */
public abstract class ProbeBase extends Thread {

	public void updateStatus(String key, Boolean isError, ProbeConfig pc) {
		PerfProvider.recordStatus(LogCategory.PERF, key, isError, pc);
	}

	public void setLastFileCreatedTime(Date d, ProbeConfig pc) {
		pc.setLastFileCreatedTime(d);
	}

	public void setCollectionWindow(Date start, int secs, ProbeConfig pc) {
		pc.setCollectionWindow(start, secs);
	}
}
