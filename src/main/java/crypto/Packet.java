package crypto;

/**
 * A plain packet: header and body strings.
 */
public class Packet {
    private final String header;
    private final String body;

    public Packet(String header, String body) {
        this.header = header;
        this.body = body;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }
}
