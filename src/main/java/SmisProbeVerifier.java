/*
 * Verifies a probe configuration by reading the Url, Username and encrypted Password properties
 * and decrypting the password. When all three are non-empty, it calls SmisConnector.testConnection
 * for a live connection check. Missing properties or data fail, adding "Insufficient data" to
 * failureReason when one is given, while a failed connection returns false without adding a
 * reason.
 */
import com.cs.core.probe.conf.ProbeConfig;

import java.util.Properties;

import org.apache.click.Context;

public class SmisProbeVerifier implements ProbeVerifier {

    public boolean test(ProbeConfig conf, StringBuilder failureReason, Context ctx) {
        Properties props = conf.getProps();
        String url = "";
        if (props != null) {
            url = props.getProperty("Url");
        } else {
            if (failureReason != null) {
                failureReason.append("Insufficient data");
            }
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_EMPTY_CONFIG_PROPERTIES");
            return false;
        }

        String username = props.getProperty("Username");
        String password = "";

        //Decrypting Password
        try {
            // If decryption throws, the error is logged and password keeps its empty initial
            // value, which the check below then judges.
            password = PasswordDecryptor.decrypt(props.getProperty("Password"));
        } catch (Exception e) {
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>_ERROR_IN_DECRYPTING_PASSWORD<COL>_%S", e.getMessage());
        }

        if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
            Logger.debug("Entering authentication loop: with host %s , username %s", url, username);
            return SmisConnector.testConnection(url, username, password);

        } else {
            if (failureReason != null) {
                failureReason.append("Insufficient data");
            }
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_INSUFFICIENT_DATA");
            return false;
        }
    }
}
