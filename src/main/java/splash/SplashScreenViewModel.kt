/*
 * Gives the splash screen the base view model's maintenance check over the injected repository,
 * plus a way to cancel that check's pending retry.
 */
package splash

import androidx.lifecycle.LiveData
import app.push.ViewState
import app.repository.Repository
import app.viewmodel.BaseViewModel

class SplashScreenViewModel(private val repository: Repository) : BaseViewModel() {

    override fun getRepository() = repository

    /** A new maintenance check on every read, so a retry asks the backend again. */
    val maintenanceState: LiveData<ViewState>
        get() = getConnectionState()

    /** Drops a retry still pending: the splash moves on. */
    fun resetMaintenance() = cancelRetry()
}
