package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Wraps a session key for the server.
 */
public class SignUtil {

    /**
     * RSA-encrypts key with signKey, an RSA public key (X.509, Base64); only the private key's holder reads it.
     */
    public static byte[] sign(String key, String signKey) {
        try {
            // signKey must be Base64 of an X.509 RSA key; bad Base64 throws
            // IllegalArgumentException, and a bad key is rethrown as IllegalStateException.
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(signKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 allows at most the modulus size minus 11 bytes, so a longer key fails
            // here and is rethrown.
            return cipher.doFinal(key.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
