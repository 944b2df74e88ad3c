package cloud.ralsavia.core.preference

import android.content.ContextWrapper

/**
 * Storage helper
 */
internal open class KMMPreference(val context: ContextWrapper) {

    /**
     * Delete value by its key
     */
    fun delete(key: String) =
        context.delete(key)

    /**
     * Get boolean by its key
     */
    fun getBool(key: String, defaultValue: Boolean): Boolean =
        context.getBool(key, defaultValue)

    /**
     * Get integer by its key
     */
    fun getInt(key: String, defaultValue: Int): Int =
        context.getInt(key, defaultValue)

    /**
     * Get long by its key
     */
    fun getLong(key: String): Long? =
        context.getLong(key)

    /**
     * Get string by its key, or null if it is blank
     */
    fun getString(key: String): String? =
        context.getString(key)?.let { str ->
            if (str.isBlank()) null else str
        }

    /**
     * Delete all values in storage
     */
    fun wipe() =
        context.wipe()

    /**
     * Put integer into storage
     */
    fun put(key: String, value: Int) =
        context.putInt(key, value)

    /**
     * Put string into storage
     */
    fun put(key: String, value: String) =
        context.putString(key, value)

    /**
     * Put boolean into storage
     */
    fun put(key: String, value: Boolean) =
        context.putBool(key, value)

    /**
     * Put long into storage
     */
    fun put(key: String, value: Long) =
        context.putLong(key, value)

}
