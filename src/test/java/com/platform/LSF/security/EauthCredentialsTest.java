/*
 * Checks that getEncoded maps each byte to one char; byte 0xE9 (-23) sign-extends to char 0xFFE9.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EauthCredentialsTest {

    @Test
    public void encodedWidensEachByte() {
        byte cred[] = {'a', 'Z', (byte)0xE9};
        assertEquals("aZ" + (char)(byte)0xE9, new EauthCredentials(cred).getEncoded());
    }
}
