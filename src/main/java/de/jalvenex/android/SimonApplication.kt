/*
 * Sets up app-wide state each time the process starts. onCreate first initializes
 * SecuredPreferences, then uses it to schedule a first review time, starts Koin with the app's
 * modules, and finally configures RalsaVia notifications with a background coroutine scope. The
 * preferences step must stay ahead of initFirstLaunchTime, which reads from them.
 */
package de.jalvenex.android

import android.app.Application
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.config.Config
import cloud.ralsavia.android.config.LogLevel
import app.di.AppModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import app.push.SecuredPreferences
import kotlin.time.Duration.Companion.days

open class SimonApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        onStartup()

        SecuredPreferences.initialize(this)
        initFirstLaunchTime()

        startKoin {
            configureKoin(koinApp = this)
        }

        // SupervisorJob keeps one failing child coroutine from cancelling the rest of this scope,
        // which runs on the Default dispatcher.
        RalsaVia.configure(this, CoroutineScope(SupervisorJob() + Dispatchers.Default)) {
            configureNotifications(config = this)
        }
    }

    fun initFirstLaunchTime() {
        with(SecuredPreferences) {
            // An opened count of zero sets the next review seven days out, which is now plus
            // 604,800,000 ms.
            if (getOpenedAmount() == 0) {
                // Wait 7 days
                setNextReviewTimestamp(System.currentTimeMillis() + 7.days.inWholeMilliseconds)
            }
        }
    }

    fun onStartup() {
    }

    private fun configureKoin(
        koinApp: KoinApplication,
    ) {
        koinApp.androidContext(this)
        koinApp.androidLogger()
        koinApp.workManagerFactory()
        koinApp.modules(
            AppModule.apolloModule,
            AppModule.repositoryModule,
            AppModule.maintenanceModule,
            AppModule.viewModelModule,
            AppModule.workerModule,
            AppModule.storeModule,
            AppModule.coroutineModule,
        )
    }

    companion object {
        private fun configureNotifications(config: Config) {
            config.apply {
                // Library logging is turned off, and notifications use the launcher foreground
                // icon.
                logLevel = LogLevel.NONE
                icon = R.drawable.ic_launcher_foreground
                channelName = "Notifications"
            }
        }
    }
}
