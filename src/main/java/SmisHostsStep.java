import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeAdminUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;

/**
 * @description Wizard step listing the discovered SMI-S arrays for selection.
 */
public class SmisHostsStep extends WizardStep {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new SMI-S hosts step.  
	 *
	 * @param page the page
	 * @param stepDef the step def
	 * @param wd the wd
	 */
	public SmisHostsStep(WizardPage page, WizardStepDef stepDef, WizardData wd) {
		super(page, stepDef, wd);
	}

	/**
	 * Adds a check list with the serial numbers of the discovered arrays.
	 */
	@Override
	public void onInit() {
		super.onInit();

		// This is null when discovery stored no list, and the check list is then added with no
		// options.
		List<SmisArrayInfo> hosts = (List<SmisArrayInfo>) wizardData.getCustomData("hosts",
				Object.class);
		
		CheckList field = new CheckList("hosts", "");
		if (hosts != null) {
			Iterator<SmisArrayInfo> iter = hosts.iterator();
			SmisArrayInfo host;

			while (iter.hasNext()) {
				host = iter.next();
				// Value and label are both the serial number, so the selected values are serial
				// numbers that savePropertyFiles matches back to this list.
				field.add(new Option(host.getSerialNumber(), host
						.getSerialNumber()));
			}
		}

		form.add(field);
	}
	
	/* (non-Javadoc)
	 * @see com.cs.core.web.wizard.WizardStep#onNext()
	 */
	@Override
	protected boolean onNext() {
		
		String arrays = wizardData.getFieldValue("hosts",null);
		Locale locale = wizardData.getLocale();
		
		if(StringUtil.isEmpty(arrays)){
			String error = AppMessages.get(locale,"PADUR_PLEASE_SELECT_ONE_OR_MORE_SMI-S_ARRAYS");
			form.setError(error);
			return false;
		}
		
		boolean ret = savePropertyFiles(arrays);
		
		// Every false from savePropertyFiles, including an unknown serial, shows this one message
		// and disables Next.
		if (ret == false) {
			// if there is any error while creating property files
			setNextButtonState(false);
			form.setError(AppMessages.get(locale, "PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
			return false;
		}	
		
		
		return super.onNext();
	}

	/**
	 * Saves one probe property file for each selected array.
	 *
	 * @param arrays comma separated serial numbers of the selected arrays
	 * @return false if an array is unknown or a file could not be saved
	 */
	private boolean savePropertyFiles(String arrays){
		String[] arrayList = arrays.split(",");
		String probeConfFileName;
		
		
		// Input made only of commas, such as ",", splits to an empty array because trailing empty
		// strings are removed.
		if(arrayList.length==0)
			return false;
		
		List<SmisArrayInfo> hosts = (List<SmisArrayInfo>) wizardData.getCustomData("hosts",Object.class);
		
		for (String host:arrayList) {
			Logger.debug("Creating new property file " + host);
			SmisArrayInfo smisHost = null;
			
			// Matching trims the selected value and ignores case, and the first matching entry
			// wins.
			for(SmisArrayInfo info:hosts){
				if(host.trim().equalsIgnoreCase(info.getSerialNumber())){
					smisHost = info;
					break;
				}	
			}
			
			if(smisHost == null){
				Logger.log("SMIS Storage not found in the list");
				return false;
			}

			List<WizardStepDef> stepDefs = wizardData.getWizardDef().getStepDefs();
			List<String> fieldData = new ArrayList<String>();
			
			for (WizardStepDef stepDef : stepDefs) {
				List<WizardFieldDef> fields = stepDef.getFields();
				for (WizardFieldDef field : fields) {
					String id = field.getId();
					if(!StringUtil.isEmpty(id)) {
						fieldData.add(id);
					}
				}
			}
			
			String objectPath = smisHost.getObjectPath();
			String serial = smisHost.getSerialNumber();

			// These values are overwritten for each array, so they must be set before that array's
			// file is saved.
			wizardData.addFieldData("ObjectPath", objectPath);
			wizardData.addFieldData("SerialNumber", serial);
			
			fieldData.add("ObjectPath");
			fieldData.add("SerialNumber");
			fieldData.add("SiteName");
			String siteName =null;
			// If the lookup throws, siteName stays null and the file name contains "null".
			try{
				siteName =   AdminConfig.getInstance().getProperty("CustomerName"); 
				wizardData.addFieldData("SiteName", siteName);
			}catch(Exception e){
				Logger.trace(e,"", "");
			}
			// Site "Site1" and serial "AB_1:2" give "SMI-S_Site1_AB-1-2.properties".
			probeConfFileName = FileUtil.getPath(FileUtil.getProbeConfigFolder().getAbsolutePath(), "SMI-S_" + siteName + "_" + serial.replace('_','-').replace("//","-").replace(":","-") + ".properties"); 
			
			String [] fieldIds = new String[fieldData.size()] ;
			
			for(int i=0;i<fieldIds.length;i++)
		        fieldIds[i]=fieldData.get(i);
			
			//save property file
			StringBuilder errMsg = new StringBuilder();
			// The first failed save stops the loop, and files already saved for earlier arrays are
			// kept.
			if (ProbeAdminUtil.saveProbeConfig(wizardData, probeConfFileName,errMsg, fieldIds) == false){
				return false;
			} else {
				Logger.debug("Property file for %s created successfully", host);
			}	
		}
		return true;
	}
}
