/*
 * Checks that demo mode, switched on from js.conf in the env dir, completes a login without eauth.
 * The login still yields one EauthCredentials.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.security.auth.login.LoginContext;

import org.junit.Test;

/**
 *  JS_DEMO=true in js.conf gives demo credentials without eauth
 */
public class DemoModeTest {

    @Test
    public void demoModeGivesDummyCredentials() throws Exception {
        File envDir = Files.createTempDirectory("envdir").toFile();
        Files.writeString(new File(envDir, "js.conf").toPath(), "JS_DEMO=true\n");
        System.setProperty("JS_ENVDIR", envDir.getPath());
        // Without demo mode a missing JS_SERVERDIR refuses the login (see RefusalsTest), so
        // clearing it proves demo mode does not need it.
        System.clearProperty("JS_SERVERDIR");

        LoginContext lc = new LoginContext("Eauth");
        lc.login();
        EauthCredentials cred = (EauthCredentials)
                lc.getSubject().getPublicCredentials(EauthCredentials.class).iterator().next();
        assertEquals("dummy", cred.getEncoded());
    }
}
