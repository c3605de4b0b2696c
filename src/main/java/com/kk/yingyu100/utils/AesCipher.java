/*
 * Encrypts and decrypts byte ranges with one AES key per instance: either a fresh 128-bit key
 * generated at construction, or key bytes the caller supplies. Each encrypt or decrypt call builds
 * its own Cipher from that key, so calls share only the key. getKeyBytes exposes the key bytes so
 * the same key can be given to another instance for decryption.
 */
package com.kk.yingyu100.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.kk.yingyu100.stats.Analytics;

/**
 * 对称加密过程（AES/ECB/PKCS5Padding参数）加密算法使用，PKCS5Padding填充方式
 */

public class AesCipher {

    private final static String algorithm = "AES";
    private final static int keySize = 128;    //key的位数
    private final static String prngAlgorithm = "SHA1PRNG";
    private final static String transformation = "AES/ECB/PKCS5Padding";

    private byte[] keyBytes;
    private SecretKey secretKey;

    public AesCipher() {
        keyBytes = generateKey();
        secretKey = new SecretKeySpec(keyBytes, algorithm);
    }

    /**
     * AES takes 16, 24 or 32 key bytes; other lengths are not checked here and fail at cipher.init
     * in encrypt or decrypt.
     */
    public AesCipher(byte[] key) {
        keyBytes = key;
        secretKey = new SecretKeySpec(keyBytes, algorithm);
    }

    /**
     * Encrypts input[0..inLen). PKCS5 padding always adds 1 to 16 bytes, so 20 bytes become 32 and
     * exactly 16 bytes also become 32.
     */
    public byte[] encrypt(byte[] input, int inLen) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            //设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            //加密
            return cipher.doFinal(input, 0, inLen);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * inLen must be a multiple of 16 and the data must end in valid padding under this key,
     * otherwise doFinal throws; exceptions reach the caller unchanged.
     */
    public byte[] decrypt(byte[] input, int inLen) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            //设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            //解密
            return cipher.doFinal(input, 0, inLen);
        } catch (Exception e) {
            throw e;
        }
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * Asks the platform KeyGenerator for a random 128-bit AES key and returns its 16 encoded
     * bytes.
     */
    private byte[] generateKey() {
        KeyGenerator key = null;
        try {
            key = KeyGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString(), "error_report_other",
                    "error_other_utils");
        }
        key.init(keySize);
        return key.generateKey().getEncoded();
    }

    /**
     * Draws a 128-bit key from a SHA1PRNG seeded with the given bytes, instead of from default
     * randomness.
     */
    private byte[] generateKeyFromSeed(byte[] keyBytes) {
        KeyGenerator key = null;
        SecureRandom random = null;
        try {
            key = KeyGenerator.getInstance(algorithm);
            random = SecureRandom.getInstance(prngAlgorithm);
            random.setSeed(keyBytes);
        } catch (NoSuchAlgorithmException e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(),
                    e.toString(), "error_report_other",
                    "error_other_utils");
        }
        key.init(keySize, random);
        return key.generateKey().getEncoded();
    }

}
