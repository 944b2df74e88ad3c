/*
 * Bundles what configure derives, so the push service and every storage read the same preferences,
 * licence key and endpoint. The constructor is internal, so only this module can build one.
 */
package cloud.ralsavia.core

import cloud.ralsavia.core.preference.KMMPreference

/** What the push SDK's services share: its storage, log level, licence key and API endpoint. */
class SDKConnector internal constructor(
    internal val localStorage: KMMPreference,
    val logLevel: LogLevel,
    val licenseKey: String,
    val isDebugEnabled: Boolean,
    private val sdkVersion: String,
    private val apiEndpoint: String,
) {
    fun getSDKVersion() = sdkVersion

    fun getAPIEndpoint() = apiEndpoint
}
