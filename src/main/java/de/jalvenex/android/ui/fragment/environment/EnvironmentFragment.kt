/*
 * Lets the user pick the backend environment the app talks to, then leaves this screen. On view
 * creation it writes production values into BaseUrlProvider and navigates away with actionDefault.
 * Each preset button writes a fixed base URL, API URL and environment name. Button one instead
 * applies the base URL typed into the text field and derives the other two values from it. A
 * toggle mirrors the debug-buttons flag kept in SecuredPreferences.
 */
package de.jalvenex.android.ui.fragment.environment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.push.SecuredPreferences
import binding.SettingsBinding
import config.BaseUrlProvider

class EnvironmentFragment : Fragment() {

    /**
     * Null until onCreateView assigns it; read only through getBinding.
     */
    private var binding: SettingsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SettingsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Sets full opacity on the six preset buttons and makes them usable again; the text watcher
     * calls it when the field is blank.
     */
    private fun enableButtons() {
        getBinding().buttonSeven.isEnabled = true
        getBinding().buttonFour.isClickable = true
        getBinding().buttonThree.isEnabled = true
        getBinding().buttonTwo.isEnabled = true
        getBinding().buttonFive.isEnabled = true
        getBinding().buttonSix.isEnabled = true

        getBinding().buttonSeven.alpha = 1F
        getBinding().buttonFour.alpha = 1F
        getBinding().buttonThree.alpha = 1F
        getBinding().buttonTwo.alpha = 1F
        getBinding().buttonFive.alpha = 1F
        getBinding().buttonSix.alpha = 1F
    }

    /**
     * Writes the production base URL, environment name and API URL, then navigates with
     * actionDefault before setting the three labels to fixed texts. onViewCreated runs it first,
     * so production is set before the user chooses anything.
     */
    private fun applyProductionDefaults() {
        BaseUrlProvider.setBaseUrl("https://www.mobility-app.example")
        BaseUrlProvider.setEnvironmentName("production")
        BaseUrlProvider.setApiUrl("https://api.mobility-app.example/api/")
        Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        getBinding().labelThree.text = "production"
        getBinding().labelFive.text = "1015010"
        getBinding().labelSix.text = "Release"
    }

    /**
     * Called by the text watcher on every text change, so the field's text is passed to
     * BaseUrlProvider as it is typed.
     */
    private fun applyBaseUrl(url: String) {
        BaseUrlProvider.setBaseUrl(url)
    }

    /**
     * Throws NullPointerException if called while binding is null, that is, before onCreateView
     * has run.
     */
    private fun getBinding(): SettingsBinding {
        return binding!!
    }

    private fun selectEnvironmentForUrl(url: String) {
        when {
            url.contains("flash.br.extranet.partner.example") -> {
                BaseUrlProvider.setApiUrl("https://br.extranet.partner.example/api/")
                BaseUrlProvider.setEnvironmentName("extranet")
            }
            url.contains("flash-hotfix.br.extranet.partner.example") -> {
                BaseUrlProvider.setApiUrl("https://br.extranet.partner.example/api/")
                BaseUrlProvider.setEnvironmentName("hotfixextranet")
            }
            url.contains("develop.mobility.example") -> {
                BaseUrlProvider.setApiUrl("https://api.develop.mobility.example/api/")
                BaseUrlProvider.setEnvironmentName("integration")
            }
            url.contains("preprod.mobility.example") -> {
                BaseUrlProvider.setApiUrl("https://api.preprod.mobility.example/api/")
                BaseUrlProvider.setEnvironmentName("stage")
            }
            url.contains("hotfix.mobility.example") -> {
                BaseUrlProvider.setApiUrl("https://api.hotfix.mobility.example/api/")
                BaseUrlProvider.setEnvironmentName("hotfixstage")
            }
            url.contains("www.mobility-app.example") -> {
                BaseUrlProvider.setApiUrl("https://api.mobility-app.example/api/")
                BaseUrlProvider.setEnvironmentName("production")
            }
        }
    }

    /**
     * Keeps the base URL in BaseUrlProvider in step with the field and decides whether button one
     * is usable.
     */
    private fun addBaseUrlWatcher() {
        getBinding().editTextBaseUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                applyBaseUrl(s.toString())

                // Blank text disables button one at half opacity and re-enables the preset
                // buttons.
                if (s.isNullOrBlank()) {
                    enableButtons()
                    getBinding().buttonOne.isEnabled = false
                    getBinding().buttonOne.alpha = 0.5F
                }

                // Reads the value back from BaseUrlProvider rather than from s, so any text that
                // produced a non-empty base URL enables button one.
                if (BaseUrlProvider.getBaseUrl().isNotEmpty()) {
                    getBinding().buttonOne.isEnabled = true
                    getBinding().buttonOne.alpha = 1F
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the listeners below are attached, so the production values are in place
        // first.
        applyProductionDefaults()
        // Default UI
        getBinding().buttonOne.isEnabled = false
        getBinding().buttonOne.alpha = 0.5F

        addBaseUrlWatcher()

        getBinding().buttonOne.setOnClickListener {
            val inputUrl = BaseUrlProvider.getBaseUrl()
            val cleanedUrl = if (BaseUrlProvider.getBaseUrl().endsWith("/")) {
                BaseUrlProvider.getBaseUrl().removeSuffix("/")
            } else inputUrl

            BaseUrlProvider.setBaseUrl(cleanedUrl)

            selectEnvironmentForUrl(cleanedUrl)

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        // Each preset button below writes the same URL, API URL and name that
        // selectEnvironmentForUrl derives for its host, then navigates with actionDefault.
        getBinding().buttonTwo.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://flash.br.extranet.partner.example")
            BaseUrlProvider.setApiUrl("https://br.extranet.partner.example/api/")
            BaseUrlProvider.setEnvironmentName("extranet")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        getBinding().buttonThree.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://flash-hotfix.br.extranet.partner.example")
            BaseUrlProvider.setApiUrl("https://br.extranet.partner.example/api/")
            BaseUrlProvider.setEnvironmentName("hotfixextranet")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        getBinding().buttonFive.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://develop.mobility.example")
            BaseUrlProvider.setApiUrl("https://api.develop.mobility.example/api/")
            BaseUrlProvider.setEnvironmentName("integration")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        getBinding().buttonSeven.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://preprod.mobility.example")
            BaseUrlProvider.setApiUrl("https://api.preprod.mobility.example/api/")
            BaseUrlProvider.setEnvironmentName("stage")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        getBinding().buttonFour.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://hotfix.mobility.example")
            BaseUrlProvider.setApiUrl("https://api.hotfix.mobility.example/api/")
            BaseUrlProvider.setEnvironmentName("hotfixstage")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        getBinding().buttonSix.setOnClickListener {
            BaseUrlProvider.setBaseUrl("https://www.mobility-app.example")
            BaseUrlProvider.setApiUrl("https://api.mobility-app.example/api/")
            BaseUrlProvider.setEnvironmentName("production")

            Navigation.findNavController(getBinding().root).navigate(EnvironmentFragmentDirections.actionDefault())
        }

        // Persists every change of the switch to SecuredPreferences.
        getBinding().toggle.setOnCheckedChangeListener { _, isChecked ->
            SecuredPreferences.setDebugButtons(isChecked)
        }

        // The listener is already attached, so this assignment fires it when it changes the
        // checked state and writes the value just read back to SecuredPreferences.
        getBinding().toggle.isChecked = SecuredPreferences.isDebugButtons()
    }
}
