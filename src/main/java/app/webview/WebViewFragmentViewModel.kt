/*
 * Backs a web view screen: it hands stored tokens to the page as a script, builds share intents
 * from shared text and files, stages a PDF's base64 content in SecuredPreferences and later writes
 * it to a chosen URI, and refreshes the stored msisdn from a network query. State passes through
 * SecuredPreferences rather than fields, so writeBlobToUri only has content to decode after
 * storePdf has stored it. Sharing runs createShareIntent, which calls attachFiles, which saves
 * each file through getFileUri.
 */
package app.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.auth.FileInfo
import app.push.AttachmentWriter
import app.push.RalsaViaUnleashWrapper
import app.push.EzTags
import app.push.SecuredPreferences
import app.repository.Repository
import app.viewmodel.BaseViewModel
import app.widget.GetMsisdnDataQuery
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.data.SharingData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import java.time.ZonedDateTime
import java.io.IOException

class WebViewFragmentViewModel(
    private val repository: Repository,
    private val apolloClient: ApolloClient,
    private val ralsaVia: RalsaViaUnleashWrapper
) : BaseViewModel() {

    override fun getRepository() = repository

    fun buildAuthenticatedScript(): String {
        val accessToken = SecuredPreferences.getAccessToken()
        val refreshToken = SecuredPreferences.getRefreshToken()

        // The result calls the page's authenticated function with the access token first and the
        // refresh token second, each as a single-quoted string argument.
        return "window.WebView.authenticated('$accessToken', '$refreshToken');"
    }

    fun saveTimestamp() {
        val timestamp = System.currentTimeMillis()
        SecuredPreferences.setLastTimestamp(timestamp)
    }

    @Throws(IOException::class)
    fun createShareIntent(context: Context, data: SharingData?): Intent {
        var intent = Intent()
        intent.apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
        }

        // With no data, the intent carries only the send action and the plain-text type, with no
        // text or files.
        data ?: return intent

        // Null or empty parts are dropped before joining, e.g. text "Hi", url null, title "Bill"
        // gives "Hi Bill". If all three are empty, the extra is an empty string.
        val extraText = listOf(data.text ?: "", data.url ?: "", data.title ?: "")
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        intent.putExtra(Intent.EXTRA_TEXT, extraText)

        intent = attachFiles(intent, context, data)

        return intent
    }

    @Throws(IOException::class)
    fun attachFiles(intent: Intent, context: Context, data: SharingData): Intent {
        val files = data.files
        if (files.isNullOrEmpty()) return intent

        val fileUris = ArrayList<Uri>()
        files.forEach { file ->
            val fileUri = getFileUri(context, file)
            fileUri?.let {
                fileUris.add(fileUri)
                intent.apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    // One file goes with its own type, several files with any type.
                    type = if (fileUris.size == 1) file.fileType else "*/*"
                }
            }
        }
        // Several files go out together as one list, with the send-multiple action.
        if (fileUris.size > 1) {
            // The list of all saved URIs replaces the single stream extra left by the loop.
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris)
        }

        return intent
    }

    private fun buildPdfFileName(title: String): String {
        val timestamp = ZonedDateTime.now().toEpochSecond()
        // Only the part before the first dot is kept, e.g. title "bill.v2.pdf" gives "bill"
        // followed by the current epoch second and ".pdf".
        val baseName = title.split(".")[0]
        return "$baseName$timestamp.pdf"
    }

    @Throws(IOException::class)
    fun getFileUri(context: Context, fileInfo: FileInfo): Uri? {
        // A new writer is built on each call, and its IOException reaches the caller.
        return AttachmentWriter(context).saveAttachment(fileInfo.fileName, fileInfo.fileData, fileInfo.fileType)
    }

    fun storePdf(base64Blob: String, fileName: String): String {
        val pdfFileName = buildPdfFileName(fileName)
        // Only the content is stored; the derived file name is returned and not saved, so the
        // caller must keep it.
        SecuredPreferences.setBlob64Encoded(base64Blob)

        return pdfFileName
    }

    fun lastFourDigits(msisdn: String): String {
        return try {
            val len = msisdn.length
            // Fewer than four characters makes substring throw, giving "": "12345678" gives
            // "5678", "123" gives "".
            msisdn.substring(len - 4, len)
        } catch (exception: Exception) {
            ""
        }
    }

    fun correctMsisdn() = viewModelScope.launch(Dispatchers.IO) {

        // In maintenance mode no query is made and stored data stays as it is.
        if (SecuredPreferences.isMaintenanceMode()) {
            return@launch
        }

        try {
            val response = apolloClient.query(GetMsisdnDataQuery())
                .fetchPolicy(FetchPolicy.NetworkFirst)
                .execute()

            // Only when every level of the response is non-null are the msisdn, the correction
            // flag and both tags set; otherwise nothing changes.
            response.data?.currentCustomer?.contract?.msisdn?.let {
                SecuredPreferences.setMsisdn(it)
                SecuredPreferences.setMsisdnCorrection(true)
                ralsaVia.addTag(EzTags.msisdnTag())
                ralsaVia.addTag(EzTags.msisdnCorrectionTag())
            }
        } catch (e: Exception) {
            // Any failure, including network errors, is recorded and not rethrown, so the launched
            // job completes normally.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /** Maintenance began: the session ends, as the splash ends it. */
    fun onMaintenanceActivated() = SecuredPreferences.clearTokens()

    fun login(msisdnInput: String, passwordInput: String) = getRepository().login(msisdnInput, passwordInput)

    fun writeBlobToUri(destination: Uri, success: Boolean, activity: FragmentActivity?) {
        // A null activity means nothing is read or written.
        activity?.let {
            val content = SecuredPreferences.getBlob64Encoded()
            if (content == null) {
                FirebaseCrashlytics.getInstance().log("blob64Encoded is null")
                return
            }
            try {
                val fileContent = Base64.decode(content, Base64.DEFAULT)

                // The content is decoded even when success is false, but only a true flag writes
                // it; a null output stream ends the call silently, and use closes the stream after
                // writing.
                if (success) {
                    val outputStream = activity.contentResolver.openOutputStream(destination) ?: return
                    outputStream.use { it.write(fileContent) }
                }
            } catch (exception: Exception) {
                // A decode or write failure is printed, and the stored content is logged to
                // Crashlytics if still present.
                exception.printStackTrace()
                SecuredPreferences.getBlob64Encoded()?.let { FirebaseCrashlytics.getInstance().log(it) }
            }
        }
    }
}
