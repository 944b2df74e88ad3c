// Stand-in for the AdServices Java adapter: a coroutine result as Guava's ListenableFuture.
package androidx.privacysandbox.ads.adservices.java.internal

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred

fun <T> Deferred<T>.asListenableFuture(): ListenableFuture<T> = CallbackToFutureAdapter.getFuture { completer ->
    invokeOnCompletion { error ->
        if (error != null) completer.setException(error) else completer.set(getCompleted())
    }
    "Deferred.asListenableFuture"
}
