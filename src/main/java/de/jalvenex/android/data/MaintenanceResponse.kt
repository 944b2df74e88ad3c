/*
 * Gson-mapped maintenance status: an active flag plus notBefore and notAfter bounds, kept as raw
 * strings.
 */
package de.jalvenex.android.data

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class MaintenanceResponse(
    @SerializedName("active") val active: Boolean,
    @SerializedName("notBefore") val notBefore: String,
    @SerializedName("notAfter") val notAfter: String,
)
