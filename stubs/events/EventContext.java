package events;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for datatransport's TransportContext: the backend, priority and extras a batch of events
 * is sent with.
 */
public abstract class EventContext {
    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public static Builder builder() {
        return new EventContextValue.Builder();
    }

    /** Collects an EventContext's fields */
    public abstract static class Builder {
        public abstract Builder setBackendName(String backendName);

        public abstract Builder setPriority(Priority priority);

        public abstract EventContext build();
    }
}
