/*
 * Checks that the EauthDebug entry prints a trace of each login step, including the configuration
 * paths it resolves. It also checks that the plain Eauth entry prints nothing.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.security.auth.login.LoginContext;

import org.junit.Test;

/**
 *  The option debug="true" traces each step, and nothing is printed without it
 */
public class DebugTest {

    /**
     * Runs a full login and logout on the named configuration entry and returns everything written
     * to System.out meanwhile.
     */
    private static String loginAndLogout(String entry) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure each println reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            LoginContext lc = new LoginContext(entry);
            lc.login();
            lc.logout();
        } finally {
            // Restored in finally, so a failed login cannot leave later output captured.
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void debugTracesEachStep() throws Exception {
        File envDir = Files.createTempDirectory("envdir").toFile();
        File serverDir = new File("stubs").getAbsoluteFile();
        // The expected trace lines embed these directories, so both must be known exact paths.
        System.setProperty("JS_ENVDIR", envDir.getPath());
        System.setProperty("JS_SERVERDIR", serverDir.getPath());

        String trace = loginAndLogout("EauthDebug");
        String[] steps = {"initialize invoked", "login invoked",
                "getCredentials: " + new File(envDir, "lsf.conf"),
                "eauth path: " + new File(serverDir, "eauth"), "Read ", "Exit code from eauth: 0",
                "Name: " + System.getProperty("user.name"), "commit invoked", "logout invoked"};
        // Each step is checked only with contains, so their order is not tested.
        for (int i = 0; i < steps.length; i++) {
            assertTrue(steps[i], trace.contains(steps[i]));
        }
        assertEquals("", loginAndLogout("Eauth"));
    }
}
