package ads.topics

import android.content.Context
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresPermission
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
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
    @RequiresPermission("android.permission.ACCESS_ADSERVICES_TOPICS")
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>
    /**
     * Only built by from(), after TopicsManager.obtain has returned a non-null manager for the context.
     */
    private class Api33Ext4JavaImpl(private val topicsManager: TopicsManager) : TopicsManagerFutures() {

        @DoNotInline
        @RequiresPermission("android.permission.ACCESS_ADSERVICES_TOPICS")
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // The topics request runs as an async coroutine on Dispatchers.Main.
            return CoroutineScope(Dispatchers.Main).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }

    companion object {
        @JvmStatic
        fun from(context: Context): TopicsManagerFutures? {
            // A null result here makes from() return null, so callers must handle the case where no
            // topics API is available.
            val topicsManager = TopicsManager.obtain(context);
            if (topicsManager != null) {
                return Api33Ext4JavaImpl(topicsManager)
            }
            return null
        }
    }

}
