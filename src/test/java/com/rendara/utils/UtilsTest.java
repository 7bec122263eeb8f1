package com.rendara.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UtilsTest {
    @Test
    public void aUtf8FileIsReadWholeThoughItsCharactersCrossTheReads() throws Exception {
        File file = File.createTempFile("conf", null);
        file.deleteOnExit();
        // two bytes, then three-byte characters: one of them crosses the first 1 KB read
        String text = "ab" + "中文".repeat(400);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The file is 2 + 800 × 3 = 2402 bytes, so the character at bytes 1022 to 1024 is cut by a
        // 1024-byte read.
        assertEquals(text, Utils.getFileContentForPath(file.getPath()));
    }
}
