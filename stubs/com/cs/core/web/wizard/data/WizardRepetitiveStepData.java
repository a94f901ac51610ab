// Stand-in for the host product's data of a repeated wizard step (the host can't be had here): the SMI-S
// wizard has no repeated step, so the probe only names the type.
package com.cs.core.web.wizard.data;

import java.io.Serializable;

public class WizardRepetitiveStepData implements Serializable {

	private static final long serialVersionUID = 1L;
}
