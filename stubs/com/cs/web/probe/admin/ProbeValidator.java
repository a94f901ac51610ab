// Stand-in for the host product's probe validator (the host can't be had here): checks a probe's
// wizard input in the background. start() runs process() on its own thread; the host polls
// getStatus() or waits with join().
package com.cs.web.probe.admin;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

public abstract class ProbeValidator {

	protected WizardData wizardData;
	protected volatile String message;
	protected volatile ValidatorStatusEnum status = ValidatorStatusEnum.NotStarted;
	private Thread thread;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> repetitiveData,
			int validationType, String probeType, String[] keyFields) {
		this.wizardData = wizardData;
	}

	protected abstract void process() throws InterruptedException;

	protected abstract void process(WizardRepetitiveStepData stepData) throws InterruptedException;

	/** Value of a wizard field, "" when the user left it out. */
	public String getFieldValue(String id) {
		return wizardData.getFieldValue(id, "");
	}

	public void start() {
		status = ValidatorStatusEnum.Running;
		thread = new Thread(() -> {
			try {
				process();
				if (status != ValidatorStatusEnum.Failed) {
					status = ValidatorStatusEnum.Success;
				}
			} catch (InterruptedException e) {
				status = ValidatorStatusEnum.Failed;
			}
		});
		thread.start();
	}

	/** Waits until the validation has ended. */
	public void join() throws InterruptedException {
		thread.join();
	}

	public ValidatorStatusEnum getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
