/*
 * Runs a real eauth login and checks the principal and credential it gives against the system's id
 * command and host name. A failing eauth is tried first, so the login must be refused.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

import org.junit.Test;

/**
 *  Login through eauth, with the eauth stand-in in stubs/
 */
public class EauthLoginTest {

    /**
     * Reads the command's whole standard output in the default charset and trims the trailing
     * newline; the exit status is not checked.
     */
    static String run(String cmd) throws Exception {
        return new String(Runtime.getRuntime().exec(cmd).getInputStream().readAllBytes()).trim();
    }

    @Test
    public void eauthLogin() throws Exception {
        File envDir = Files.createTempDirectory("envdir").toFile();
        System.setProperty("JS_ENVDIR", envDir.getPath());

        // An eauth that exits with an error status gives no credentials, and none are cached
        File failingDir = Files.createTempDirectory("serverdir").toFile();
        Files.createSymbolicLink(new File(failingDir, "eauth").toPath(), Paths.get("/bin/false"));
        System.setProperty("JS_SERVERDIR", failingDir.getPath());
        // Uses the helper from RefusalsTest, which expects the exact LoginException message.
        RefusalsTest.assertRefused("Error invoking eauth");

        // An absolute path, so the result does not depend on how the login code resolves relative
        // paths.
        System.setProperty("JS_SERVERDIR", new File("stubs").getAbsolutePath());

        LoginContext lc = new LoginContext("Eauth");
        lc.login();
        Subject subject = lc.getSubject();

        String userName = System.getProperty("user.name");
        LSFUser user = (LSFUser)subject.getPrincipals(LSFUser.class).iterator().next();
        assertEquals(userName, user.getName());
        // A null domain keeps getName equal to the bare user name.
        assertNull(user.getDomain());
        String uid = run("id -u");
        assertEquals(uid, String.valueOf(user.getUID()));
        assertEquals(run("id -g"), String.valueOf(user.getGID()));

        // Only the short host name is expected, e.g. "node1.lab.net" gives "node1".
        String host = InetAddress.getLocalHost().getCanonicalHostName().split("\\.")[0];
        EauthCredentials cred = (EauthCredentials)
                subject.getPublicCredentials(EauthCredentials.class).iterator().next();
        // The credential holds login name, uid, short host and "jfd", joined by single spaces.
        assertEquals(run("id -un") + " " + uid + " " + host + " jfd", cred.getEncoded());
        // The login leaves lsf.conf in the env dir, which started empty.
        assertTrue(new File(envDir, "lsf.conf").exists());
        lc.logout();
    }
}
