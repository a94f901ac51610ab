import java.io.Serializable;

/**
 * @description A discovered SMI-S array: its serial number and the text of its CIM object path.
 */
public class SmisArrayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serialNumber;
	private String objectPath;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}
}
