/*
 * Decrypts AES-CBC data with a fixed key and IV. decrypt reads the input as hex pairs or as raw
 * ISO-8859-1 bytes, runs the cipher without padding removal, and can strip the trailing zero bytes
 * that filled out the last block.
 */
package com.quabenia.radio.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC decryption of the host record that the update hosts send. */
public class MCrypt {
    private static final String IV = "q8Radio-IV-2016x";
    private static final String SECRET_KEY = "q8Radio-Key-16by";

    private final boolean hexInput;
    private final boolean trimZeroPadding;

    public MCrypt(boolean hexInput, boolean trimZeroPadding) {
        this.hexInput = hexInput;
        this.trimZeroPadding = trimZeroPadding;
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) throw new Exception("Empty string");
        byte[] data = hexInput ? hexToBytes(code) : code.getBytes(StandardCharsets.ISO_8859_1);
        // NoPadding requires a whole number of 16-byte blocks, or doFinal throws. For example, 64
        // hex characters give 32 bytes, which is two blocks.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        byte[] decrypted = cipher.doFinal(data);
        int end = decrypted.length;
        while (trimZeroPadding && end > 0 && decrypted[end - 1] == 0) end--;
        return Arrays.copyOf(decrypted, end);
    }

    private static byte[] hexToBytes(String str) {
        // An odd-length string loses its last character: 5 characters give 2 bytes. A non-hex pair
        // throws NumberFormatException.
        byte[] buffer = new byte[str.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return buffer;
    }
}
