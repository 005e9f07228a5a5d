package eventstore;

/**
 * Stand-in for datatransport's SQLiteEventStore (not public in the library): the row mapper type
 * its queries take and the encoding it stores event payloads in.
 */
public final class EventStore {
    public static final com.google.android.datatransport.Encoding ENCODING = com.google.android.datatransport.Encoding.of("proto");

    private EventStore() {
    }

    /** Maps a query result (a Cursor) to a value. */
    public interface Function {
        Object apply(Object input);
    }
}
