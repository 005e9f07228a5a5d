package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' TaskCompletionSource as the copied RemoteCall bodies reach it: the
 * task they complete, through task.setResult.
 */
public class TaskSource<T> {
    public final TaskCompletionSource<T> task = new TaskCompletionSource<>();
}
