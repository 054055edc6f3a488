/*
 * Checks that getName prefixes a non-empty domain with a backslash. It also checks that equals
 * ignores uid, gid and domain.
 */
package com.platform.LSF.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LSFUserTest {

    @Test
    public void nameCarriesDomain() {
        assertEquals("CORP\\alice", new LSFUser("alice", 1, 2, "CORP").getName());
        assertEquals(".\\alice", new LSFUser("alice", 1, 2, ".").getName());
        assertEquals("alice", new LSFUser("alice", 1, 2, null).getName());
        // An empty domain is treated like null, with no prefix.
        assertEquals("alice", new LSFUser("alice", 1, 2, "").getName());
    }

    @Test
    public void equalByNameAlone() {
        // These are equal although their getName results differ ("CORP\\alice" vs "alice").
        assertEquals(new LSFUser("alice", 1, 2, "CORP"), new LSFUser("alice", 3, 4, null));
        assertFalse(new LSFUser("alice", 1, 2, null).equals(new LSFUser("bob", 1, 2, null)));
    }
}
