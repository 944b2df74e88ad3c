/*
 * Tests that the Koin start helper honours its eager flag and that the lock helper releases its
 * lock when the block fails.
 */
package app.builder

import app.concurrency.createLock
import app.concurrency.runLocked
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.dsl.module

class BuilderTest {

    @Test
    fun createRunsTheBlockAndBuildsEagerInstancesOnlyWhenAsked() {
        var created = 0
        val modules = module { single(createdAtStart = true) { created++; "eager" } }

        // With false, the createdAtStart single is not built and the counter stays 0. With true it
        // is built exactly once, and get returns that same instance.
        BuilderKt.create(false) { it.modules(modules) }
        assertEquals(0, created)
        val built = BuilderKt.create(true) { it.modules(modules) }
        assertEquals(1, created)
        assertEquals("eager", built.koin.get<String>())
    }

    @Test
    fun runLockedReleasesTheLockWhenTheBlockThrows() {
        val lock = createLock()
        runCatching { runLocked(lock) { error("fails") } }
        assertFalse(lock.isLocked)
    }
}
