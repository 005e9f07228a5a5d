package storage;

/**
 * Stand-in for datatransport's event store clean-up, as the uploader runs it: perform removes the
 * events kept too long and gives the number removed.
 */
public interface StorageMaintenance {
    Object perform();
}
