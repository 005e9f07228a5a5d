package executors

import app.threading.BrimevioSchedulers
import io.reactivex.disposables.Disposable
import utils.DelayedTask

/**
 * Runs [task] on the CPU scheduler once its delay has passed.
 */
fun runOnCpuThread(task: DelayedTask): Disposable = BrimevioSchedulers.cpu.scheduleDirect(task, task.delay, task.unit)
