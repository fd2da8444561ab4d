/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, deriving both key and IV from
 * strings. SHA-256 of key gives a 32-byte AES-256 key, and MD5 of reqId gives the 16-byte IV.
 * Decrypting needs the same key and reqId that encrypted.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC keyed by the session key: the key is SHA-256 of the session key, the IV is MD5 of the request id.
 */
public class CipherUtil {

    public static byte[] encrypt(String key, byte[] data, String reqId) {
        return run(Cipher.ENCRYPT_MODE, key, data, reqId);
    }

    public static byte[] decrypt(String key, byte[] data, String reqId) {
        return run(Cipher.DECRYPT_MODE, key, data, reqId);
    }

    private static byte[] run(int mode, String key, byte[] data, String reqId) {
        try {
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // MD5's 16 bytes match the AES block size that CBC needs for its IV.
            byte[] iv = MessageDigest.getInstance("MD5").digest(reqId.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Any failure, including a padding error on decrypting wrong data, becomes an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
