/*
 * Holds either a value or an exception. failure reports the exception to ExceptionHandler,
 * HttpException at LOW severity and others at the default. onSuccess and onFailure return the same
 * instance so calls can be chained.
 */
package cloud.ralsavia.core.data.http

import cloud.ralsavia.core.exceptions.ExceptionHandler
import cloud.ralsavia.core.exceptions.HttpException

data class Result<T>(
    private val value: T?,
    private val exception: Exception?
) {


    /**
     * Both flags are fixed at construction from nullness, so success(null) is neither a success
     * nor a failure.
     */
    val isSuccess: Boolean = value != null
    val isFailure: Boolean = exception != null

    private fun throwIsFailure() { if (exception != null) throw exception }
    fun exceptionOrNull() = exception

    val orNull: T? get() = if (isSuccess) value else null
    val orThrow: T get() {
        throwIsFailure()
        return value!!
    }


    companion object {
        fun<T> success(value: T) = Result(value, null)
        fun<T> failure(e: Exception?): Result<T> {
            if (e is HttpException) {
                ExceptionHandler.handleException(e, severity = ExceptionHandler.Severity.LOW)
            } else if (e != null) {
                ExceptionHandler.handleException(e)
            } else {
                val exception = Exception("Exception null in Result.failure")
                ExceptionHandler.handleException(exception, severity = ExceptionHandler.Severity.MEDIUM)
            }
            return Result(null, e)
        }
    }



    fun onFailure(block: (Exception) -> Unit): Result<T> {
        if (isFailure) block(exception!!)
        return this
    }

    fun onSuccess(block: (T) -> Unit): Result<T> {
        if (isSuccess) block(value!!)
        return this
    }
}
