package app.push

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Records where the biometric opt-in left the user. */
object BioAuthHelper {
    fun onNavigateToLogin() {
        val model = SecuredPreferences.getBioAuthObject()
        FirebaseCrashlytics.getInstance().log("bio auth opt-in done: active=${model.isEncryptionActive} skipped=${model.skippedRequest}")
    }
}
