package work.store

import db.SqlQuery
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import work.WorkInfo

/**
 * Exposes the rows matched by query as a flow tied to dispatcher.
 */
fun WorkInfoDao.toFlow(dispatcher: CoroutineDispatcher, query: SqlQuery): Flow<List<WorkInfo>> {
    return WorkInfoFlows.onDispatcher(this.queryWorkInfo(query), dispatcher)
}
