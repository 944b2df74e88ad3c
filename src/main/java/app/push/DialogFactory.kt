package app.push

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/** The app's dialogs: maintenance, updates, leaving, login errors and messages. */
class DialogFactory(private val context: Context) {

    private fun dialog(title: String, message: String, cancelable: Boolean = true, onOk: () -> Unit = {}): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                onOk()
            }
            .create()

    /** The maintenance started while a session existed: the user has to log in again afterwards. */
    fun createInfoDialog() = dialog("Wartungsarbeiten", "Wir führen gerade Wartungsarbeiten durch. Bitte melde dich danach erneut an.")

    fun createMaintenanceDialog() = dialog("Wartungsarbeiten", "Wir führen gerade Wartungsarbeiten durch. Bitte versuche es später noch einmal.")

    /** This version is below the minimum: the only way on is the store. */
    fun createUpdateRequiredDialog() =
        dialog("Update erforderlich", "Bitte aktualisiere die App, um sie weiter zu nutzen.", cancelable = false) { openStore() }

    fun createForceUpdateDialog() =
        dialog("Update erforderlich", "Diese Version wird nicht mehr unterstützt. Bitte aktualisiere die App.") { openStore() }

    fun createExitDialog(): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage("Möchtest du die App beenden?")
            .setPositiveButton("Beenden") { _, _ -> (context as? Activity)?.finish() }
            .setNegativeButton("Abbrechen") { dialog, _ -> dialog.dismiss() }
            .create()

    fun createMessageDialog(message: String) = dialog("", message)

    fun createLoginErrorDialog() = dialog("Anmeldung fehlgeschlagen", "Rufnummer oder Passwort sind nicht korrekt.")

    fun createLeavePageDialog() = dialog("Hinweis", "Du bist bereits angemeldet. Um zur Anmeldung zurückzukehren, melde dich bitte ab.")

    fun createPasswordChangedDialog(onConfirmed: () -> Unit) =
        dialog("Passwort geändert", "Bitte melde dich mit deinem neuen Passwort an.", cancelable = false, onOk = onConfirmed)

    private fun openStore() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
        }
    }

    companion object {
        /** The app's own notification question, below Android 13. */
        fun showNotificationPermissionDialog(fragment: Fragment, callback: (accepted: Boolean) -> Unit) =
            fragment.showNotificationPermissionDialog(callback)
    }
}
