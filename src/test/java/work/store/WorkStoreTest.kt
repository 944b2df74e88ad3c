/*
 * Enqueues a no-op request on WorkManager under Robolectric and checks two helpers of this
 * package. A raw query's flow must list the request by its id. toSystemIdInfo must keep the spec's
 * generation next to the given system id.
 */
package work.store

import android.content.Context
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WorkStoreTest {

    /**
     * Succeeds at once; a valid worker class is all that building the request needs.
     */
    class NoopWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork() = Result.success()
    }

    @Test
    fun enqueuedWorkShowsInTheFlowAndItsSystemIdKeepsTheGeneration() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val workManager = WorkManagerImpl.getInstance(context)
        val request = OneTimeWorkRequest.Builder(NoopWorker::class.java).build()
        // result.get() blocks until the enqueue is stored, so the queries below find the spec.
        workManager.enqueue(request).result.get()

        val infos = workManager.workDatabase.rawWorkInfoDao()
            .toFlow(Dispatchers.IO, SimpleSQLiteQuery("SELECT * FROM workspec WHERE id = ?", arrayOf(request.stringId))).first()
        assertEquals(listOf(request.id), infos.map { it.id })
        // Read on Dispatchers.IO, off the test's own thread.
        val spec = withContext(Dispatchers.IO) { workManager.workDatabase.workSpecDao().getWorkSpec(request.stringId)!! }
        // A first enqueue has generation 0, and the 7 given as the system id comes back unchanged.
        assertEquals(SystemIdInfo(request.stringId, 0, 7), toSystemIdInfo(spec.generationalId, 7))
    }
}
