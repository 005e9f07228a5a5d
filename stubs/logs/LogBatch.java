package logs;

/**
 * Stand-in for datatransport's BatchedLogRequest: the log events sent in one upload.
 */
public abstract class LogBatch {
}
