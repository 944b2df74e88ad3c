// Stand-in for the AdServices topics API, an ad service that is not rebuilt here. This device has
// no AdServices: obtain answers null, as it does on a device without the API.
package androidx.privacysandbox.ads.adservices.topics

import android.content.Context

class GetTopicsRequest(val adsSdkName: String = "", val shouldRecordObservation: Boolean = false)

/**
 * Topics typed Any here; the library's response holds Topic objects.
 */
class GetTopicsResponse(val topics: List<Any>)

abstract class TopicsManager {
    abstract suspend fun getTopics(request: GetTopicsRequest): GetTopicsResponse

    companion object {
        @JvmStatic
        fun obtain(context: Context): TopicsManager? = null
    }
}
