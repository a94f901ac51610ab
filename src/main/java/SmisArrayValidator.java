/*
 * Discovers SMI-S storage arrays for a wizard and checks saved SMI-S connection settings.
 * process() reads the Url, Username and Password fields, asks SmisArrayFinder for arrays, splits
 * each result into a serial number and object path, and stores the list in the wizard data under
 * "hosts", where the hosts step reads it back. test() takes the same three settings from a
 * ProbeConfig's properties, decrypting the password first, and returns the outcome of
 * SmisConnector.testConnection once all three are present.
 */
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.click.Context;

/**
 * @description Validator that discovers SMI-S arrays and tests SMI-S connections.
 */
public class SmisArrayValidator extends ProbeValidator implements ProbeVerifier {

	/**
	 * Instantiates a new SMI-S array validator.
	 * 
	 * @param wd
	 *            the wd
	 * @param repFields
	 *            the rep fields
	 * @param validationType
	 *            the validation type
	 */
	public SmisArrayValidator(WizardData wd,
			List<WizardRepetitiveStepData> repFields, int validationType ) {
		super(wd, repFields, validationType, "SMI-S", new String[] { "Username",
				"SerialNumber" });
	}

	@Override
	protected void process(WizardRepetitiveStepData stepData)
			throws InterruptedException {
		// Repetitive step data is not handled.
	}

	@Override
	protected void process() throws InterruptedException {

		String host = getFieldValue("Url").trim();
		String username = getFieldValue("Username").trim();
		String password=getFieldValue("Password").trim() ;
		
		SmisArrayFinder arrayFinder = new SmisArrayFinder();
		String[] arrayList = arrayFinder.findArrays(host,username,password,"Array");
		List<String> foundArrays=Arrays.asList(arrayList);
		
		// With no arrays, the status and message report failure and no "hosts" data is stored.
		if (foundArrays == null || foundArrays.size() == 0) {
			this.message = "No SMIS Storage system found";
			this.status = ValidatorStatusEnum.Failed;
			return;
		}
		List<SmisArrayInfo> hosts = new ArrayList<SmisArrayInfo>();
		
		// each entry has the form serialNumber!objectPath
		for(String found : foundArrays){
			// Only the first two parts are used, so "S1!a!b" gives serial "S1" and object path
			// "a"; an entry with no '!' makes parts[1] throw ArrayIndexOutOfBoundsException.
			String [] parts= found.split("!");
			SmisArrayInfo arrayInfo = new SmisArrayInfo();
			hosts.add(arrayInfo);
			arrayInfo.setSerialNumber(parts[0]);
			arrayInfo.setObjectPath(parts[1]);
		}
		
		wizardData.addCustomData("hosts", hosts);
	}

	@Override
	public boolean test(ProbeConfig config,StringBuilder errMsg, Context context) {
		Properties props = config.getProps();
		// Without properties there is nothing to test, so the caller's buffer, when given, gets
		// the reason.
		if(props == null ) {
			if(errMsg != null) {
				errMsg.append("Insufficient data");
			}
			Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_EMPTY_CONFIG_PROPERTIES");
			return false;
		}
		String host = props.getProperty("Url");
		String username = props.getProperty("Username");
		// The empty default means a failed decryption leaves the password empty, so the check
		// below rejects it.
		String password = "";
		try{
			password=PasswordDecryptor.decrypt(props.getProperty("Password"));
		}catch(Exception e){
			Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>_ERROR_IN_DECRYPTING_PASSWORD<COL>_%S", e.getMessage());
		}
		
		if(StringUtil.isEmpty(host)  || StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
			if(errMsg != null) {
				errMsg.append("Insufficient data");
			}
			Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_INSUFFICIENT_DATA");
			return false;
		}

		Logger.debug("Entering authentication loop: with host %s , username %s", host, username);
		// Past the checks, errMsg is left untouched and the connector's result is returned as is.
		return SmisConnector.testConnection(host, username, password);
	}
}
