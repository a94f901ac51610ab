// Stand-in for the host product's wizard page (the host can't be had here): the page holding the
// wizard's steps; the probe only passes it on to its step.
package com.cs.core.web.wizard;

import java.io.Serializable;

public class WizardPage implements Serializable {

	private static final long serialVersionUID = 1L;
}
