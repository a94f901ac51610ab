// Stand-in for the host product's wizard field definition (the host can't be had here): a field id.
package com.cs.core.web.wizard.data;

import java.io.Serializable;

public class WizardFieldDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public WizardFieldDef(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
