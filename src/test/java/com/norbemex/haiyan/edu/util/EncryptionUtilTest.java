/*
 * Round-trips a random file through EncryptionUtil's chunked encryption and back. It checks that
 * the file is split into parts, that the first part's head differs from the plaintext, and that
 * decryption rebuilds the exact bytes.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class EncryptionUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chunkedEncryptionDeciphersToTheOriginal() throws Exception {
        byte[] raw = new byte[200 * 1024];
        // A fixed seed keeps the 200 KiB input the same on every run.
        new Random(7).nextBytes(raw);
        File source = folder.newFile("video.mp4");
        Files.write(source.toPath(), raw);

        String dir = folder.getRoot().getPath() + "/cache/";
        ArrayList<String> parts = EncryptionUtil.encrypt(source.getPath(), dir);
        assertTrue("split into several parts", parts.size() > 1);
        byte[] firstPart = Files.readAllBytes(new File(parts.get(0)).toPath());
        assertFalse("part heads are scrambled",
                Arrays.equals(Arrays.copyOf(raw, 40), Arrays.copyOf(firstPart, 40)));

        // Nothing here creates out/, so decrypt has to make the parent folder of its target.
        File result = new File(folder.getRoot(), "out/video.mp4");
        EncryptionUtil.decrypt(parts, result);
        assertArrayEquals(raw, Files.readAllBytes(result.toPath()));
    }
}
