/*
 * Checks Hash.sha1 against two known SHA-1 digests, each written as 40 lowercase hex digits.
 */
package com.mivador.taxinettaxista.util;

import static org.junit.Assert.assertEquals;

import com.mivador.taxinettaxista.AppTestBase;

import org.junit.Test;

public class HashTest extends AppTestBase {

    @Test
    public void sha1EnHexMinusculaDe40Cifras() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hash.sha1("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Hash.sha1(""));
    }
}
