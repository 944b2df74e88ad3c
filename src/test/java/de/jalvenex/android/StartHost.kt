/*
 * An interactive session run as one Robolectric test. It sets up the servers and device state,
 * applies the start.args options, launches the app, prints the screen and saves a PNG. Then each
 * line read from standard input is dispatched on its first word; after it, the looper is advanced
 * and the screen, widgets and optionally the push consumers are printed. Exceptions from one
 * command are printed and the session continues. It ends on quit, exit or end of input, then
 * closes the app run and the image server. find and the screen printer both walk the view tree;
 * find looks in the latest showing dialog first.
 */
package de.jalvenex.android

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import de.jalvenex.android.widget.Widget3x2
import de.jalvenex.android.widget.Widget4x2
import cloud.ralsavia.android.activity.PairingDeviceActivity
import cloud.ralsavia.android.activity.TrampolineActivity
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.backend.FileServer

/**
 * The host's part of `./start`: starts the backend stand-ins on loopback, points the app at them
 * through its own settings, launches SimonApplication and MainActivity, prints the screen, writes
 * it as a PNG, then reads a user's actions from standard input and prints the screen after each:
 *   tap ID | type ID TEXT | back | wait MS | screenshot FILE | maintenance on|off
 *   | remote KEY VALUE (what the remote config server answers from then on)
 *   | token TOKEN | push notification|command JSON (what FCM hands the messaging service)
 *   | click N | dismiss N (the Nth posted notification) | open URL (a link, e.g. the pairing link)
 *   | permission grant|deny (the answer to the system's permission request) | pushstate
 *   | widget add 3x2|4x2 | widget remove ID (a launcher placing or removing a home-screen widget)
 *   | finger yes|no (a recognised finger on the biometric prompt, or cancelling it)
 *   | js OBJECT METHOD [ARG...] (the page's script calling window.OBJECT.METHOD; the last ARG takes the rest of the line)
 *   | page loaded | page error URL (the web engine reporting the last requested page, or a failed one)
 *   | choose FILE (the document picker's answer to the pending request) | quit
 * The activity the app last started outside itself (share chooser, picker, store, browser) is listed with the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    @Test
    fun run() {
        // The push server comes from TestSimonApplication rather than being created here;
        // pushstate prints what it holds.
        val push = TestSimonApplication.pushBackend
        val images = FileServer(File(stubsDir, "data/images")).start()
        println("(push stand-in at ${push.url}; pictures from stubs/data/images at ${images.url})")
        val app = AppRun()
        // The display's frames come as its clock advances, so an endless animation lets time pass.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        // This phone has a fingerprint enrolled.
        fingerprintEnrolled()
        // What the run sets before the app starts: ./start [--maintenance] [--backend-down] [--remote KEY=VALUE]...
        val args = System.getProperty("start.args", "").split(" ").filter { it.isNotEmpty() }
        // Options are scanned by index so that --remote can read the next word. limit = 2 lets the
        // value contain '=', and a word without '=' yields an empty value.
        args.forEachIndexed { i, arg ->
            when (arg) {
                "--maintenance" -> app.backend.maintenanceActive = true
                "--backend-down" -> app.backend.close()
                "--remote" -> args.getOrNull(i + 1)?.split("=", limit = 2)?.let { FirebaseRemoteConfig.remoteValues[it[0]] = it.getOrElse(1) { "" } }
            }
        }
        // The screen is printed after 1.5 s of app time, so startup work and splash navigation
        // have had a chance to run.
        app.launch()
        settle(app, 1500)
        show(app)
        screenshot(app, File("start.png"))
        val input = System.`in`.bufferedReader()
        val widgets = mutableListOf<Int>()
        while (true) {
            print("> ")
            // A null line means standard input has ended, which ends the session like quit does.
            val line = input.readLine()?.trim() ?: break
            // limit = 3 keeps spaces in the last part: "type ID a b" sets the text "a b". A
            // missing part throws, and the catch below reports it.
            val parts = line.split(" ", limit = 3)
            try {
                when (parts[0]) {
                    "quit", "exit" -> break
                    "tap" -> find(app, parts[1]).performClick()
                    "type" -> (find(app, parts[1]) as EditText).setText(parts.getOrElse(2) { "" })
                    "back" -> ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.onBackPressed()
                        ?: app.activity.onBackPressedDispatcher.onBackPressed()
                    "wait" -> Unit
                    "screenshot" -> screenshot(app, File(parts.getOrElse(1) { "start.png" }))
                    "maintenance" -> app.backend.maintenanceActive = parts.getOrNull(1) == "on"
                    "remote" -> FirebaseRemoteConfig.remoteValues[parts[1]] = parts.getOrElse(2) { "" }
                    "token" -> messaging().onNewToken(parts[1])
                    "push" -> messaging().onMessageReceived(RemoteMessage.Builder("app@fcm").addData(parts[1], parts[2]).build())
                    "click" -> {
                        // Starts the trampoline from the notification's saved PendingIntent
                        // intent, as the system would. Whatever it starts next is delivered to the
                        // running MainActivity.
                        Robolectric.buildActivity(TrampolineActivity::class.java, shadowOf(notification(parts[1]).contentIntent).savedIntent).setup()
                        shadowOf(app.activity.application).nextStartedActivity?.let(app::newIntent)
                    }
                    "dismiss" -> notification(parts[1]).deleteIntent.send()
                    "open" -> Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])).let {
                        // A link that resolves to PairingDeviceActivity opens that activity; any
                        // other link goes to MainActivity as a new intent.
                        if (app.activity.packageManager.resolveActivity(it, 0)?.activityInfo?.name == PairingDeviceActivity::class.java.name) {
                            Robolectric.buildActivity(PairingDeviceActivity::class.java, it).setup()
                        } else app.newIntent(it)
                    }
                    "permission" -> shadowOf(app.activity).lastRequestedPermission?.let {
                        val result = if (parts[1] == "grant") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                        // The same answer is given for every permission in the last request.
                        app.activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { result })
                    } ?: println("no permission request")
                    "pushstate" -> Unit
                    "finger" -> app.finger(parts[1] == "yes")
                    "page" -> if (parts[1] == "loaded") app.pageLoads() else app.pageFails(parts[2])
                    "js" -> line.split(" ", limit = 4).let { words ->
                        val bridge = shadowOf(app.webView).getJavascriptInterface(words[1])
                        // Takes the first public method with that name, so overloads are not told
                        // apart.
                        val method = bridge.javaClass.methods.first { it.name == words[2] }
                        // The rest of the line is split into at most parameterCount words, and the
                        // last keeps the remainder. With two parameters, "a b c" gives "a" and "b
                        // c".
                        val args = if (method.parameterCount == 0) emptyList() else words[3].split(" ", limit = method.parameterCount)
                        // Words are converted by parameter type: toBooleanStrict accepts only
                        // "true" or "false", and Int uses toInt. Too few words make invoke throw,
                        // which is caught below.
                        println("= " + method.invoke(bridge, *args.zip(method.parameterTypes) { word, type ->
                            when (type) { Boolean::class.java -> word.toBooleanStrict(); Int::class.java -> word.toInt(); else -> word }
                        }.toTypedArray()))
                    }
                    "choose" -> shadowOf(app.activity).nextStartedActivityForResult?.let {
                        // Answers the pending request with RESULT_OK and the file's absolute URI.
                        shadowOf(app.activity).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(parts[1]).absoluteFile)))
                    } ?: println("no pending request")
                    "widget" -> parts.getOrElse(2) { "" }.let { arg ->
                        if (parts[1] == "add") widgets += app.addWidget(if (arg == "4x2") Widget4x2::class.java else Widget3x2::class.java)
                        else { app.removeWidget(arg.toInt()); widgets -= arg.toInt() }
                    }
                    "" -> Unit
                    else -> println("unknown action: $line")
                }
            } catch (e: Exception) {
                // Only the exception's type and message are printed, and the loop goes on.
                println("! ${e.javaClass.simpleName}: ${e.message}")
            }
            // Only wait uses its number as the time to run. Every other command runs 500 ms, and
            // wait without a valid number also runs 500.
            settle(app, parts.getOrNull(1)?.toLongOrNull()?.takeIf { parts[0] == "wait" } ?: 500)
            show(app)
            widgets.forEach { println("  [widget $it] ${app.widgetTexts(it)}") }
            // The paired devices are chained onto this statement, so they too are printed only for
            // pushstate.
            if (parts[0] == "pushstate") push.consumers.values.forEach {
                println("  [push consumer ${it.id}] token=${it.token} tags=${it.tags} optOut=${it.optOut} permission=${it.permission} reports=${it.reports}")
            }.also { push.pairedDevices.forEach { println("  [paired device] $it") } }
        }
        app.close()
        images.close()
    }

    private fun notifications() =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * N counts from 1 in the order the notifications were posted, as in the printed list.
     */
    private fun notification(number: String) = notifications()[number.toInt() - 1]

    /** Lets the app run for [millis] of its time, while network answers arrive in real time. */
    private fun settle(app: AppRun, millis: Long) {
        // millis/100 rounds, at least one, each 100 ms simulated plus 30 ms real. For example, 500
        // gives 5 rounds and 50 gives 1.
        repeat((millis / 100).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    /**
     * Null for views without an id or with an id that is not a resource entry.
     */
    private fun idName(view: View) = if (view.id == View.NO_ID) null else
        runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun find(app: AppRun, name: String): View {
        fun search(view: View): View? {
            // Depth-first in child order; the first shown view with that entry name wins.
            if (view.isShown && idName(view) == name) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) search(view.getChildAt(i))?.let { return it }
            return null
        }
        // The latest showing dialog is searched before the activity, so its views take precedence
        // over same-named ones behind it.
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, app.activity.window.decorView)
        return roots.firstNotNullOfOrNull(::search) ?: error("no visible view with id $name")
    }

    private fun show(app: AppRun) {
        val destination = app.navController.currentDestination?.let { app.activity.resources.getResourceEntryName(it.id) }
        println("=== screen: $destination")
        fun dump(view: View, depth: Int) {
            // A hidden view's whole subtree is skipped.
            if (!view.isShown) return
            val id = idName(view)
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
            // Only views with an id, non-empty text or a ComposeView are printed. Children are
            // still visited one level deeper, so the indentation follows the real nesting.
            if (id != null || text != null || view is ComposeView) {
                println("  ".repeat(depth) + listOfNotNull(view.javaClass.simpleName, id?.let { "#$it" }, text?.let { "\"$it\"" }).joinToString(" "))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
        }
        dump(app.activity.window.decorView, 0)
        app.activity.findViewById<WebView>(R.id.web_view)?.let { println("  [web view] ${shadowOf(it).lastLoadedUrl}") }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            println("  [dialog] ${shadowOf(it).title ?: ""} ${shadowOf(it).message ?: ""}")
        }
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }?.let {
            // The appcompat dialog has no shadow title or message, so they are read from its
            // views.
            println("  [dialog] ${it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text ?: ""} ${it.findViewById<TextView>(android.R.id.message)?.text ?: ""}")
        }
        // Peek leaves the intent in place, so it is listed after every command until something
        // takes it, such as the next started activity read by click.
        shadowOf(app.activity).peekNextStartedActivity()?.let { println("  [started] ${describe(it)}") }
        // Numbered from 1 so that the numbers match what click and dismiss accept.
        notifications().forEachIndexed { i, n ->
            println("  [notification ${i + 1}] ${n.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}" +
                if (n.extras.get(Notification.EXTRA_PICTURE) != null) " (with picture)" else "")
        }
    }

    /** An intent's action, data, type and extras, an inner intent (a chooser's) described the same way. */
    private fun describe(intent: Intent): String = listOfNotNull(intent.action, intent.data, intent.type).joinToString(" ") +
        (intent.extras?.let { extras -> extras.keySet().joinToString(", ", " {", "}") { key ->
            "$key=" + extras.get(key).let { if (it is Intent) describe(it) else if (it is Array<*>) it.contentToString() else it }
        } } ?: "")

    private fun screenshot(app: AppRun, file: File) {
        val view = app.activity.window.decorView
        // Sizes are raised to at least 1 because createBitmap rejects a zero width or height, as
        // before the first layout.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Quality 100 makes no difference for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screen written to ${file.absolutePath})")
    }
}
