/*
 * Wraps the maintenance and auth services for callers. checkMaintenance and login each return
 * LiveData that runs on the IO dispatcher, emits Loading first, then either a success state or an
 * ErrorState carrying the caught exception. refreshToken is a suspend call that instead reports
 * failures to Crashlytics and returns null.
 */
package app.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.push.ViewState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.data.AuthResponse
import de.jalvenex.android.data.MaintenanceResponse
import de.jalvenex.android.data.RefreshToken
import de.jalvenex.android.data.User
import de.jalvenex.android.service.maintenance.MaintenanceServiceBuilder
import kotlinx.coroutines.Dispatchers
import auth.AuthServiceProvider
import api.ApiResponse

class Repository(
    private val authService: AuthServiceProvider,
    private val maintenanceService: MaintenanceServiceBuilder
) {

    fun checkMaintenance(): LiveData<ViewState> {
        return liveData(Dispatchers.IO) {
            try {
                // Loading is emitted before any network work, so observers see it even when
                // building the service throws.
                emit(ViewState.Loading)
                val service = maintenanceService.buildService()
                val response: MaintenanceResponse = service.checkMaintenance()
                // Only the active flag of the response reaches observers.
                emit(ViewState.SuccessState(response.active))
            } catch (e: Exception) {
                emit(ViewState.ErrorState(e))
            }
        }
    }

    fun login(usernameInput: String, passwordInput: String): LiveData<ViewState> = liveData(Dispatchers.IO) {
        try {
            emit(ViewState.Loading)
            val service = authService.get()
            val user = User("password", usernameInput, passwordInput, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
            val response: AuthResponse = service.login(user)
            emit(ViewState.SuccessState(response))
        } catch (e: Exception) {
            emit(ViewState.ErrorState(e))
        }
    }

    suspend fun refreshToken(token: RefreshToken) : ApiResponse<AuthResponse>? {
        return try {
            authService.get().refresh(token)

        } catch (e: Exception) {
            // Failures are recorded rather than rethrown, so callers must treat null as a failed
            // refresh.
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }
}
