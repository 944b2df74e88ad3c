package de.jalvenex.android

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.PushBackend

/**
 * The host's part of `./start`: starts the backend stand-ins on loopback, points the app at them
 * through its own settings, launches SimonApplication and MainActivity, prints the screen, writes
 * it as a PNG, then reads a user's actions from standard input and prints the screen after each:
 *   tap ID | type ID TEXT | back | wait MS | screenshot FILE | maintenance on|off
 *   | remote KEY VALUE (what the remote config server answers from then on) | quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartHost {

    @Test
    fun run() {
        val push = PushBackend().also { it.start() }
        val app = AppRun()
        // What the run sets before the app starts: ./start [--maintenance] [--backend-down] [--remote KEY=VALUE]...
        val args = System.getProperty("start.args", "").split(" ").filter { it.isNotEmpty() }
        args.forEachIndexed { i, arg ->
            when (arg) {
                "--maintenance" -> app.backend.maintenanceActive = true
                "--backend-down" -> app.backend.close()
                "--remote" -> args.getOrNull(i + 1)?.split("=", limit = 2)?.let { FirebaseRemoteConfig.remoteValues[it[0]] = it.getOrElse(1) { "" } }
            }
        }
        app.launch()
        settle(app, 1500)
        show(app)
        screenshot(app, File("start.png"))
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            val parts = line.split(" ", limit = 3)
            try {
                when (parts[0]) {
                    "quit", "exit" -> break
                    "tap" -> find(app, parts[1]).performClick()
                    "type" -> (find(app, parts[1]) as EditText).setText(parts.getOrElse(2) { "" })
                    "back" -> ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
                        ?: app.activity.onBackPressedDispatcher.onBackPressed()
                    "wait" -> Unit
                    "screenshot" -> screenshot(app, File(parts.getOrElse(1) { "start.png" }))
                    "maintenance" -> app.backend.maintenanceActive = parts.getOrNull(1) == "on"
                    "remote" -> FirebaseRemoteConfig.remoteValues[parts[1]] = parts.getOrElse(2) { "" }
                    "" -> Unit
                    else -> println("unknown action: $line")
                }
            } catch (e: Exception) {
                println("! ${e.javaClass.simpleName}: ${e.message}")
            }
            settle(app, parts.getOrNull(1)?.toLongOrNull()?.takeIf { parts[0] == "wait" } ?: 500)
            show(app)
        }
        app.close()
        push.close()
    }

    /** Lets the app run for [millis] of its time, while network answers arrive in real time. */
    private fun settle(app: AppRun, millis: Long) {
        repeat((millis / 100).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
    }

    private fun idName(view: View) = if (view.id == View.NO_ID) null else
        runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun find(app: AppRun, name: String): View {
        fun search(view: View): View? {
            if (view.isShown && idName(view) == name) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) search(view.getChildAt(i))?.let { return it }
            return null
        }
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, app.activity.window.decorView)
        return roots.firstNotNullOfOrNull(::search) ?: error("no visible view with id $name")
    }

    private fun show(app: AppRun) {
        val destination = app.navController.currentDestination?.let { app.activity.resources.getResourceEntryName(it.id) }
        println("=== screen: $destination")
        fun dump(view: View, depth: Int) {
            if (!view.isShown) return
            val id = idName(view)
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
            if (id != null || text != null || view is ComposeView) {
                println("  ".repeat(depth) + listOfNotNull(view.javaClass.simpleName, id?.let { "#$it" }, text?.let { "\"$it\"" }).joinToString(" "))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1)
        }
        dump(app.activity.window.decorView, 0)
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
            println("  [dialog] ${shadowOf(it).title ?: ""} ${shadowOf(it).message ?: ""}")
        }
    }

    private fun screenshot(app: AppRun, file: File) {
        val view = app.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screen written to ${file.absolutePath})")
    }
}
