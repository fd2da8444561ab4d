package crypto;

/**
 * The wire bytes of a packet and whether its body is compressed.
 */
public class DecodedPacket {
    private final boolean compressed;
    private final byte[] data;

    public DecodedPacket(boolean compressed, byte[] data) {
        this.compressed = compressed;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
