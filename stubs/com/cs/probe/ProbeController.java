// Stand-in for the host product's probe controller (the host can't be had here): its licence
// run-time check. Without the host's licence the answer is "not allowed"; only a test may allow runs.
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

public final class ProbeController {

	private static final ProbeController INSTANCE = new ProbeController();
	private static volatile boolean runAllowed = false;

	private ProbeController() {
	}

	public static ProbeController getInstance() {
		return INSTANCE;
	}

	/** For tests only: grants (or withdraws) the licence for runs. */
	public static void setRunAllowed(boolean allowed) {
		runAllowed = allowed;
	}

	public boolean isRunAllowed(ProbeConfig probeConfig) {
		return runAllowed;
	}

	public boolean isRunTimeAllowed(ProbeConfig probeConfig) {
		return isRunAllowed(probeConfig);
	}
}
