/*
 * Names the two content encodings and compresses bytes with them in memory.
 */
package com.eviware.soapui.impl.wsdl.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The content encodings requests can be compressed with and responses accepted in.
 */
public final class CompressionSupport {
    public static final String ALG_GZIP = "gzip";
    public static final String ALG_DEFLATE = "deflate";

    private CompressionSupport() {
    }

    /**
     * With the separator ", " this gives "gzip, deflate".
     */
    public static String getAvailableAlgorithms(String separator) {
        return ALG_GZIP + separator + ALG_DEFLATE;
    }

    /**
     * The content compressed with the algorithm; unchanged for an algorithm other than gzip and
     * deflate.
     */
    public static byte[] compress(String algorithm, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The compressing stream must be closed before toByteArray, because closing writes the
        // last compressed data and gzip's trailer. For any other name the plain buffer is written
        // and closed, which leaves the bytes unchanged.
        try (OutputStream out = ALG_GZIP.equals(algorithm) ? new GZIPOutputStream(bytes)
                : ALG_DEFLATE.equals(algorithm) ? new DeflaterOutputStream(bytes) : bytes) {
            out.write(content);
        }
        return bytes.toByteArray();
    }
}
