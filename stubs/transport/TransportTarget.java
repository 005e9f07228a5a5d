package transport;

/**
 * Stand-in for datatransport's TransportContext: a destination (backend and priority) events are
 * sent to.
 */
public interface TransportTarget {
}
