/*
 * Prepares each Robolectric app start before SimonApplication's own onCreate runs. It clears any
 * Koin and WorkManager delegate left from an earlier start and installs AndroidKeyStoreProvider.
 * It prints uncaught exceptions, creates every content provider the manifest declares and writes
 * the push endpoint into shared preferences. super.onCreate comes last, so the app's startup finds
 * all of this in place.
 */
package de.jalvenex.android

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.work.impl.WorkManagerImpl
import cloud.ralsavia.android.RalsaVia
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import stubs.backend.PushBackend
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Robolectric starts this application in tests and runs: it does the device's part before the
 * app starts, as a phone would: the keystore (stand-in) and the manifest's content providers; and
 * the run's setting that points the push SDK at the push stand-in on loopback.
 */
class TestSimonApplication : SimonApplication() {
    override fun onCreate() {
        // Each start is a new process on a device: nothing of an earlier start's Koin is left.
        stopKoin()
        // Drops a WorkManager delegate an earlier start may have set, so this start does not reuse
        // it.
        WorkManagerImpl.setDelegate(null)
        AndroidKeyStoreProvider.install()
        // A device's runtime logs a crash as FATAL EXCEPTION; here the test that caused it reports it.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("FATAL EXCEPTION in ${thread.name}")
            e.printStackTrace()
        }
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        // GET_PROVIDERS fills providers; orEmpty covers a package with none, where providers is
        // null.
        packageManager.getPackageInfo(packageName, flags).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // commit writes before it returns, so the endpoint is stored before super.onCreate starts
        // the push SDK.
        getSharedPreferences("ralsavia", MODE_PRIVATE).edit().putString(RalsaVia.ENDPOINT_KEY, pushBackend.url).commit()
        super.onCreate()
    }

    companion object {
        /** One push stand-in for the run; each app start finds it at the same address. */
        val pushBackend by lazy { PushBackend().also { it.start() } }
    }
}
