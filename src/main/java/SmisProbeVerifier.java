import com.cs.core.probe.conf.ProbeConfig;

import java.util.Properties;

import org.apache.click.Context;

public class SmisProbeVerifier implements ProbeVerifier {

    public boolean test(ProbeConfig conf, StringBuilder failureReason, Context ctx) {
        Properties props = conf.getProps();
        String Url = "";
        if (props != null) {
            Url = props.getProperty("Url");
        } else {
            if (failureReason != null) {
                failureReason.append("Insufficient data");
            }
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_EMPTY_CONFIG_PROPERTIES");
            return false;
        }

        String Username = props.getProperty("Username");
        String Password = "";

        //Decrypting Password
        try {
            Password = PasswordDecryptor.decrypt(props.getProperty("Password"));
        } catch (Exception e) {
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>_ERROR_IN_DECRYPTING_PASSWORD<COL>_%S", e.getMessage());
        }

        if (!StringUtil.isEmpty(Url) && !StringUtil.isEmpty(Username) && !StringUtil.isEmpty(Password)) {
            Logger.debug("Entering authentication loop: with host %s , username %s", Url, Username);
            return SmisConnector.testConnection(Url, Username, Password);

        } else {
            if (failureReason != null) {
                failureReason.append("Insufficient data");
            }
            Logger.log("CORLE_SMISCONNECTIONVERIFIER<COL>TEST<COL>_INSUFFICIENT_DATA");
            return false;
        }
    }
}
