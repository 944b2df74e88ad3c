/*
 * Serializable report with short keys, t for type and i for batch id; both are optional.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Report(
    @SerialName("t")
    val type: ReportType? = null,
    @SerialName("i")
    val batchId: String? = null,
)
