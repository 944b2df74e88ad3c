package app.push

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.exception.WebViewException

/** Reports the portal's page errors to Crashlytics: main-frame errors as exceptions, sub-frame ones as log lines. */
object WebViewErrorReporter {
    private fun describe(error: WebResourceError, request: WebResourceRequest, httpErrorCode: Int, fragment: Fragment, method: String) =
        "$method ${request.url} code=${error.errorCode} ($httpErrorCode) ${error.description} in ${fragment.javaClass.simpleName}"

    fun logWebViewError(error: WebResourceError, request: WebResourceRequest, httpErrorCode: Int, fragment: Fragment, httpErrorName: String, method: String) {
        val message = describe(error, request, httpErrorCode, fragment, method) + " $httpErrorName"
        FirebaseCrashlytics.getInstance().recordException(WebViewException(message))
    }

    fun recordWebViewError(error: WebResourceError, request: WebResourceRequest, httpErrorCode: Int, fragment: Fragment, errorMessage: String, method: String) {
        FirebaseCrashlytics.getInstance().log("$errorMessage: " + describe(error, request, httpErrorCode, fragment, method))
    }
}
