package de.jalvenex.android

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Robolectric starts this application in tests and runs: it does the device's part before the
 * app starts, as a phone would: the keystore (stand-in) and the manifest's content providers.
 */
class TestSimonApplication : SimonApplication() {
    override fun onCreate() {
        AndroidKeyStoreProvider.install()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        packageManager.getPackageInfo(packageName, flags).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        super.onCreate()
    }
}
