/*
 * Tests the web portal after login through AppRun and Robolectric's WebView shadow. lastLoadedUrl
 * shows what the app asked the engine to load. The page's JavaScript interfaces "App" and
 * "RalsaVia" are taken from the shadow and called as the page's script would call them. The tests
 * cover tab and menu navigation, retries, links, logout reasons with their dialogs, deeplinks,
 * downloads, sharing and what reaches the push backend. TestSimonApplication.pushBackend lives for
 * the whole run, so each push test registers its own token and finds its consumer by that token.
 */
package de.jalvenex.android.portal

import de.jalvenex.android.messaging
import de.jalvenex.android.idle
import de.jalvenex.android.idleUntil
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.view.View
import app.push.RalsaViaJsBridge
import cloud.ralsavia.android.activity.TrampolineActivity
import de.jalvenex.android.TestSimonApplication
import de.jalvenex.android.ui.MainActivity
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import util.AppJsInterface
import app.push.SecuredPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.jalvenex.android.AppRun
import de.jalvenex.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web portal after login, with the device's web engine reporting pages loaded or failed. */
@RunWith(RobolectricTestRunner::class)
class PortalTest {
    private val run = AppRun()

    @After
    fun stop() = run.close()

    /**
     * Read afresh on each access, so it is always the latest load; it stays null until the app has
     * loaded anything.
     */
    private val loaded get() = shadowOf(run.webView).lastLoadedUrl
    /**
     * Builds an absolute URL under run.backend.url; removeSuffix keeps a single slash, so a url
     * ending in "/" plus "/vertrag" gives one slash before vertrag.
     */
    private fun page(path: String) = run.backend.url.removeSuffix("/") + path

    @Test
    fun tabsAndTheMoreMenuLoadTheirPagesAndMoreLogsOut() {
        run.toPortal()
        // Waits for the portal's first load before touching the tabs; after each later step,
        // pageLoads reports that page finished before the next one is chosen.
        idleUntil { loaded == page("/applogin?c_id=app_bioauthpage") }
        run.pageLoads()
        val tabs = run.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        // Setting selectedItemId acts as a tap on that tab, and each tab must load exactly its own
        // path.
        mapOf(R.id.action_contract to "/vertrag", R.id.action_dashboard to "/uebersicht", R.id.action_profile to "/profil", R.id.action_sim to "/sim")
            .forEach { (tab, path) ->
                tabs.selectedItemId = tab
                idle(1)
                assertEquals(page(path), loaded)
                run.pageLoads()
            }
        // These entries sit in the menu that the More tab opens, so More is selected again for
        // each one, and each entry must be shown before it is clicked.
        mapOf(R.id.left_column to "/freunde-werben", R.id.right_column to "/optionen", R.id.center_column to "/hilfe").forEach { (entry, path) ->
            tabs.selectedItemId = R.id.action_more
            idleUntil { run.activity.findViewById<View>(entry)?.isShown == true }
            run.activity.findViewById<View>(entry)!!.performClick()
            idle(1)
            assertEquals(page(path), loaded)
            run.pageLoads()
        }
        // third_label in that menu logs out: the run must end on the login screen with the access
        // token emptied.
        tabs.selectedItemId = R.id.action_more
        idleUntil { run.activity.findViewById<View>(R.id.third_label)?.isShown == true }
        run.activity.findViewById<View>(R.id.third_label)!!.performClick()
        idleUntil { run.destination == R.id.login }
        assertEquals("", SecuredPreferences.getAccessToken())
    }

    @Test
    fun aPageErrorSchedulesTheRetryThatLoadsItAgain() {
        run.toPortal()
        idleUntil { loaded != null }
        run.pageFails(page("/vertrag"))
        // The larger bound given to idleUntil leaves room for the retry's delay before the failed
        // page loads again.
        idleUntil(30) { loaded == page("/vertrag") }
    }

    @Test
    fun anInAppLinkIsLoadedByTheAppInPlaceOfTheEnginesNavigation() {
        run.toPortal()
        idleUntil { loaded != null }
        // followsLink answering true means the app took over the navigation; the shadow then shows
        // the app's own load of that URL.
        assertTrue(run.followsLink(page("/profil")))
        assertEquals(page("/profil"), loaded)
    }

    /**
     * Shared start of the logout tests: it reaches a loaded portal and calls App.logout with the
     * given reason, as the page's script would.
     */
    private fun pageLogsOut(reason: String) {
        run.toPortal()
        idleUntil { loaded != null }
        (shadowOf(run.webView).getJavascriptInterface("App") as AppJsInterface).logout(reason)
        idle(1)
    }

    /**
     * Title of the newest AlertDialog while it is showing; null once it has been dismissed.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as AlertDialog).takeIf { it.isShowing }?.let { shadowOf(it).title }

    @Test
    fun aPlainLogoutEndsTheSessionOnTheLoginScreen() {
        pageLogsOut("user")
        idleUntil { run.destination == R.id.login }
        assertEquals("", SecuredPreferences.getAccessToken())
        assertFalse(SecuredPreferences.isLoggedIn())
    }

    @Test
    fun forceUpdateShowsTheUpdateDialogOnTheLoginScreen() {
        pageLogsOut("forceUpdate")
        idleUntil { run.destination == R.id.login }
        // forceUpdate still ends the session on the login screen, with the update dialog shown
        // over it.
        assertEquals("Update erforderlich", dialog())
    }

    @Test
    fun resetPasswordForgetsTheCredentialsAndGoesOnAfterTheDialog() {
        pageLogsOut("resetPassword")
        // Unlike the other reasons, resetPassword waits on its dialog: the password is already
        // cleared, but the destination stays on the web view.
        assertEquals("Passwort geändert", dialog())
        assertEquals(R.id.WebViewFragment, run.destination)
        assertEquals("", SecuredPreferences.getPassword())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { run.destination == R.id.login }
    }

    @Test
    fun maintenanceActivatedSetsMaintenanceAndShowsItsDialog() {
        pageLogsOut("maintenance activated")
        idleUntil { run.destination == R.id.login }
        // Besides ending on login, this reason also switches maintenance mode on.
        assertTrue(SecuredPreferences.isMaintenanceMode())
        assertEquals("Wartungsarbeiten", dialog())
    }

    @Test
    fun aDeeplinkFromTheActivityLoadsInThePortal() {
        run.toPortal()
        idleUntil { loaded != null }
        // The deeplink arrives as the TrampolineActivity.DEEPLINK extra on a new intent to the
        // running activity, and its query string must survive into the loaded URL.
        run.newIntent(Intent(run.activity, MainActivity::class.java).putExtra(TrampolineActivity.DEEPLINK, page("/optionen?aktion=10gb")))
        idleUntil { loaded == page("/optionen?aktion=10gb") }
    }

    @Test
    fun aBlobFromThePageIsWrittenToTheChosenDocument() {
        run.toPortal()
        idleUntil { loaded != null }
        // The page sends the blob Base64-encoded; NO_WRAP keeps the text on one line.
        val pdf = "%PDF-1.4 Rechnung".toByteArray()
        (shadowOf(run.webView).getJavascriptInterface("App") as AppJsInterface).downloadBlob(Base64.encodeToString(pdf, Base64.NO_WRAP), "Rechnung")
        idle(1)
        // downloadBlob writes nothing yet; it asks the system for a document to create, and the
        // bytes are written only once that result returns.
        val request = shadowOf(run.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        // The user picks a document: the system's file picker answers with its URI.
        val chosen = File(RuntimeEnvironment.getApplication().cacheDir, "chosen.pdf")
        // receiveResult hands the picker's answer to the activity's result handling, which writes
        // the blob to the chosen URI.
        shadowOf(run.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        // Waits until the file exists and holds exactly the decoded bytes.
        idleUntil { chosen.exists() && chosen.readBytes().contentEquals(pdf) }
    }

    @Test
    fun theNotificationPermissionAnswerIsSentToThePushBackend() {
        // Registering a token first gives the push backend a consumer that this test can find.
        messaging().onNewToken("token-permission")
        run.toPortal()
        // Reaching the portal makes the app ask for POST_NOTIFICATIONS, and the test answers in
        // the user's place.
        val request = shadowOf(run.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        run.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial must arrive as permission false on this token's consumer; single also fails
        // if the token appears more than once.
        idleUntil { TestSimonApplication.pushBackend.consumers.values.single { it.token == "token-permission" }.permission == false }
    }

    @Test
    fun thePageSharesTextAndFilesThroughTheChooser() {
        run.toPortal()
        idleUntil { loaded != null }
        val file = Base64.encodeToString("%PDF-1.4".toByteArray(), Base64.NO_WRAP)
        val pdf = """{"fileData":"$file","fileName":"tarif.pdf","fileType":"application/pdf"}"""
        // Calls App.share with the given files and returns the send Intent, which the app wraps in
        // a chooser under EXTRA_INTENT.
        val share = { files: String ->
            (shadowOf(run.webView).getJavascriptInterface("App") as AppJsInterface)
                .share("""{"text":"Mein Tarif","url":"https://x.example/t","title":"","files":[$files]}""")
            idle(1)
            shadowOf(run.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        }
        val send = share(pdf)
        // text and url are joined by one space, and the empty title adds nothing.
        assertEquals("Mein Tarif https://x.example/t", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("application/pdf", send.type)
        // The file is sent as a URI, and reading it back through the content resolver must give
        // the decoded bytes.
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("%PDF-1.4", run.activity.contentResolver.openInputStream(shared)!!.use { it.readBytes().decodeToString() })

        // Two files turn the send into ACTION_SEND_MULTIPLE, with the URIs in the page's order and
        // each named by its fileName.
        val both = share(pdf + "," + pdf.replace("tarif.pdf", "rechnung.pdf"))
        assertEquals(Intent.ACTION_SEND_MULTIPLE, both.action)
        assertEquals(listOf("tarif.pdf", "rechnung.pdf"), both.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment })
    }

    @Test
    fun thePagesTagsReachThePushBackendThroughWindowRalsaVia() {
        messaging().onNewToken("token-bridge")
        run.toPortal()
        idleUntil { loaded != null }
        (shadowOf(run.webView).getJavascriptInterface("RalsaVia") as RalsaViaJsBridge).addTag("tarif", "L")
        idleUntil { TestSimonApplication.pushBackend.consumers.values.single { it.token == "token-bridge" }.tags["tarif"] == "L" }
    }
}
