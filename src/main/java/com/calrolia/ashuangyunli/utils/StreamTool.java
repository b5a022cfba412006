/*
 * Drains an input stream into a byte array in 4096-byte chunks; FormPost uses it to read an HTTP
 * reply body.
 */
package com.calrolia.ashuangyunli.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {
    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] read(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the stream even when a read throws; the bytes gathered
            // so far are then lost with the exception.
            inStream.close();
        }
        return outStream.toByteArray();
    }
}
