package i8

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * Stand-in for kotlinx.coroutines' internal JobImpl: a job completed by hand, child of [parent].
 */
@OptIn(InternalCoroutinesApi::class)
class m0_2(parent: Job?) : CompletableJob by Job(parent)
