/*
 * Checks byte-based substring extraction on ASCII text, where bytes and characters coincide.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NorbemexAppUtilTest {

    @Test
    public void substringBytesTakesCountBytesFromStart() {
        assertEquals("abc", NorbemexAppUtil.substringBytes("abcdefgh", 0, 3));
        assertEquals("fgh", NorbemexAppUtil.substringBytes("abcdefgh", 5, 3));
        // A negative start gives an empty string rather than an error.
        assertEquals("", NorbemexAppUtil.substringBytes("abcdefgh", -1, 3));
    }
}
