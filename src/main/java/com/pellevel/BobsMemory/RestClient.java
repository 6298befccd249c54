/*
 * Reads an input stream to its end in 4096-byte chunks and decodes the collected bytes as UTF-8
 * text.
 */
package com.pellevel.BobsMemory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a web service's reply.
 */
public class RestClient {

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = is.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            is.close();
        }
        // Decoding once at the end keeps a multibyte character that spans two reads intact.
        return out.toString("UTF-8");
    }
}
