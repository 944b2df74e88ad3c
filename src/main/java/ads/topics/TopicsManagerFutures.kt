package ads.topics

import android.content.Context
import E4.c
import I4.a_2
import I4.b_2
import I4.d_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Exposes the topics API through futures instead of suspend calls.
 */
abstract class TopicsManagerFutures() {

    /**
     * Gets the topics for the given request.
     */
    @j.c0_2("android.permission.ACCESS_ADSERVICES_TOPICS")
    abstract fun getTopicsAsync(request: a_2): x9.c0_2<b_2>
    /**
     * Only built by a(), after d_2.a has returned a non-null manager for the context.
     */
    private class Api33Ext4JavaImpl(private val mTopicsManager: d_2) : TopicsManagerFutures() {

        @j.u_2
        @j.c0_2("android.permission.ACCESS_ADSERVICES_TOPICS")
        override fun getTopicsAsync(request: a_2): x9.c0_2<b_2> {
            // The topics request runs as an async coroutine on Dispatchers.Main.
            return CoroutineScope(Dispatchers.Main).async {
                mTopicsManager.a(request)
            }.c()
        }
    }

    companion object {
        @JvmStatic
        fun a(context: Context): TopicsManagerFutures? {
            // A null result here makes a() return null, so callers must handle the case where no
            // topics API is available.
            val topicsManager = d_2.a(context);
            if (topicsManager != null) {
                return Api33Ext4JavaImpl(topicsManager)
            }
            return null
        }
    }

}
