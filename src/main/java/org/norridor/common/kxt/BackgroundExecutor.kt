/*
 * Holds one shared thread pool for background tasks.
 */
package org.norridor.common.kxt

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {
    /**
     * The pool has twice the processor count, for example 8 threads on 4 cores.
     */
    var executor: ExecutorService = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2)

    fun <T> submit(task: () -> T): Future<T> = executor.submit(task)
}
