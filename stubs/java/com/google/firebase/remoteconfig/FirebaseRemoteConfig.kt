// Stand-in for Firebase Remote Config, which no registry serves here. The "server side" is
// FirebaseRemoteConfig.remoteValues, which a run sets; fetchAndActivate makes them the active values.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig private constructor() {
    private val active = ConcurrentHashMap<String, String>()
    var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    /**
     * Only stores the settings; the fetch interval is never checked, so each fetchAndActivate
     * applies remoteValues at once, where the real client honours the interval and fetches over
     * the network.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Activates the remote values; true when that changed the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != remoteValues
        active.clear()
        active.putAll(remoteValues)
        return Tasks.forResult(changed)
    }

    /** The active value as a number; 0 when absent or not a number, as the real client answers. */
    fun getLong(key: String): Long = active[key]?.toLongOrNull() ?: 0L

    companion object {
        /** What the remote config server would answer; a run or test sets it. */
        val remoteValues = ConcurrentHashMap<String, String>()

        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
