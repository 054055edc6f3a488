import java.util.Iterator;

import javax.security.auth.login.LoginContext;

import com.platform.LSF.security.EauthCredentials;
import com.platform.LSF.security.LSFUser;

/**
 *  Logs in through the EauthExample entry of the JAAS login configuration and
 *  prints the principals and the eauth credentials of the subject.
 */
public class EauthExample {
    public static void main(String[] args) throws Exception {
        // EauthExample names an entry of the JAAS login configuration, which must be present for
        // this to run.
        LoginContext lc = new LoginContext("EauthExample");
        lc.login();

        Iterator it = lc.getSubject().getPrincipals(LSFUser.class).iterator();
        while (it.hasNext()) {
            LSFUser user = (LSFUser)it.next();
            System.out.println("Principal: " + user.getName() + " uid=" + user.getUID()
                    + " gid=" + user.getGID());
        }
        it = lc.getSubject().getPublicCredentials(EauthCredentials.class).iterator();
        while (it.hasNext()) {
            System.out.println("Credential: " + ((EauthCredentials)it.next()).getEncoded());
        }
        // Printing comes before logout, which ends the login session.
        lc.logout();
    }
}
