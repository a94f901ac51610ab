/*
 * Starts SMI-S array discovery from a wizard action. process builds a SmisArrayValidator over the
 * wizard data with no repetitive step data and validation type 1, registers it on the wizard data,
 * and starts it.
 */
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class SmisValidatorAction extends WizardAction {
	
	/**
	 * @description Instantiates a new SMI-S validator action.
	 * 
	 * @param wizardData
	 *            the wizard data
	 */
	public SmisValidatorAction(WizardData wizardData) {
		super(wizardData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cs.core.web.wizard.WizardAction#process(java.util.Locale)
	 */
	@Override
	public WizardActionResult process(Locale locale) {
		WizardActionResult result = new WizardActionResult();

		SmisArrayValidator smisValidator = new SmisArrayValidator(wizardData, null, 1);
		wizardData.setValidator(smisValidator);
		smisValidator.start();

		// Success here only means the validator was started, not that arrays were found.
		result.setStatus(true);
		return result;
	}
}
