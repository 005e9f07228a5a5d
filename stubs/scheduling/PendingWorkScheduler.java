package scheduling;

import com.google.android.datatransport.runtime.TransportContext;

/**
 * Stand-in for datatransport's WorkInitializer: the store of pending events and the scheduler of
 * their uploads.
 */
public class PendingWorkScheduler {
    public final Store eventStore;
    public final WorkScheduler workScheduler;

    public PendingWorkScheduler(Store eventStore, WorkScheduler workScheduler) {
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    /** The destinations that have events waiting */
    public interface Store {
        Iterable<TransportContext> loadActiveContexts();
    }

    /** Schedules an upload to a destination; attemptNumber counts from 1 */
    public interface WorkScheduler {
        void schedule(TransportContext context, int attemptNumber);
    }
}
