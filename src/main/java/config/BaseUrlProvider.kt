/*
 * Gives the app one place to read and change the environment's URLs and name. Every call goes
 * straight to SecuredPreferences with nothing cached, so a set is seen by the very next get.
 */
package config

import app.push.SecuredPreferences

/**
 * The environment the app talks to: the portal's base URL, the API URL and the environment's name,
 * kept in [SecuredPreferences] (base URL, OAuth URL and overridden flavor).
 */
object BaseUrlProvider {
    fun getBaseUrl(): String = SecuredPreferences.getBaseUrl()

    fun setBaseUrl(url: String) = SecuredPreferences.setBaseUrl(url)

    /**
     * The API URL and the stored OAuth URL are the same value.
     */
    fun getApiUrl(): String = SecuredPreferences.getOauthUrl()

    fun setApiUrl(url: String) = SecuredPreferences.setOauthUrl(url)

    fun getEnvironmentName(): String = SecuredPreferences.getOverriddenFlavor()

    fun setEnvironmentName(name: String) = SecuredPreferences.setOverriddenFlavor(name)

    /** The API URL, which the REST services are built on. */
    fun get(): String = getApiUrl()
}
