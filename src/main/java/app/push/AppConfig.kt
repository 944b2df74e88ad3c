package app.push

import config.BaseUrlProvider

/** The portal's pages, each under the base URL that [BaseUrlProvider] holds when it is asked. */
object AppConfig {
    private fun page(path: String) = BaseUrlProvider.getBaseUrl().removeSuffix("/") + path

    fun getLoginUrl() = page("/applogin")
    fun getRegisterUrl() = page("/registrieren")
    fun getOrderUrl() = page("/bestellen")
    fun getForgotPasswordUrl() = page("/passwort-vergessen")
    fun getSimActivationUrl() = page("/sim-aktivieren")
    fun getSupportUrl() = page("/hilfe")
    fun getContractUrl() = page("/vertrag")
    fun getDashboardUrl() = page("/uebersicht")
    fun getProfileUrl() = page("/profil")
    fun getSimUrl() = page("/sim")
    fun getFriendsUrl() = page("/freunde-werben")
    fun getOptionUrl() = page("/optionen")
}
