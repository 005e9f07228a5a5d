package tasks;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for a Play services task continuation as BrimevioUtils and TaskDispatcher implement it:
 * maps a finished task to a result.
 */
public interface TaskContinuation {
    Object then(Task task) throws Exception;
}
