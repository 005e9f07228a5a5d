package logs;

/**
 * Stand-in for a datatransport internal: a {@link LogReply} read from the server's answer.
 */
public final class ParsedLogReply extends LogReply {
    public final long waitMillis;

    public ParsedLogReply(long waitMillis) {
        this.waitMillis = waitMillis;
    }
}
