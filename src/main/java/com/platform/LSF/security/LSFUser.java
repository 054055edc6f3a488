/*
 * Represents a user principal holding a name, uid, gid and optional domain; equality and hashing
 * use the name alone, and getName prefixes the domain when present.
 */
package com.platform.LSF.security;

import java.security.Principal;

/**
 *  Principal class to represent current user 
 */
public class LSFUser implements Principal {
    
    private String m_name = null;
    private int    m_uid;
    private int    m_gid;
    private String m_domain = null;

    public LSFUser(String userName, int uid, int gid, String domainName) {
        m_name = userName;
        m_uid = uid;
        m_gid = gid;
        m_domain = domainName;
    }

    public boolean equals(Object o) {
        if (o instanceof LSFUser) {
            // Uid, gid and domain are ignored, so same-named users in different domains compare
            // equal.
            return ((LSFUser)o).m_name.equals(m_name);
        }                    
        return false;
    }

    public String getName() {
        // Domain "." with user "bob" gives ".\bob"; a null or empty domain gives "bob".
        if ((m_domain == null) || m_domain.equals("")) {  //$NON-NLS-1$
            return m_name;
        }
        return m_domain + "\\" + m_name;  // Domain\Username //$NON-NLS-1$
    }
    
    public String getUserName() {
        return m_name;
    }
    
    public int getUID() {
        return m_uid;
    }
    
    public int getGID() {
        return m_gid;
    }
    
    public String getDomain() {
        return m_domain;
    }
    
    /**
     * Hashes the name only, matching equals.
     */
    public int hashCode() {
        return m_name.hashCode();
    }
    
    public String toString() {
        return m_name;
    }
}
