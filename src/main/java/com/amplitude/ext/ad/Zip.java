/*
 * Compresses and expands byte arrays in memory with the zlib format of DeflaterOutputStream and
 * InflaterInputStream, so what zipBytes produces is what unzipBytes reads back.
 */
package com.amplitude.ext.ad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Zip {

    public static byte[] zipBytes(byte[] bytes) throws IOException {
        // Null or empty input gives null rather than an empty array, so callers must handle null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream os = new DeflaterOutputStream(bos);

        os.write(bytes);
        bos.close();
        // Closing os finishes the deflate stream and writes its last bytes into bos, so it must
        // come before toByteArray.
        os.close();

        return bos.toByteArray();
    }

    public static byte[] unzipBytes(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        InflaterInputStream is = new InflaterInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        // Reads 1024-byte chunks until read returns -1 at the end of the stream.
        while ((len = is.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }

        is.close();
        bos.close();

        return bos.toByteArray();
    }
}
