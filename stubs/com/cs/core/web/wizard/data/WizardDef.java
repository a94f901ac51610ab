// Stand-in for the host product's wizard definition (the host can't be had here): the ordered steps.
package com.cs.core.web.wizard.data;

import java.io.Serializable;
import java.util.List;

public class WizardDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<WizardStepDef> stepDefs;

	public WizardDef(List<WizardStepDef> stepDefs) {
		this.stepDefs = stepDefs;
	}

	public List<WizardStepDef> getStepDefs() {
		return stepDefs;
	}
}
