package instanceid;

/**
 * Stand-in for firebase-iid's GmsRpc: the channel registration requests go through;
 * TaskDispatcher's continuation reads their replies.
 */
public interface RegistrationRpc {
}
