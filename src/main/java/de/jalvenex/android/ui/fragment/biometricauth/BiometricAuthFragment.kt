/*
 * Offers biometric sign-in on a blurred panel with an enable button and a skip link, and both
 * paths end in navigateToLogin. Enable runs a BiometricManager prompt over the stored password.
 * Only a SUCCESS result saves the encrypted output as active in SecuredPreferences before
 * continuing. navigateToLogin marks the request as skipped, notifies BioAuthHelper and posts
 * navigation to the login WebViewFragment. Views are reached through binding, so they work only
 * after onCreateView has set _binding.
 */
package de.jalvenex.android.ui.fragment.biometricauth

import eightbitlab.com.blurview.RenderScriptBlur
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.push.BioAuthHelper
import app.push.SecuredPreferences
import biometric.BiometricManager
import binding.BlurFrameBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment
import eightbitlab.com.blurview.BlurView
import androidx.navigation.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import privacy.PrivacyScreen

/**
 * Offers to enable biometric authentication before continuing to the login screen.
 */
class BiometricAuthFragment : Fragment(), PrivacyScreen {

      private var _binding: BlurFrameBinding? = null
      /**
       * Throws a NullPointerException if read before onCreateView assigns _binding, so every view
       * getter below shares that precondition.
       */
      val binding: BlurFrameBinding get() = _binding!!
      /**
       * Each read returns the view of the current binding, so a recreated view gets its own.
       */
      private val blurView: BlurView  get() = binding.blurView
      val enableButton: AppCompatButton  get() = binding.submitButton
      val skipView: AppCompatTextView  get() = binding.subtitleText



      /**
       * getString needs an attached fragment, so this is only safe while the fragment is added.
       */
      private fun buildPromptInfo(): BiometricManager.PromptInfo =
           BiometricManager.PromptInfo.Builder(this)
                .setTitle(getString(R.string.biometric_auth_title))
                .setSubtitle(getString(R.string.biometric_auth_subtitle))
                .setNegativeButtonText(getString(R.string.biometric_auth_negative_button))
                .build()

      /**
       * Goes through navigateToLogin, so after a successful enable the stored object also gets
       * skippedRequest = true.
       */
      private fun continueAfterEnable() = navigateToLogin()

      fun enableBiometricAuth() {
          // With no context (detached fragment) the call does nothing and no prompt appears.
          context?.let {
               BiometricManager.Builder(it)
                    .build()
                    .authenticate(
                         promptInfo = buildPromptInfo(),
                         alias = "customkey",
                         encryptedData = SecuredPreferences.getPassword(),
                         callback = object : BiometricManager.Callback {
                              // Errors are only logged to Crashlytics, and the user stays on this
                              // screen.
                              override fun onError(e: Exception) {
                                   FirebaseCrashlytics.getInstance().log("enabling Bio Auth threw an error")
                                   FirebaseCrashlytics.getInstance().recordException(e)
                              }

                              override fun onResult(result: BiometricManager.Result) {
                                   // Any status other than SUCCESS is ignored, which leaves the
                                   // user here to retry or skip.
                                   when (result.status) {
                                        BiometricManager.Status.SUCCESS -> {
                                             SecuredPreferences.updateBioAuthObject {
                                                  // Keeps the other fields of the stored object and
                                                  // stores the result data as its string form.
                                                  it.copy(isActive = true, encrypted = result.data.toString())
                                             }
                                             continueAfterEnable()
                                        }

                                        else -> Unit
                                   }
                              }
                         }
                    )}
      }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         // The root is not attached to container, because the fragment manager adds the returned
         // view itself.
         _binding = BlurFrameBinding.inflate(inflater, container, false)
         return binding.root.also {
             // Blurs the content behind the root with radius 8 and redraws automatically when that
             // content changes.
             blurView.setupWith(binding.root)
                 .setBlurAlgorithm(RenderScriptBlur(requireContext()))
                 .setBlurRadius(8f)
                 .setBlurAutoUpdate(true)
                 .setHasFixedTransformationMatrix(true)
             // Clips the blur to the background's outline so it takes the background's shape.
             blurView.outlineProvider = ViewOutlineProvider.BACKGROUND
             blurView.clipToOutline = true
         }

    }

      override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
           super.onViewCreated(view, savedInstanceState)
           // Bound here because the views read binding, which exists only after onCreateView.
           bindClickListeners()
      }

      private fun bindClickListeners() {
           enableButton.setOnClickListener {
                enableBiometricAuth()
           }
           skipView.setOnClickListener {
                navigateToLogin()
           }
      }

      fun navigateToLogin() {
           SecuredPreferences.let {
                // Runs on every call, including the one after a successful enable.
                it.updateBioAuthObject { it.copy(skippedRequest = true) }
           }
           with(binding.root) {
                // Found from the bound root view, so this also needs a live binding.
                val navController = findNavController()
                val action = BiometricAuthFragmentDirections.actionBiometricAuthFragmentToWebViewFragment(navigationTarget = WebViewFragment.Companion.NavigationTarget.LOGIN,
                     navigationSource = WebViewFragment.Companion.NavigationSource.BIOAUTH)
                // Called synchronously, before the navigation below runs.
                BioAuthHelper.onNavigateToLogin()
                // Dispatchers.Main posts the navigate, so it runs after this call returns and on
                // the main thread even when reached from the biometric callback. If the fragment's
                // lifecycle is destroyed first, it does not run.
                lifecycleScope.launch(Dispatchers.Main) {
                     navController.navigate(action)
                }
           }
      }

      /**
       * This fragment does not use the privacy screen.
       */
      override fun isPrivacyScreenEnabled() = false
}
