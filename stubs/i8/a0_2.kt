package i8

/**
 * Stand-in for kotlinx.coroutines' internal Empty job state: a job with no handlers, new or active.
 */
class a0_2(val isActive: Boolean) {
    override fun toString() = "Empty{${if (isActive) "Active" else "New"}}"
}
