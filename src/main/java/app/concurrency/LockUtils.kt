/*
 * Runs a block under a monitor or a ReentrantLock and returns its result.
 */
package app.concurrency

import java.util.concurrent.locks.ReentrantLock

fun createLock(): ReentrantLock {
    return ReentrantLock()
}

inline fun <T> runSynchronized(lock: Any, block: () -> T): T {
    return synchronized(lock, block)
}

inline fun <T> runLocked(lock: ReentrantLock, block: () -> T): T {
    // The lock is taken before try, so finally only unlocks a lock this call holds.
    lock.lock()
    try {
        return block()
    } finally {
        lock.unlock()
    }
}
