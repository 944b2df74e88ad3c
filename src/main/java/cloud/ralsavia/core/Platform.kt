/*
 * Describes the running Android device to the push backend and holds the sync backoff timers. The
 * timers are plain top-level vars shared by every caller.
 */
package cloud.ralsavia.core

import android.os.Build
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.enums.DeviceType
import java.util.Locale

/** The device the SDK runs on: its consumer type, language, and the tags every consumer carries. */
object Platform {
    val type = DeviceType.GOOGLE

    /**
     * Read on every access, so a locale change shows up in the next defaultTags.
     */
    val local: String
        get() = Locale.getDefault().language

    /**
     * Built anew on each read from the current Build values and locale.
     */
    val defaultTags: List<CoreTag>
        get() = listOf(
            CoreTag("platform", "android"),
            CoreTag("os_version", Build.VERSION.RELEASE),
            CoreTag("device_model", Build.MODEL),
            CoreTag("language", local),
        )
}

val platform = Platform

/** Milliseconds until the next synchronisation; every validated response resets it to 60000. */
var syncTimeout = 60000L

/** What [syncTimeout] becomes after the next failed response; it doubles up to 1920000. */
var nextSyncTimeout = 120000L
