/*
 * Checks the exact LoginException messages for missing settings and for a server dir with no
 * usable eauth. The settings are checked in order: env dir first, then server dir.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 *  Logins that are refused before eauth gives credentials
 */
public class RefusalsTest {

    /**
     * Fails if login succeeds; only a LoginException is caught, and its message must match
     * exactly.
     */
    static void assertRefused(String message) throws Exception {
        try {
            new LoginContext("Eauth").login();
            fail("login succeeded");
        } catch (LoginException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void refusals() throws Exception {
        System.clearProperty("JS_ENVDIR");
        assertRefused("JS_ENVDIR not set");
        // An empty value is refused with the same message as an unset one.
        System.setProperty("JS_ENVDIR", "");
        assertRefused("JS_ENVDIR not set");

        // A real env dir lets the check move on to JS_SERVERDIR.
        System.setProperty("JS_ENVDIR", Files.createTempDirectory("envdir").toString());
        System.clearProperty("JS_SERVERDIR");
        assertRefused("JS_SERVERDIR not set");

        // A fresh, empty server dir has no eauth, which gives the same message as an eauth that
        // exits with an error.
        System.setProperty("JS_SERVERDIR", Files.createTempDirectory("serverdir").toString());
        assertRefused("Error invoking eauth");
    }
}
