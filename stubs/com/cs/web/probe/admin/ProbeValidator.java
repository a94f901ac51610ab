// Stand-in for the host product's probe validator (the host can't be had here): checks a probe's
// wizard input in the background. start() runs process() (then process(data) for each repeated
// step's data) on its own thread; the host polls getStatus() or waits with join().
package com.cs.web.probe.admin;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

public abstract class ProbeValidator {

	protected WizardData wizardData;
	protected volatile String message;
	protected volatile ValidatorStatusEnum status = ValidatorStatusEnum.NotStarted;
	protected final List<WizardRepetitiveStepData> repetitiveData;
	protected final int validationType;
	protected final String probeType;
	protected final String[] keyFields;
	private Thread thread;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveData,
			int validationType, String probeType, String[] keyFields) {
		this.wizardData = wizardData;
		this.repetitiveData = repetitiveData;
		this.validationType = validationType;
		this.probeType = probeType;
		this.keyFields = keyFields;
	}

	protected abstract void process() throws InterruptedException;

	protected abstract void process(WizardRepetitiveStepData stepData) throws InterruptedException;

	/** Value of a wizard field, "" when the user left it out. */
	public String getFieldValue(String id) {
		return wizardData.getFieldValue(id, "");
	}

	public synchronized void start() {
		if (thread != null) {
			return;
		}
		status = ValidatorStatusEnum.Running;
		thread = new Thread(this::run, probeType + "-validator");
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		try {
			process();
			if (repetitiveData != null) {
				for (WizardRepetitiveStepData data : repetitiveData) {
					process(data);
				}
			}
			if (status != ValidatorStatusEnum.Failed) {
				status = ValidatorStatusEnum.Success;
			}
		} catch (InterruptedException e) {
			message = "Validation interrupted";
			status = ValidatorStatusEnum.Failed;
		} catch (RuntimeException e) {
			message = "Validation failed: " + e;
			status = ValidatorStatusEnum.Failed;
		}
	}

	/** Waits until the validation has ended (at once when it was never started). */
	public void join() throws InterruptedException {
		join(0);
	}

	/** Waits at most millis (0 = no limit) for the validation to end. */
	public void join(long millis) throws InterruptedException {
		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t != null) {
			t.join(millis);
		}
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
