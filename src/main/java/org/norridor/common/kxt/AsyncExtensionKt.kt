/*
 * Runs a lambda on BackgroundExecutor. The receiver is only weakly referenced, and throwables go
 * to a handler.
 */
package org.norridor.common.kxt

import java.lang.ref.WeakReference
import java.util.concurrent.Future

private val crashLogger: (Throwable) -> Unit = { (it as java.lang.Throwable).printStackTrace() }

/**
 * 异步，开启异步任务
 * @param exceptionHandler 异常处理
 * @param task 异步任务
 */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = crashLogger, task: AsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (e: Throwable) {
            // Passing null as exceptionHandler silently swallows failures. Either way the Future
            // completes normally.
            exceptionHandler?.invoke(e)
        }
    }
}
