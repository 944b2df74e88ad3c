/*
 * Checks the home-screen widgets end to end. AppRun logs in or only launches, then places a widget
 * as a launcher would, and the test polls the widget's Glance state until the worker has filled it
 * from the backend. Available carries the user's figures, and Unavailable covers a missing or
 * rejected token. Removing the last widget must cancel the unique work. The last test checks that
 * the portal corrects the stored MSISDN and tags it at the push backend.
 */
package de.jalvenex.android.widget

import de.jalvenex.android.messaging
import de.jalvenex.android.idleUntil
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.push.SecuredPreferences
import de.jalvenex.android.AppRun
import de.jalvenex.android.R
import de.jalvenex.android.TestSimonApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Home-screen widgets placed as a launcher places them, fed by the worker over GraphQL. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val run = AppRun()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = run.close()

    /**
     * Reads the Glance state of the first placed AppWidget; runBlocking is needed because
     * getAppWidgetState suspends, and first() throws while no widget is placed.
     */
    private fun state(): AppWidgetState = runBlocking {
        getAppWidgetState(app, AppWidgetStateDefinition, GlanceAppWidgetManager(app).getGlanceIds(AppWidget::class.java).first())
    }

    /**
     * Infos of the unique work "glanceWidgetWorker"; get() blocks until the future has them.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("glanceWidgetWorker").get()

    /**
     * Logs in with an account's number and password, then waits only until the app has left the
     * login screen.
     */
    private fun loggedIn(msisdn: String = "4917012345678", password: String = "sommer2026") {
        run.login(msisdn, password)
        idleUntil { run.destination != R.id.login }
    }

    @Test
    fun aPlacedWidgetShowsTheUsersFiguresAndRemovingTheLastCancelsTheWork() {
        loggedIn()
        val small = run.addWidget(Widget3x2::class.java)
        idleUntil { state() is AppWidgetState.Available }
        val data = (state() as AppWidgetState.Available).data
        // The figures as the widget formats them: the left amount with a decimal comma, its unit,
        // and the maximum as a number.
        assertEquals(listOf("6,75", "GB", 10.0), listOf(data.available, data.leftUnit, data.maxVolume))

        run.removeWidget(small)
        // single() also proves that only one work entry exists for the name.
        idleUntil { work().single().state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun aPlanWithoutLowDataStillShowsTheFigures() {
        // This account has no lowData figure, and the widget must still show its left amount.
        loggedIn("4916011112222", "herbst2026")
        run.addWidget(Widget4x2::class.java)
        idleUntil { state() is AppWidgetState.Available }
        assertEquals("1,50", (state() as AppWidgetState.Available).data.available)
    }

    @Test
    fun withoutATokenTheWidgetIsUnavailable() {
        // launch without logging in leaves no access token for the worker to send.
        run.launch()
        run.addWidget(Widget4x2::class.java)
        idleUntil { state() is AppWidgetState.Unavailable }
    }

    @Test
    fun aRejectedTokenShowsUnavailableAtOnce() {
        loggedIn()
        val id = run.addWidget(Widget3x2::class.java)
        idleUntil { state() is AppWidgetState.Available }
        // Replaces the stored token with one the backend never issued, so the next update must
        // turn the widget Unavailable without waiting for a scheduled run.
        SecuredPreferences.setAccessToken("revoked")
        // The user resizes the widget: the launcher tells its receiver, which updates again.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(ComponentName(app, Widget3x2::class.java))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, Bundle()))
        idleUntil { state() is AppWidgetState.Unavailable }
    }

    @Test
    fun thePortalCorrectsTheMsisdnAndTagsIt() {
        messaging().onNewToken("token-msisdn")
        // As an install from before the correction: the stored MSISDN is not marked corrected.
        run.toPortal { SecuredPreferences.setMsisdnCorrection(false) }
        val consumer = { TestSimonApplication.pushBackend.consumers.values.single { it.token == "token-msisdn" } }
        // Waits for all three together: the local flag, the correction tag and an msisdn tag.
        idleUntil { SecuredPreferences.isMsisdnCorrection() && consumer().tags["msisdn_correction"] == "true" && consumer().tags["msisdn"] != null }
        // The stored number loses its leading 49, so 4917012345678 becomes 17012345678.
        assertEquals("17012345678", SecuredPreferences.getMsisdn())
        // The tag holds a 32-character value, not the number itself.
        assertEquals(32, consumer().tags["msisdn"]?.length)
    }
}
