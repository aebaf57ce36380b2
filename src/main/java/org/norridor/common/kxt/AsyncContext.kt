package org.norridor.common.kxt

import java.lang.ref.WeakReference

/** What doAsync's task runs on: a weak reference to the object it was started from. */
class AsyncContext<T>(val weakRef: WeakReference<T>)
