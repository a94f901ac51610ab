// Stand-in for the host product's wizard action (the host can't be had here): work the host runs
// when the user leaves a wizard step, with the wizard data at hand.
package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public abstract class WizardAction {

	protected WizardData wizardData;

	public WizardAction(WizardData wizardData) {
		this.wizardData = wizardData;
	}

	public abstract WizardActionResult process(Locale locale);
}
