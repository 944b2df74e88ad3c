package cloud.ralsavia.core.data

import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.Environment
import cloud.ralsavia.core.data.model.OptOut
import cloud.ralsavia.core.data.model.PendingPushPermission
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.enums.PushPermission
import cloud.ralsavia.core.exceptions.ExceptionHandler
import cloud.ralsavia.core.extension.jsonIgnoreUnknown
import cloud.ralsavia.core.preference.KMMPreference

import kotlinx.serialization.encodeToString

/**
 * This class is responsible to provide all LOCAL STORAGE to RalsaVia.
 * Values are stored as JSON strings in [preferences].
 * */
internal class LocalRepository(private val preferences: KMMPreference) {

    /**
     * This method will return the stored pending permission as [PendingPushPermission] object
     * */
    fun getPendingPermission(): PendingPushPermission {
        // Absent or undecodable JSON both yield the default below; a decode failure is reported
        // but leaves the stored string untouched.
        preferences.getString(PENDING_PERMISSION_KEY)?.run {
            val pendingPushPermission = try {
                jsonIgnoreUnknown.decodeFromString<PendingPushPermission>(this)
            } catch (exception: Exception) {
                ExceptionHandler.handleException(exception)
                exception.printStackTrace()
                null
            }
            if (pendingPushPermission != null) {
                return pendingPushPermission
            }
        }

        // Default means no pending value and the flag false; callers never get null here.
        return PendingPushPermission(null, false)
    }

    /**
     * This method will store the pending permission as [PendingPushPermission] object
     * */
    fun setPendingPermission(value: PendingPushPermission) {
        preferences.put(
            key = PENDING_PERMISSION_KEY,
            value = jsonIgnoreUnknown.encodeToString(value)
        )
    }

    /**
     * This method will return all current pending reports as [Set]
     * */
    fun getPendingReports(): Set<Report> {
        // The inner block yields null on a decode failure, so the second run only returns a
        // successfully decoded set.
        preferences.getString(REPORTS_KEY)?.run {
            try {
                jsonIgnoreUnknown.decodeFromString<Set<Report>>(this)
            } catch (exception: Exception) {
                ExceptionHandler.handleException(exception)
                exception.printStackTrace()
                null
            }
        }?.run {
            return this
        }

        // Empty set when the key is absent or its JSON is unreadable; never null.
        return setOf()
    }

    /**
     * This method will store the current pending reports as [Set]
     * */
    fun setPendingReports(value: Set<Report>) {
        preferences.put(
            key = REPORTS_KEY,
            value = jsonIgnoreUnknown.encodeToString(value)
        )
    }

    /**
     * This method will clear all current pending reports
     * */
    fun clearReports() {
        // Stores an empty JSON array instead of deleting the key, so the key still exists
        // afterwards.
        setPendingReports(setOf())
    }

    /** [getConsumerId] and [setConsumerId] as the property that PushService and the storages read. */
    var consumerId: String?
        @JvmName("consumerId") get() = getConsumerId()
        @JvmName("consumerId") set(value) = setConsumerId(value)

    /** [getPushToken] and [setPushToken] as a property. */
    var pushToken: String?
        @JvmName("pushToken") get() = getPushToken()
        @JvmName("pushToken") set(value) = setPushToken(value)

    /** [getEnvironment] and [setEnvironment] as a property. */
    var environment: Environment?
        @JvmName("environment") get() = getEnvironment()
        @JvmName("environment") set(value) = setEnvironment(value)

    /** [getOptOut] and [setOptOut] as a property. */
    var optOut: OptOut?
        @JvmName("optOut") get() = getOptOut()
        @JvmName("optOut") set(value) = setOptOut(value)

    /**
     * This method will return the current consumer id assigned to current Device as [String]
     * */
    fun getConsumerId(): String? {
        return preferences.getString(key = CONSUMER_ID_KEY)
    }

    /**
     * This method will store the current consumer id assigned to current Device as [String]
     * */
    fun setConsumerId(data: String?) {
        // A null argument is ignored and keeps the previous id; this setter cannot clear it.
        data?.let {
            preferences.put(
                key = CONSUMER_ID_KEY,
                value = it
            )
        }
    }

    /**
     * This method will return the current push token assigned to current Device as [String]
     * */
    fun getPushToken(): String? {
        return preferences.getString(key = CONSUMER_PUSH_TOKEN_KEY)
    }

    /**
     * This method will store the current push token assigned to current Device as [String]
     * */
    fun setPushToken(data: String?) {
        // A null argument keeps the previous token; it is never cleared here.
        data?.let {
            preferences.put(
                key = CONSUMER_PUSH_TOKEN_KEY,
                value = it
            )
        }
    }

    /**
     * This method will remove the current device configuration
     * */
    fun removeConsumerConfig() {
        // This literal is not one of the companion keys, so the stored consumer id and push token
        // are left in place.
        preferences.delete(key = "consumer_config_key")
    }

    /**
     * This method will return the current environment configuration as [Environment]
     * */
    fun getEnvironment(): Environment? {
        preferences.getString(ENVIRONMENT)?.run {
            // Null covers both a missing key and unreadable JSON, so callers cannot tell them
            // apart.
            return try {
                jsonIgnoreUnknown.decodeFromString<Environment>(this)
            } catch (exception: Exception) {
                ExceptionHandler.handleException(exception)
                exception.printStackTrace()
                null
            }
        }

        return null
    }

    /**
     * This method will store the current environment configuration as [Environment]
     * */
    fun setEnvironment(data: Environment?) {
        // Null leaves the stored environment unchanged rather than removing it.
        data?.let {
            preferences.put(
                key = ENVIRONMENT,
                value = jsonIgnoreUnknown.encodeToString(it)
            )
        }
    }

    /**
     * This method will return the current optout configuration as [OptOut]
     * */
    fun getOptOut(): OptOut? {
        preferences.getString(OPT_OUT_KEY)?.run {
            return try {
                jsonIgnoreUnknown.decodeFromString<OptOut>(this)
            } catch (exception: Exception) {
                ExceptionHandler.handleException(exception)
                exception.printStackTrace()
                null
            }
        }

        return null
    }

    /**
     * This method will store the current optout configuration as [OptOut]
     * */
    fun setOptOut(data: OptOut?) {
        // Null leaves the stored opt-out unchanged rather than removing it.
        data?.let {
            preferences.put(
                key = OPT_OUT_KEY,
                value = jsonIgnoreUnknown.encodeToString(it)
            )
        }
    }

    /**
     * IMPORTANT: Use this method always if you need to wipe all [LocalRepository] info, cause its wipe all preferences.
     * */
    fun wipe() {
        // Clears the whole preference store, including the migration version and any keys written
        // through putString.
        preferences.wipe()
    }

    /**
     * This method will return the current migration version as [Int]
     * */
    fun getCurrentMigrationVersion(): Int {
        // Reads 1 when no version has been stored yet.
        return preferences.getInt(
            key = MIGRATION_VERSION,
            defaultValue = 1
        )
    }

    /**
     * This method will store the current migration version as [Int]
     * */
    fun setCurrentMigrationVersion(version: Int) {
        preferences.put(
            key = MIGRATION_VERSION,
            value = version
        )
    }

    /**
     * This method will return the current PushPermission value as [PushPermission]
     * To see more info about it, check [PushPermission] enum
     * */
    fun getPermission(): PushPermission? {
        preferences.getString(PERMISSION_KEY)?.run {
            return try {
                // The enum is kept as a JSON string literal, quotes included, so it must be read
                // back through the same decoder.
                jsonIgnoreUnknown.decodeFromString<PushPermission>(this)
            } catch (exception: Exception) {
                ExceptionHandler.handleException(exception)
                exception.printStackTrace()
                null
            }
        }

        return null
    }

    /**
     * This method will store the current PushPermission value as [PushPermission]
     * To see more info about it, check [PushPermission] enum
     * */
    fun setPermission(data: PushPermission?) {
        // Null leaves the stored permission unchanged.
        data?.let {
            preferences.put(
                key = PERMISSION_KEY,
                value = jsonIgnoreUnknown.encodeToString(it)
            )
        }
    }

    /**
     * This property stores all tags as [Set]
     * */
    var tags: Set<CoreTag>
        get() {
            preferences.getString(TAGS_KEY)?.run {
                try {
                    // On a decode failure execution falls through to the empty set; the next
                    // assignment overwrites the unreadable value.
                    return jsonIgnoreUnknown.decodeFromString<Set<CoreTag>>(this)
                } catch (exception: Exception) {
                    ExceptionHandler.handleException(exception)
                    exception.printStackTrace()
                }
            }

            return setOf()
        }
        set(value) {
            preferences.put(
                key = TAGS_KEY,
                value = jsonIgnoreUnknown.encodeToString(value)
            )
        }


    /**
     * This property stores the tag key names waiting to be deleted
     * */
    var tagsToBeDeleted: Set<String>
        get() {
            preferences.getString(TAG_TO_BE_DELETED_KEY)?.run {
                try {
                    return jsonIgnoreUnknown.decodeFromString<Set<String>>(this)
                } catch (exception: Exception) {
                    ExceptionHandler.handleException(exception)
                    exception.printStackTrace()
                }
            }
            return setOf()
        }
        set(value) {
            preferences.put(
                key = TAG_TO_BE_DELETED_KEY,
                value = jsonIgnoreUnknown.encodeToString(value)
            )
        }

    /**
     * This property stores all tag items waiting to be sent
     * */
    var tagsToBeSent: Set<CoreTag>
        get() {
            preferences.getString(TAG_TO_BE_SEND_KEY)?.run {
                try {
                    return jsonIgnoreUnknown.decodeFromString<Set<CoreTag>>(this)
                } catch (exception: Exception) {
                    ExceptionHandler.handleException(exception)
                    exception.printStackTrace()
                }
            }

            return setOf()
        }
        set(value) {
            preferences.put(
                key = TAG_TO_BE_SEND_KEY,
                value = jsonIgnoreUnknown.encodeToString(value)
            )
        }

    /**
     * This method will clear all current pending tags to be send
     * */
    fun clearSendingTags() {
        // Writes an empty set rather than deleting the key.
        tagsToBeSent = setOf()
    }


    /**
     * This method will clear all current pending tag key names to be deleted
     * */
    fun clearDeletionTags() {
        tagsToBeDeleted = setOf()
    }

    /**
     * Raw access with no JSON step; a key shared with the typed accessors must already hold their
     * JSON form.
     */
    fun getString(key: String) = preferences.getString(key)

    fun putString(key: String, value: String) {
        // Stored as given, with no JSON encoding.
        preferences.put(key, value)
    }

    /**
     * These names are the stored keys; renaming one orphans values already saved under the old
     * name.
     */
    companion object {
        const val CONSUMER_ID_KEY = "consumer_id_key"
        const val CONSUMER_PUSH_TOKEN_KEY = "consumer_push_token_key"
        const val ENVIRONMENT = "environment_key"
        const val OPT_OUT_KEY = "opt_out"
        const val PERMISSION_KEY = "permission_key"
        const val TAGS_KEY = "push_tags_key"
        const val TAG_TO_BE_DELETED_KEY = "deleted_tags"
        const val TAG_TO_BE_SEND_KEY = "waiting_tags"
        const val PENDING_PERMISSION_KEY = "pending_permission_key"
        const val REPORTS_KEY = "reports_key"
        const val MIGRATION_VERSION = "migration_version"
    }
}
