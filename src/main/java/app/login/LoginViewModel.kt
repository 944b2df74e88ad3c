/*
 * Drives the login screen. login wraps the repository's LiveData so that a success state stores
 * the auth response before observers receive it. Tags for init, login and auth go through
 * ralsaVia. saveLoginTime writes the timestamp that isSessionExpired compares with the clock.
 */
package app.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.push.RalsaViaUnleashWrapper
import app.push.SecuredPreferences
import app.push.ViewState
import push.authTag
import push.encrypt
import push.initTag
import push.loginTag
import app.repository.Repository
import app.viewmodel.BaseViewModel
import de.jalvenex.android.data.AuthResponse

class LoginViewModel(
    private val repository: Repository,
    private val ralsaVia: RalsaViaUnleashWrapper,
) : BaseViewModel() {

    override fun getRepository():Repository = repository

    fun sendInitEvent() {
        ralsaVia.addTag(initTag())
    }

    // The session counts as expired 30 seconds after the last saved login time
    fun isSessionExpired(): Boolean {
        // Integer division truncates, so 30,999 ms gives 30 and is not expired, while 31,000 ms
        // gives 31 and is expired.
        return ((System.currentTimeMillis() - SecuredPreferences.getLastTimestamp()) / 1000) > 30
    }

    fun login(usernameInput:String, passwordInput: String):LiveData<ViewState>{

        val lData = getRepository().login( usernameInput , passwordInput)
        return lData.map {
            // Non-success states pass through unchanged.
            if (it is ViewState.SuccessState<*>) storeAuthResponse(it)
            it
        }

    }

    fun storeAuthResponse(resource: ViewState.SuccessState<*>) {
        // The cast throws ClassCastException if the success value is not an AuthResponse.
        val value = resource.value as AuthResponse
        SecuredPreferences.apply {
            setMsisdn(value.accessToken.encrypt())
            setMsisdnCorrection(true)
        }
        ralsaVia.addTag(loginTag())
        ralsaVia.addTag(authTag())
    }

    fun saveLoginTime(){
        SecuredPreferences.setLastTimestamp(System.currentTimeMillis())
    }
}
