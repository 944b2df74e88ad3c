/*
 * Report kinds serialize as the strings "0", "1" and "2" rather than their names.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class ReportType {
    @SerialName("0") DELIVERED,
    @SerialName("1") OPENED,
    @SerialName("2") DISMISSED,
}
