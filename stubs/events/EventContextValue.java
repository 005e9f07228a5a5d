package events;

import com.google.android.datatransport.Priority;

/**
 * Stand-in for a datatransport internal: the {@link EventContext} its builder makes; backend name and priority are required, extras are
 * optional.
 */
public final class EventContextValue extends EventContext {
    /**
     * With no equals or hashCode, contexts with equal fields differ here, unlike datatransport's
     * AutoValue class, which compares backend name, extras and priority.
     */
    private final String backendName;
    private final byte[] extras;
    private final Priority priority;

    private EventContextValue(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /** Builds an EventContextValue; extras is set directly */
    public static final class Builder extends EventContext.Builder {
        private String backendName;
        private Priority priority;
        public byte[] extras;

        @Override
        public Builder setBackendName(String backendName) {
            if (backendName == null) throw new NullPointerException("Null backendName");
            this.backendName = backendName;
            return this;
        }

        @Override
        public Builder setPriority(Priority priority) {
            if (priority == null) throw new NullPointerException("Null priority");
            this.priority = priority;
            return this;
        }

        @Override
        public EventContext build() {
            if (backendName == null || priority == null) {
                throw new IllegalStateException("Missing required properties:" + (backendName == null ? " backendName" : "")
                        + (priority == null ? " priority" : ""));
            }
            return new EventContextValue(backendName, extras, priority);
        }
    }
}
