package org.florisboard.lib.kotlin

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Holds a value that is only reached while holding its lock. */
class GuardedByLock<T>(private val wrapped: T) {
    private val lock = Mutex()

    suspend fun <R> withLock(action: suspend (T) -> R): R = lock.withLock { action(wrapped) }
}
