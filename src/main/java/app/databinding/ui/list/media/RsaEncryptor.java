/*
 * Encrypts UTF-8 text with an RSA public key given as Base64 X.509 data, using PKCS#1 v1.5
 * padding. Returns the ciphertext as single-line Base64, or null on any failure.
 */
package app.databinding.ui.list.media;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    public static String rsaEncrypt(String data, String base64PublicKey) {
        try {
            // Decode public key from Base64 format
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);

            // Create public key spec
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

            // Get RSA key factory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // Generate the public key
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // Perform RSA encryption using the public key
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // A single doFinal call means the whole input must fit one RSA block. For a 2048-bit
            // key that is at most 256 - 11 = 245 bytes, and longer input throws and yields null.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

            // Encode encrypted data with Base64
            return new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
        } catch (Exception e) {
            // A bad key, an unsupported algorithm or oversize input all end here, so callers must
            // handle null.
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptWithDefaultKey(String data) {
        // Uses the embedded public key, with the same null-on-failure result.
        String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoOMKpKwpcx/BEDrILmGFNFb0fJReSOe50gXA/2fkuR+0tJu/9Z2F8RowwFNrD9Ls0HXNSvJHIILS3DPKHBFcL0cp/u0RHSebdntaMqLmj/gQYtvDV8KLww6xuqbN0wHasU/ZBVThqwmA27J5CxRsTZE22GCqDR4CqRFeVOCLtyHbN+hbCnk68wS9newti0i9IvcQQZPEzqFdL3qm2Ge0rJEbKz0+GLfYYo15DbsluXbviA5uTovf8uufPhxq6LL9nFSYTbtPsg5cmpLmwqW9rXEW7NF0d1EBVPHjQvJrih5D+fIB7JOQb/1Xn9Muh2Ai3pawSEaRE0Whm5SpBowjQIDAQAB";
        return rsaEncrypt(data, base64PublicKey);
    }
}
