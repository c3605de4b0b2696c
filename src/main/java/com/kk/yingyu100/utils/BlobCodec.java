package com.kk.yingyu100.utils;

/**
 * The encoding of the book databases' encoded columns (unit.sections, block.sentences, page.anchors,
 * book_word.detail, grammar.content) and of the sentence lists in the listening and reading replies:
 * UTF-8 text, AES/ECB/PKCS5Padding through AesCipher. The key is one setting: the system property
 * {@link #KEY_PROPERTY}, by default {@link #DEFAULT_KEY} (16 bytes, AES-128), which build/sampledata.py
 * and the stub server use too.
 */
public class BlobCodec {

    public static final String KEY_PROPERTY = "yingyu100.blobKey";
    public static final String DEFAULT_KEY = "kk.yingyu100.key";

    /**
     * Decodes the first len bytes (whole 16-byte blocks); null when they do not decode with the key.
     */
    public static String decode(byte[] data, int len) {
        try {
            // The key is read on every call, so a change to the property takes effect at once. An
            // ASCII key of 16 characters gives 16 bytes.
            byte[] key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes("UTF-8");
            return new String(new AesCipher(key).decrypt(data, len), "UTF-8");
        } catch (Exception e) {
            // A wrong key, bad padding or a len that is not whole blocks all end here.
            LogUtils.logError(e.toString());
            return null;
        }
    }
}
