/*
 * Extension that exposes a raw-query WorkInfo lookup on RawWorkInfoDao as a Flow.
 */
package work.store

import androidx.sqlite.db.SupportSQLiteQuery
import androidx.work.WorkInfo
import androidx.work.impl.model.RawWorkInfoDao
import androidx.work.impl.model.getWorkInfoPojosFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

/**
 * Delegates to getWorkInfoPojosFlow and passes the dispatcher and query through unchanged.
 */
fun RawWorkInfoDao.toFlow(dispatcher: CoroutineDispatcher, query: SupportSQLiteQuery): Flow<List<WorkInfo>> {
    return getWorkInfoPojosFlow(dispatcher, query)
}
