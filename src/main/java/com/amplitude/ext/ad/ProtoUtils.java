package com.amplitude.ext.ad;

import java.io.IOException;

public class ProtoUtils {

    /**
     * The key comes from the raw bits of secretKey in hex, e.g. 1.0 gives "3ff0000000000000".
     * decryptAndUnzip must get the same value.
     */
    public static byte[] zipAndEncrypt(byte[] buffer, double secretKey) throws IOException {
        String keyHexStr = Long.toHexString(Double.doubleToLongBits(secretKey));
        AES aes = new AES();
        String key = aes.genKey(keyHexStr);
        aes.setKey(key);
        // Zipped, then Base64, then encrypted; decryptAndUnzip reverses these steps.
        String base64 = Base64.encode(Zip.zipBytes(buffer));
        return aes.LBEEncrypt(base64);
    }

    public static byte[] decryptAndUnzip(byte[] buffer, double secretKey) throws IOException {
        String keyHexStr = Long.toHexString(Double.doubleToLongBits(secretKey));
        AES aes = new AES();
        String key = aes.genKey(keyHexStr);
        aes.setKey(key);
        String data = aes.LBEDecrypt(buffer);
        return Zip.unzipBytes(Base64.decode(data));
    }
}
