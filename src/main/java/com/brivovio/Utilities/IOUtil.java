/*
 * Reads a whole file into a byte array through an Okio buffered source, closing the source even
 * when reading throws.
 */
package com.brivovio.Utilities;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class IOUtil {

    public static byte[] readFile(File file) throws IOException {
        BufferedSource source = Okio.buffer(Okio.source(file));
        try {
            return source.readByteArray();
        } finally {
            source.close();
        }
    }
}
