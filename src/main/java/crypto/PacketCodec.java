/*
 * Frames a packet's header and body into one byte array of length-prefixed sections, and reads
 * such arrays back. encode can deflate the body. When the encrypted flag is set, encode also adds
 * a section signed from the per-instance session key and encrypts the body with that key. decode
 * undoes decryption first and decompression second. packSections and formatLength write each
 * section as a five-digit decimal length followed by its bytes, and decode reads that layout back
 * with parseLength. The compressed flag travels outside the bytes, in DecodedPacket.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Locale;

import com.beldano.sdk.util.ErrorLogger;

public final class PacketCodec {
    /**
     * Chooses between the two-section and three-section layouts in encode, and decides whether
     * decode decrypts the body.
     */
    public boolean encrypted;
    /**
     * Random 24-character key made once per codec instance; every encode and decode on this
     * instance uses it.
     */
    public String sessionKey;

    public PacketCodec(boolean isTcpEncrypted) {
        encrypted = isTcpEncrypted;
        sessionKey = RandomUtil.randomString(24);
    }

    public DecodedPacket encode(Packet packet, boolean needCompress, String reqId) {
        if (packet == null) {
            return null;
        }
        byte[] headBytes = packet.getHeader().getBytes();
        byte[] bodyBytes = packet.getBody().getBytes();
        // If deflating throws, the raw body is sent and the flag is cleared, so the returned
        // DecodedPacket never reports compression that did not happen.
        boolean compressed = needCompress;
        if (compressed) {
            try {
                bodyBytes = DeflateUtil.compress(bodyBytes);
            } catch (Exception e) {
                compressed = false;
            }
        }
        byte[] payload;
        if (!encrypted) {
            // Plain layout is header then body, each prefixed by its length; a 3-byte header and a
            // 10-byte body give "00003", 3 bytes, "00010", 10 bytes.
            payload = packSections(headBytes, bodyBytes);
        } else {
            // The encrypted layout puts a middle section, the session key signed with the
            // configured public key, before the body encrypted with the session key and reqId.
            byte[] mixKey = signBytes(sessionKey, KeyConfig.publicKey);
            byte[] encBody = encryptBytes(sessionKey, bodyBytes, reqId);
            payload = packSections(headBytes, mixKey, encBody);
        }
        return new DecodedPacket(compressed, payload);
    }

    public Packet decode(DecodedPacket decodedPacket, String reqId) {
        ByteArrayInputStream bais = null;
        String header = null;
        String body = null;
        try {
            bais = new ByteArrayInputStream(decodedPacket.getData());
            byte[] headerLen = new byte[5];
            bais.read(headerLen);
            // Each length prefix is exactly five ASCII characters; a non-numeric prefix makes
            // parseLength throw, which the catch below logs.
            byte[] headerData = new byte[parseLength(new String(headerLen))];
            bais.read(headerData);
            header = new String(headerData);
            byte[] bodyLen = new byte[5];
            bais.read(bodyLen);
            int bodyLength = parseLength(new String(bodyLen));
            // A zero-length body leaves body null, so the result may carry only a header.
            if (bodyLength > 0) {
                byte[] bodyData = new byte[bodyLength];
                bais.read(bodyData);
                if (encrypted) {
                    // Decryption runs before decompression, the reverse of encode, which
                    // compresses first and encrypts afterwards.
                    bodyData = decryptBytes(
                            sessionKey,
                            bodyData,
                            reqId
                    );
                }
                if (decodedPacket.isCompressed()) {
                    bodyData = DeflateUtil.decompress(bodyData);
                }
                body = new String(bodyData);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (Exception e) {
            }
        }
        // a header read before a failure is still returned
        if (header != null || body != null) {
            return new Packet(header, body);
        }
        return null;
    }

    public static byte[] signBytes(String key, String signKey) {
        return SignUtil.sign(key, signKey);
    }

    public static byte[] encryptBytes(String key, byte[] data, String reqId) {
        return CipherUtil.encrypt(key, data, reqId);
    }

    public static byte[] decryptBytes(String key, byte[] data, String reqId) {
        return CipherUtil.decrypt(key, data, reqId);
    }

    public static byte[] packSections(byte[]... sections) {
        // Returns null when there are no sections. It also returns null when any write fails, for
        // example on a null section, because packed is only set after the whole loop succeeds.
        if (sections == null || sections.length == 0) {
            return null;
        }
        DataOutputStream dos = null;
        byte[] packed = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            for (int i = 0; i < sections.length; i++) {
                byte[] section = sections[i];
                dos.write(formatLength(section.length).getBytes());
                dos.write(section);
            }
            dos.flush();
            packed = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
            }
        }
        return packed;
    }

    public static String formatLength(int length) {
        // Zero-pads to five digits, so 42 becomes "00042"; Locale.ROOT keeps the digits ASCII
        // whatever the device locale.
        return String.format(Locale.ROOT, "%05d", length);
    }

    public static int parseLength(String lenStr) {
        // Throws NumberFormatException for anything but an optional sign and digits; decode relies
        // on its own catch for that case.
        return Integer.parseInt(lenStr);
    }
}
