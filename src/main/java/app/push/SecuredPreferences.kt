/*
 * Keeps the app's settings, tokens and credentials in one process-wide object backed by
 * EncryptedSharedPreferences. initialize must run once with a Context before any other member,
 * because every accessor goes through the lateinit preferences field. Setters pass through the
 * private edit extension, which fills one editor and applies it. Getters read with a fallback, so
 * a missing key gives 0, false, an empty string, a default URL, null or a default model. The bio
 * auth model is stored as JSON text, and updateBioAuthObject runs its read, transform and write
 * under lock.
 */
package app.push

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.auth.AuthStatus
import app.auth.BioAuthModel
import kotlinx.serialization.json.Json

/**
 * Being an object, there is one instance per process, so every caller shares the same preferences
 * handle and the same lock.
 */
object SecuredPreferences {

    /**
     * Assigned only by initialize; reading it earlier throws UninitializedPropertyAccessException,
     * so every getter and setter depends on initialize having run.
     */
    private lateinit var preferences: SharedPreferences

    private const val prefsFileName = "simon_prefs"

    // general prefs
    private const val accessTokenKey = "access_token"
    private const val refreshTokenKey = "refresh_token"

    private const val msisdnKey = "msisdn"
    private const val passwordKey = "password"
    private const val msisdnCorrectionKey = "msisdnCorrection"

    private const val baseUrlKey = "baseUrl"
    private const val oauthUrlKey = "oauthUrl"
    private const val overriddenFlavorKey = "overriddenFlavor"

    private const val defaultBaseUrl = "https://www.carrier.example"
    private const val defaultOauthUrl = "https://api.carrier.example/api/"
    private const val defaultFlavor = "production"

    private const val bioAuthObjectKey = "bioAuthObject"
    private const val debugButtonsKey = "debug_buttons"
    private const val pushPermissionStateKey = "pushPermissionState"

    private const val userIdKey = "userId"
    private const val userHashKey = "userHash"

    /**
     * Serves both as the stored string for AuthStatus.Undefined and as the read default, so an
     * absent push permission entry maps to Undefined.
     */
    private const val undefinedValue = "undefined"

    // app info prefs
    private const val appOpenedAmountKey = "app_opened_amount"
    private const val appNextPossibleReviewUtcTimestampKey = "app_next_possible_review_utc_timestamp"
    private const val appNavigationCountKey = "app_navigation_count"
    private const val appLastTimestampKey = "app_last_timestamp"
    private const val appMaintenanceModeKey = "app_maintenance_mode"
    private const val appBlob64EncodedKey = "app_blob64_encoded"
    private const val appReloginActiveKey = "app_relogin_active"
    private const val appSessionCookieKey = "app_session_cookie"
    private const val appLoginTryCounterKey = "app_login_try_counter"
    private const val appInternetStatusKey = "app_internet_status"
    private const val appUrlKey = "app_url"
    private const val appStateKey = "app_state"
    private const val appErrorWebviewKey = "app_error_webview"
    private const val appInternetSocketKey = "app_internet_socket"
    private const val appRequestTriesKey = "app_request_tries"
    private const val appEncryptedKey = "app_encrypted"

    /**
     * Each Pair holds a preference key name in first and the default its getter falls back to in
     * second; the setters use only first.
     */
    val bioAuthEnabledKey = Pair("bio_auth_is_enabled", false)

    val homeNavigationPermissionKey = Pair("permission_home_navigation", false)

    val onlineKey = Pair("is_online", false)

    val rootHintConfirmedKey = Pair("root_hint_confirmed", false)

    // guards the read-modify-write of the bio auth object
    val lock = Any()

    /**
     * ignoreUnknownKeys lets getBioAuthObject decode stored JSON that carries fields BioAuthModel
     * does not declare, instead of throwing and dropping to the default model.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * getOrCreate returns the existing keystore alias when it is already there, so a later call
     * reopens the same file with the same key rather than starting over.
     */
    fun initialize(context: Context) {
        val masterKeyAlias =
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC) // a masterKeyAlias is a "secure string"  that references a 256-bit AES key

        // AES256_SIV is deterministic, so the same key name always encrypts to the same stored
        // entry and lookups by name keep working across reads.
        preferences = EncryptedSharedPreferences.create(
            // passing a file name to share a preferences file
            prefsFileName,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,  // encrypts the name of the preference
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM, // encrypts the value of the preference
        )
    }

    /**
     * Hands out the same configured instance, so other code decodes with the same
     * ignoreUnknownKeys setting as this object.
     */
    fun getJson(): Json = json

    private const val loggedInKey = "logged_in"
    private const val sessionActiveKey = "session_active"

    fun setLoggedIn(value: Boolean) {
        preferences.edit {
            putBoolean(loggedInKey, value)
        }
    }

    fun isLoggedIn() = preferences.getBoolean(loggedInKey, false)

    fun setSessionActive(value: Boolean) {
        preferences.edit {
            putBoolean(sessionActiveKey, value)
        }
    }

    /**
     * Goes through updateBioAuthObject so the reset is taken under lock; the transform ignores the
     * current value and always yields the default model.
     */
    fun resetBioAuthObject() {
        updateBioAuthObject {
            BioAuthModel.createDefault()
        }
    }

    fun clearRefreshToken() {
        preferences.edit {
            remove(refreshTokenKey)
        }
    }

    fun clearTokens() {
        preferences.edit {
            remove(refreshTokenKey).apply()
            remove(accessTokenKey).apply()
        }
    }

    fun setAccessToken(
        value: String,
    ) {
        preferences.edit {
            putString(accessTokenKey, value)
        }
    }

    /**
     * getString returns the given default when the key is absent, so an unset token reads as an
     * empty string.
     */
    fun getAccessToken(): String = preferences.getString(accessTokenKey, "").toString()

    fun setOpenedAmount(
        value: Int,
    ) {
        preferences.edit {
            putInt(appOpenedAmountKey, value)
        }
    }

    fun getOpenedAmount(): Int = preferences.getInt(appOpenedAmountKey, 0)

    fun setBaseUrl(
        value: String,
    ) {
        preferences.edit {
            putString(baseUrlKey, value)
        }
    }

    /**
     * The Elvis covers the nullable platform return; with no stored value the result is
     * defaultBaseUrl.
     */
    fun getBaseUrl(): String = preferences.getString(baseUrlKey, defaultBaseUrl) ?: defaultBaseUrl

    fun setBioAuthObject(
        value: BioAuthModel,
    ) {
        preferences.edit {
            // A direct call does not take lock; updateBioAuthObject is the path that keeps a read
            // and its following write together.
            putString(bioAuthObjectKey, json.encodeToString(BioAuthModel.serializer(), value))
        }
    }

    fun setBlob64Encoded(
        value: String?,
    ) {
        // Passing null to putString removes the entry, so getBlob64Encoded then returns null
        // again.
        preferences.edit {
            putString(appBlob64EncodedKey, value)
        }
    }

    fun setBioAuthEnabled(enable: Boolean) {
        preferences.edit {
            putBoolean(homeNavigationPermissionKey.first, enable)
        }
    }

    fun setHomeNavigationPermission(enable: Boolean) {
        preferences.edit {
            putBoolean(onlineKey.first, enable)
        }
    }

    fun setDebugButtons(show: Boolean) {
        preferences.edit {
            putBoolean(debugButtonsKey, show)
        }
    }

    fun setErrorWebview(
        value: Boolean,
    ) {
        preferences.edit {
            putBoolean(appErrorWebviewKey, value)
        }
    }

    fun setRootHintConfirmed(
        confirmed: Boolean,
    ) {
        preferences.edit {
            putBoolean(rootHintConfirmedKey.first, confirmed)
        }
    }

    fun setInternetSocket(
        value: Boolean,
    ) {
        preferences.edit {
            putBoolean(appInternetSocketKey, value)
        }
    }

    fun setLastTimestamp(
        value: Long,
    ) {
        preferences.edit {
            putLong(appLastTimestampKey, value)
        }
    }

    fun setMaintenanceMode(
        active: Boolean,
    ) {
        preferences.edit {
            putBoolean(appMaintenanceModeKey, active)
        }
    }

    fun setMsisdn(value: String) {
        preferences.edit {
            putString(msisdnKey, value)
        }
    }

    fun setMsisdnCorrection(value: Boolean) {
        preferences.edit {
            putBoolean(msisdnCorrectionKey, value)
        }
    }

    fun setNavigationCount(
        value: Int,
    ) {
        preferences.edit {
            putInt(appNavigationCountKey, value)
        }
    }

    fun setNextReviewTimestamp(
        value: Long,
    ) {
        preferences.edit {
            putLong(appNextPossibleReviewUtcTimestampKey, value)
        }
    }

    fun setOauthUrl(
        value: String,
    ) {
        preferences.edit {
            putString(oauthUrlKey, value)
        }
    }

    fun setOverriddenFlavor(
        value: String,
    ) {
        preferences.edit {
            putString(overriddenFlavorKey, value)
        }
    }

    fun setPassword(value: String) {
        preferences.edit {
            putString(passwordKey, value)
        }
    }

    fun setPushPermissionState(status : AuthStatus) {
        // Maps each AuthStatus to the exact lowercase string that getPushPermission matches, for
        // example Denied is stored as "denied" and reads back as Denied.
        val state = when(status) {
            AuthStatus.Granted -> "granted"
            AuthStatus.Denied -> "denied"
            AuthStatus.Undefined -> undefinedValue
        }
        setPushPermissionValue(state)
    }

    /**
     * Stores any string as given; anything other than "granted" or "denied" later reads back as
     * AuthStatus.Undefined.
     */
    fun setPushPermissionValue(value: String) {
        preferences.edit {
            putString(pushPermissionStateKey, value)
        }
    }

    fun setRefreshToken(
        value: String,
    ) {
        preferences.edit {
            putString(refreshTokenKey, value)
        }
    }

    fun setRequestTries(
        value: Int,
    ) {
        preferences.edit {
            putInt(appRequestTriesKey, value)
        }
    }

    fun setSessionCookie(
        value: String?,
    ) {
        // A null cookie removes the entry, so getSessionCookie returns null afterwards.
        preferences.edit {
            putString(appSessionCookieKey, value)
        }
    }

    fun setState(
        value: Int,
    ) {
        preferences.edit {
            putInt(appStateKey, value)
        }
    }

    fun setUrl(
        value: String?,
    ) {
        // A null URL removes the entry, after which getUrl returns its empty-string default.
        preferences.edit {
            putString(appUrlKey, value)
        }
    }

    fun setUserId(
        id: String,
    ) {
        preferences.edit {
            putString(userIdKey, id)
        }
    }

    fun setUserHash(
        hash: String,
    ) {
        preferences.edit {
            putString(userHashKey, hash)
        }
    }

    /**
     * transform runs while lock is held, so two concurrent updates cannot both read the same old
     * model and lose one change; the lock is reentrant for the same thread.
     */
    fun updateBioAuthObject(transform: (BioAuthModel) -> BioAuthModel) {
        synchronized(lock) {
            setBioAuthObject(transform(getBioAuthObject()))
        }
    }

    /**
     * A missing key and any decoding exception both end in BioAuthModel.createDefault(), so
     * callers never receive null, and an unreadable entry is overwritten by the next update.
     */
    fun getBioAuthObject(): BioAuthModel {
        return try {
            preferences.getString(bioAuthObjectKey, null)?.let { json.decodeFromString<BioAuthModel>(it) }
        } catch (ignore: Exception) {
            null
        } ?: BioAuthModel.createDefault()
    }

    fun getPushPermission(): AuthStatus {
        // Matching is exact and case-sensitive, so a stored "Granted" would map to Undefined.
        return when(getPushPermissionValue()) {
            "granted" -> AuthStatus.Granted
            "denied" -> AuthStatus.Denied
            else -> AuthStatus.Undefined
        }
    }

    fun getPushPermissionValue(): String {
        // The Elvis turns a null return into undefinedValue, so callers always get a non-null
        // string.
        return preferences.getString(pushPermissionStateKey, undefinedValue) ?: undefinedValue
    }

    fun getRefreshToken(): String = preferences.getString(refreshTokenKey, "").toString()

    fun getMsisdn(): String = preferences.getString(msisdnKey, "").toString()

    fun getPassword(): String = preferences.getString(passwordKey, "").toString()

    fun isMsisdnCorrection(): Boolean = preferences.getBoolean(msisdnCorrectionKey, false)

    fun getOauthUrl() : String = preferences.getString(oauthUrlKey, defaultOauthUrl) ?: defaultOauthUrl

    fun getOverriddenFlavor() : String = preferences.getString(overriddenFlavorKey, defaultFlavor) ?: defaultFlavor

    fun isDebugButtons() = preferences.getBoolean(debugButtonsKey, false)

    fun isErrorWebview() =
        preferences.getBoolean(appErrorWebviewKey, false)

    fun isInternetSocket() =
        preferences.getBoolean(appInternetSocketKey, false)

    fun isMaintenanceMode() =
        preferences.getBoolean(appMaintenanceModeKey, false)

    fun getRequestTries() =
        preferences.getInt(appRequestTriesKey, 0)

    fun getSessionCookie() =
        preferences.getString(appSessionCookieKey, null)

    /**
     * Returns 2 when no state has been written.
     */
    fun getState() =
        preferences.getInt(appStateKey, 2)

    /**
     * The return type stays nullable; an absent entry gives an empty string.
     */
    fun getUrl() = preferences.getString(appUrlKey, "")

    fun getBlob64Encoded(): String? =
        preferences.getString(appBlob64EncodedKey, null)

    fun isBioAuthEnabled() =
        preferences.getBoolean(homeNavigationPermissionKey.first, homeNavigationPermissionKey.second)

    fun isHomeNavigationPermission() = preferences.getBoolean(
        onlineKey.first,
        onlineKey.second,
    )

    /**
     * The Elvis guarantees a non-null result; an unset id reads as an empty string, as does an
     * unset hash below.
     */
    fun getUserId(): String = preferences.getString(userIdKey, "") ?: ""

    fun getUserHash(): String = preferences.getString(userHashKey, "") ?: ""

    /**
     * With nothing stored this is 0, so any positive current timestamp compares as later.
     */
    fun getLastTimestamp() =
        preferences.getLong(appLastTimestampKey, 0)

    fun getNavigationCount() =
        preferences.getInt(appNavigationCountKey, 0)

    /**
     * Defaults to 0 when no next review time has been stored, so any positive current timestamp is
     * later than it.
     */
    fun getNextPossibleReviewUtcTimestamp() =
        preferences.getLong(
            appNextPossibleReviewUtcTimestampKey, 0
        )

    /**
     * Falls back to the Pair's second value, false, until setRootHintConfirmed has stored true.
     */
    fun isRootHintConfirmed() =
        preferences.getBoolean(rootHintConfirmedKey.first, rootHintConfirmedKey.second)

    // opens an editor, lets the block fill it and applies the changes
    private inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
        // This edit() resolves to the SharedPreferences member, since members take precedence over
        // extensions, so the extension does not call itself.
        val editor = edit()
        editor.action()
        // apply writes to disk in the background and reports no failure, so callers cannot learn
        // whether the write reached storage.
        editor.apply()
    }
}
