/*
 * Wraps credential bytes, cloned on construction and set, and renders them as a string of one char
 * per byte.
 */
package com.platform.LSF.security;

/**
 *  Class representing LSF user credentials
 */
public class EauthCredentials {
    private byte        m_cred[] = null;
    
    public EauthCredentials(byte cred[]) {
        m_cred = cred.clone();
    }
        
    public byte[] get() {
        return m_cred;
    }

    public void set(byte cred[]) {
        m_cred = cred.clone();
    }

    public String getEncoded() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_cred.length; i++) {
            sb.append((char)m_cred[i]);
        }
        return sb.toString();
    }
}
