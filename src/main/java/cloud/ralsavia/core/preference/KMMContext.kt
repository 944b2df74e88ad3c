package cloud.ralsavia.core.preference

import android.content.ContextWrapper
import android.content.SharedPreferences

/**
 * Storage name
 */
internal const val SP_NAME: String = "ralsavia"

/**
 * Get current shared preference
 */
private fun ContextWrapper.getSp(): SharedPreferences =
    getSharedPreferences(SP_NAME, ContextWrapper.MODE_PRIVATE)

/**
 * Get current shared editor
 */
private fun ContextWrapper.getSpEditor(): SharedPreferences.Editor =
    getSp().edit()

/**
 * Delete value by its key
 */
internal fun ContextWrapper.delete(key: String) {
    // apply() changes the in-memory value at once and writes to disk in the background, without
    // reporting failure.
    getSpEditor().remove(key).apply()
}

/**
 * Get application ID
 */
internal fun ContextWrapper.getAppId(): String {
    return packageName
}

/**
 * Get boolean by its key or return default value if not present
 */
internal fun ContextWrapper.getBool(key: String, defaultValue: Boolean): Boolean {
    return getSp().getBoolean(key, defaultValue)
}

/**
 * Get integer by its key or return default value if not present
 */
internal fun ContextWrapper.getInt(key: String, defaultValue: Int): Int {
    return getSp().getInt(key, defaultValue)
}

/**
 * Get long by its key or return null if not present
 */
internal fun ContextWrapper.getLong(key: String): Long? {
    // Long.MAX_VALUE marks a missing key, so a stored Long.MAX_VALUE also reads back as null.
    val defaultValue = Long.MAX_VALUE
    val value = getSp().getLong(key, defaultValue)
    return if (value >= Long.MAX_VALUE) {
        null
    } else {
        value
    }
}

/**
 * Get string by its key
 */
internal fun ContextWrapper.getString(key: String): String? {
    // Returns null when the key is absent; an empty string is returned as stored.
    return getSp().getString(key, null)
}

/**
 * Put boolean into shared preference by its key
 */
internal fun ContextWrapper.putBool(key: String, value: Boolean) {
    getSpEditor().putBoolean(key, value).apply()
}

/**
 * Put integer into shared preference by its key
 */
internal fun ContextWrapper.putInt(key: String, value: Int) {
    getSpEditor().putInt(key, value).apply()
}

/**
 * Put long into shared preference by its key
 */
internal fun ContextWrapper.putLong(key: String, value: Long) {
    getSpEditor().putLong(key, value).apply()
}

/**
 * Put string into shared preference by its key
 */
internal fun ContextWrapper.putString(key: String, value: String) {
    getSpEditor().putString(key, value).apply()
}

/**
 * Remove all values in shared preference
 */
internal fun ContextWrapper.wipe() {
    // Clears only the "ralsavia" preference file, not other preference files of the app.
    getSpEditor().clear().apply()
}
