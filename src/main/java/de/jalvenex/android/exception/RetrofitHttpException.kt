/*
 * Wraps a Retrofit HTTP failure together with its raw error body text, and converts that text into
 * a caller-chosen type with Gson on demand.
 */
package de.jalvenex.android.exception

import com.google.gson.Gson
import logging.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.HttpException

/**
 * An exception type which contains the errorBody of an retrofit exception
 */
class RetrofitHttpException(cause: HttpException, val errorBody: String?) : Exception(cause) {
    fun <T> parseErrorBody(type: Class<T>): T? {
        return try {
            // A null errorBody makes Gson return null instead of throwing.
            Gson().fromJson(errorBody, type)
        } catch (e: Exception) {
            Logger.e(e)
            FirebaseCrashlytics.getInstance()
                .log("Couldn't convert errorBody to object. errorBody:$errorBody")
            FirebaseCrashlytics.getInstance().recordException(e)
            // Both malformed and absent bodies yield null, so callers cannot tell the two cases
            // apart.
            null
        }
    }
}
