package com.amplitude.ext.ad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The upload body's encryption: AES-128 in CBC mode with PKCS5 padding. Each message starts with
 * its random 16-byte IV. A wrong key makes LBEDecrypt throw IOException.
 */
public class AES {
    private static final int IV_LENGTH = 16;
    private SecretKeySpec keySpec;

    /**
     * Derives the key text, the Base64 of the first 16 bytes of the seed's SHA-256 digest, so a
     * seed of any length gives a whole AES key.
     */
    public String genKey(String seed) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(Arrays.copyOf(digest, 16));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void setKey(String key) {
        keySpec = new SecretKeySpec(Base64.decode(key), "AES");
    }

    public byte[] LBEEncrypt(String data) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, iv, data.getBytes(StandardCharsets.UTF_8), 0);
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
        return message;
    }

    public String LBEDecrypt(byte[] data) throws IOException {
        return new String(crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH),
                StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] iv, byte[] data, int offset) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
