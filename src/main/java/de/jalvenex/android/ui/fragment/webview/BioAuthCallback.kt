/*
 * Handles the result of enabling biometric authentication. Errors are logged to Crashlytics, and a
 * successful result is saved in secured preferences and then reported to the page.
 */
package de.jalvenex.android.ui.fragment.webview

import app.push.SecuredPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import biometric.BiometricManager

class BioAuthCallback(
    private val fragment: WebViewFragment
) : BiometricManager.Callback {
    override fun onError(e: Exception) {
        FirebaseCrashlytics.getInstance().apply {
            log("enabling Bio Auth throwed an error")
            recordException(e)
        }
    }

    override fun onResult(result: BiometricManager.Result) {
        if (result.status == BiometricManager.Status.SUCCESS) {
            // Only a SUCCESS status saves anything: the object is marked active and the result
            // data is stored as a string.
            SecuredPreferences.updateBioAuthObject {
                it.copy(isActive = true, encrypted = result.data.toString())
            }
            // post queues the script on the WebView's UI thread, so it runs there no matter which
            // thread delivered the result.
            fragment.webView.post {
                fragment.webView.evaluateJavascript("window.WebView.setBioAuthStatus(true);", null)
            }
        }
    }
}
