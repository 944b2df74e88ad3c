/*
 * Carries a numeric error code and message; @Keep preserves the class and its field names through
 * code shrinking.
 */
package de.jalvenex.android.exception

import androidx.annotation.Keep

@Keep
data class RetrofitHttpErrorModel(
    val code: Int,
    val message: String
)
