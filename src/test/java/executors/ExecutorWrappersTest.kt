/*
 * Tests ExecutorWrappers: the direct executor must run a task on the caller's thread, and both
 * limiting wrappers, given a wider pool, must never run more than their limit at once.
 */
package executors

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ExecutorWrappersTest {

    @Test
    fun directExecutorRunsOnTheCallingThread() {
        var ranOn: Thread? = null
        ExecutorWrappers.directExecutor().execute { ranOn = Thread.currentThread() }
        assertSame(Thread.currentThread(), ranOn)
    }

    @Test
    fun limitedExecutorAndServiceNeverRunMoreThanTheLimitAtOnce() {
        val pool = Executors.newFixedThreadPool(6)
        try {
            for (limited in listOf(ExecutorWrappers.limitExecutor(pool, 2), ExecutorWrappers.limitExecutorService(pool, 2))) {
                val running = AtomicInteger()
                val most = AtomicInteger()
                val done = CountDownLatch(8)
                repeat(8) {
                    limited.execute {
                        // Each task raises running and folds the new count into most with maxOf,
                        // so most keeps the peak.
                        most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                        // The sleep makes tasks overlap; with 6 pool threads and 8 tasks, the peak
                        // would exceed 2 without the limit.
                        Thread.sleep(20)
                        running.decrementAndGet()
                        done.countDown()
                    }
                }
                assertTrue(done.await(5, TimeUnit.SECONDS))
                // Exactly 2: the limit must be reached as well as kept.
                assertEquals(2, most.get())
            }
        } finally {
            // In finally, so the pool's threads stop even when an assertion fails.
            pool.shutdownNow()
        }
    }
}
