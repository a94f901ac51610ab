// Stand-in for the host product's wizard action result (the host can't be had here): whether the action went through.
package com.cs.core.web.wizard.data;

public class WizardActionResult {

	private boolean status;

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean getStatus() {
		return status;
	}
}
