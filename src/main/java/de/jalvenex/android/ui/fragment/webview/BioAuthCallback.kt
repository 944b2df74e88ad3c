package de.jalvenex.android.ui.fragment.webview

import app.push.SecuredPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import N5.h_2

class BioAuthCallback(
    private val fragment: WebViewFragment
) : h_2.c_2 {
    override fun a(e: Exception) {
        FirebaseCrashlytics.getInstance().apply {
            log("enabling Bio Auth throwed an error")
            recordException(e)
        }
    }

    override fun b(result: h_2.f_2) {
        if (result.c() == h_2.g_2.SUCCESS) {
            SecuredPreferences.updateBioAuthObject {
                it.copy(isActive = true, encrypted = result.d().toString())
            }
            fragment.webView.post {
                fragment.webView.evaluateJavascript("window.WebView.setBioAuthStatus(true);", null)
            }
        }
    }
}
