// Stand-in for the host product's wizard data (the host can't be had here): what the user typed
// (field values by field id), data steps hand on to later steps (custom data), the locale, the
// wizard definition and the running validator.
package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WizardData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Locale locale;
	private final WizardDef wizardDef;
	private final Map<String, String> fieldData = new LinkedHashMap<String, String>();
	private final Map<String, Object> customData = new HashMap<String, Object>();
	private transient ProbeValidator validator;

	public WizardData(Locale locale, WizardDef wizardDef) {
		this.locale = locale;
		this.wizardDef = wizardDef;
	}

	public Locale getLocale() {
		return locale;
	}

	public WizardDef getWizardDef() {
		return wizardDef;
	}

	/** Sets the value of a field (as submitted by the form). */
	public synchronized void addFieldData(String id, String value) {
		fieldData.put(id, value);
	}

	public synchronized String getFieldValue(String id, String def) {
		String value = fieldData.get(id);
		return value == null ? def : value;
	}

	public synchronized void addCustomData(String key, Object value) {
		customData.put(key, value);
	}

	public synchronized <T> T getCustomData(String key, Class<T> type) {
		return type.cast(customData.get(key));
	}

	public synchronized void setValidator(ProbeValidator validator) {
		this.validator = validator;
	}

	public synchronized ProbeValidator getValidator() {
		return validator;
	}
}
