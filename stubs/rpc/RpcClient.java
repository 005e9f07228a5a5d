package rpc;

/**
 * Stand-in for Play services cloud-messaging's Rpc: the number of requests it has made.
 */
public final class RpcClient {
    public static int messageCount;

    private RpcClient() {
    }
}
