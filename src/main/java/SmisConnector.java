/*
 * Checks whether a CIM-XML WBEM provider accepts a user name and password. It builds a subject
 * holding a user principal and a password credential, then initializes a client against the given
 * object path with an English locale. connect hands the initialized client back to the caller and
 * lets any failure propagate. testConnection builds the same client, closes it on success and
 * turns every outcome into a boolean.
 */
import java.util.Locale;

import javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;
import javax.wbem.client.WBEMClientFactory;

public class SmisConnector {

    /** A client initialized against the provider at url, as testConnection makes it. */
    public static WBEMClient connect(String url, String userName, String password) throws Exception {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(userName));
        subject.getPrivateCredentials().add(new PasswordCredential(password));
        WBEMClient client = WBEMClientFactory.getClient("CIM-XML");
        client.initialize(new CIMObjectPath(url), subject, new Locale[]{Locale.ENGLISH});
        return client;
    }

    /**
     * Null arguments are rejected with a logged code before any connection attempt. Any exception
     * while turning host into a path or initializing the client yields false, and true means
     * initialize returned normally.
     */
    public static boolean testConnection(String host, String userName, String password) {

        String scheme = "CIM-XML";

        CIMObjectPath objectpath = null;
        final Locale[] LOCALES = new Locale[]{Locale.ENGLISH};

        if (host == null) {
            //Invalid host name.
            Logger.log("CORLE_SMIS<COL>INVALID_HOST");
            return false;
        }
        if (userName == null) {
            //Invalid username.
            Logger.log("CORLE_SMIS<COL>INVALID_USERNAME");
            return false;
        }
        if (password == null) {
            //Invalid password.
            Logger.log("CORLE_SMIS<COL>INVALID_PASSWORD");
            return false;
        }

        try {
            objectpath = new CIMObjectPath(host);
            UserPrincipal userPrincipal = new UserPrincipal(userName);
            PasswordCredential passwordCredential = new PasswordCredential(password);
            Subject subject = new Subject();
            subject.getPrincipals().add(userPrincipal);
            subject.getPrivateCredentials().add(passwordCredential);
            WBEMClient client = WBEMClientFactory.getClient(scheme);
            Logger.debug("before initialize");
            client.initialize(objectpath, subject, LOCALES);
            Logger.debug("after initialize");
            client.close();
        } // end of try block
        catch (Exception ex) {
            Logger.debug("exception in initialize \n%s", ex.toString());
            return false;
        }
        return true;
    }
}
