package encoding;

/**
 * Stand-in for datatransport's Encoding: the name of the encoding event payloads are stored in.
 */
public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
