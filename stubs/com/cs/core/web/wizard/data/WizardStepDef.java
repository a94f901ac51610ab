// Stand-in for the host product's wizard step definition (the host can't be had here):
// the fields the step asks for.
package com.cs.core.web.wizard.data;

import java.io.Serializable;
import java.util.List;

public class WizardStepDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<WizardFieldDef> fields;

	public WizardStepDef(List<WizardFieldDef> fields) {
		this.fields = fields;
	}

	public List<WizardFieldDef> getFields() {
		return fields;
	}
}
