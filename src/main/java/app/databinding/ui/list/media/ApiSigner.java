/*
 * Hashes the UTF-8 bytes of data with SHA-256; data must not be null.
 */
package app.databinding.ui.list.media;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signature that the backend puts in objKey beside the data of an auth API answer: SHA-256 of
 * the data, 64 lower-case hex digits.
 */
public class ApiSigner {
    public static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as unsigned and %064x pads leading zeros, so the result is
            // always exactly 64 digits.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
