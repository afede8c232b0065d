/*
 * Hashes the UTF-8 bytes of password with MD5; password must not be null.
 */
package app.databinding.ui.list.media;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password digest sent to the backend and kept with the signed-in user: MD5, 32 lower-case hex
 * digits.
 */
public class DigestUtils {
    public static String hashPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as unsigned and %032x keeps leading zeros, so the
            // output is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
