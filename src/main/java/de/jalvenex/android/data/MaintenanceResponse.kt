package de.jalvenex.android.data

import Va.c_2
import androidx.annotation.Keep

/**
 * notBefore and notAfter stay plain strings; no time parsing happens here.
 */
@Keep
data class MaintenanceResponse(
    @c_2("active") val active: Boolean,
    @c_2("notBefore") val notBefore: String,
    @c_2("notAfter") val notAfter: String,
)
