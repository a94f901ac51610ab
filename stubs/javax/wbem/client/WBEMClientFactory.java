// Small replacement of the JSR48 WBEM client API (javax.wbem.client): hands out clients by protocol name.
package javax.wbem.client;

import javax.wbem.WBEMException;

public class WBEMClientFactory {

	private WBEMClientFactory() {
	}

	/** "CIM-XML" is the one protocol (the replacement speaks its own HTTP form to the stand-in provider). */
	public static WBEMClient getClient(String protocol) throws WBEMException {
		if (!"CIM-XML".equalsIgnoreCase(protocol))
			throw new WBEMException("unsupported protocol " + protocol);
		return new HttpWBEMClient();
	}
}
