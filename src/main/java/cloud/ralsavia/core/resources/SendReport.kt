/*
 * Parameterless Ktor resource naming the /v2/consumer/reports endpoint for typed requests or
 * routing.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/v2/consumer/reports")
class SendReport
