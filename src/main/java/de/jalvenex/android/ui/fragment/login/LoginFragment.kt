/*
 * Signs the user in and forwards to the portal web view. onViewCreated wires the login and link
 * buttons, then opens the portal at once if a refresh token is stored and the view model reports
 * the session as not expired. A login observes the view model's result. On success it stores the
 * tokens and password, records the login time, and goes either to the default action or to the
 * portal.
 */
package de.jalvenex.android.ui.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import app.login.LoginViewModel
import app.push.DialogFactory
import app.push.SecuredPreferences
import app.push.ViewState
import app.ui.fragment.BaseFragment
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationSource
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationTarget
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The login screen: phone number and password against the carrier's token endpoint, and the links
 * to the portal's register, forgot-password, order, SIM-activation and help pages.
 */
class LoginFragment : BaseFragment<LoginViewModel>() {

    override val viewModel: LoginViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including a return to this screen from the back stack.
        viewModel.sendInitEvent()
        // requireViewById throws if the layout lacks the id, so a renamed id fails as soon as the
        // view is created.
        val phoneNumber = ViewCompat.requireViewById<EditText>(view, R.id.phone_number)
        val password = ViewCompat.requireViewById<EditText>(view, R.id.password)
        ViewCompat.requireViewById<View>(view, R.id.login_button).setOnClickListener {
            // The fields are read when the button is clicked, not when the listener is set.
            login(phoneNumber.text.toString(), password.text.toString())
        }
        // Each link opens the web view at its own target and passes LOGIN as the source.
        mapOf(
            R.id.register_link to NavigationTarget.REGISTER,
            R.id.forgot_password_link to NavigationTarget.FORGOT_PASSWORD,
            R.id.order_link to NavigationTarget.ORDER,
            R.id.sim_activation_link to NavigationTarget.SIM_ACTIVATION,
            R.id.help_link to NavigationTarget.HELP_AND_SUPPORT,
        ).forEach { (id, target) ->
            ViewCompat.requireViewById<View>(view, id).setOnClickListener {
                findNavController().navigate(LoginFragmentDirections.actionToWebView(target, NavigationSource.LOGIN))
            }
        }
        // A login less than 30 seconds ago still holds: the portal opens without asking again.
        if (SecuredPreferences.getRefreshToken().isNotEmpty() && !viewModel.isSessionExpired()) openPortal()
    }

    private fun login(phoneNumber: String, password: String) {
        // Each tap observes a new result. Every observer is bound to the view's lifecycle, so it
        // stops when the view is destroyed.
        viewModel.login(phoneNumber, password).observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.SuccessState<*> -> {
                    // The cast requires the success value to be an AuthResponse; any other type
                    // throws ClassCastException.
                    val response = state.value as de.jalvenex.android.data.AuthResponse
                    SecuredPreferences.setAccessToken(response.accessToken.toString())
                    // A null refresh token is stored as empty, so the check in onViewCreated will
                    // not skip the login next time.
                    SecuredPreferences.setRefreshToken(response.refreshToken.orEmpty())
                    SecuredPreferences.setPassword(password)
                    viewModel.saveLoginTime()
                    // Biometric sign-in is offered once, to a user who has neither used nor declined it.
                    if (SecuredPreferences.getBioAuthObject().isEligible) {
                        // The default action leads to the biometric offer instead of the portal.
                        findNavController().navigate(LoginFragmentDirections.actionDefault())
                    } else {
                        openPortal()
                    }
                }
                is ViewState.ErrorState -> DialogFactory(requireContext()).createLoginErrorDialog().show()
                else -> Unit
            }
        }
    }

    private fun openPortal() {
        // Used both after a successful login and when a stored session skips the form. It passes
        // LOGIN as both target and source, with no transition animation.
        findNavController().navigate(LoginFragmentDirections.actionToWebViewWithoutAnimation(NavigationTarget.LOGIN, NavigationSource.LOGIN))
    }
}
