/*
 * Checks for two signs of root each time isUpdateRequired is read, with nothing cached: the
 * build's tag string, and whether any of the listed files exists.
 */
package device

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Whether this device's system should be updated before the app is trusted on it: true when it
 * shows signs of being rooted (an su binary, or a build signed with test keys). The splash shows
 * its root hint then.
 */
class VersionChecker(private val context: Context) {
    /**
     * A null Build.TAGS counts as no test keys. The file checks stop at the first path that
     * exists.
     */
    val isUpdateRequired: Boolean
        get() = Build.TAGS?.contains("test-keys") == true ||
            SU_PATHS.any { File(it).exists() }

    private companion object {
        val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")
    }
}
