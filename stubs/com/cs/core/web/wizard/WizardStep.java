// Stand-in for the host product's wizard step (the host can't be had here): one step of the wizard
// with its Click form. The host calls onInit() to build the form and onNext() when the user goes on;
// it copies the submitted form values into the WizardData (addFieldData) before onNext().
package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.Serializable;

import org.apache.click.control.Form;

public class WizardStep implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final WizardPage page;
	protected final WizardStepDef stepDef;
	protected WizardData wizardData;
	protected Form form;
	private boolean nextButtonEnabled = true;

	public WizardStep(WizardPage page, WizardStepDef stepDef, WizardData wizardData) {
		this.page = page;
		this.stepDef = stepDef;
		this.wizardData = wizardData;
		this.form = new Form("form");
	}

	/** Builds the step's form; the base step has nothing to add. */
	public void onInit() {
	}

	/** Called when the user goes on; true lets the wizard move to the next step. */
	protected boolean onNext() {
		return true;
	}

	public Form getForm() {
		return form;
	}

	public void setNextButtonState(boolean enabled) {
		this.nextButtonEnabled = enabled;
	}

	public boolean isNextButtonEnabled() {
		return nextButtonEnabled;
	}
}
