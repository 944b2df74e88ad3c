/*
 * Ktor resource for /v2/consumer/token; its empty body means no path or query values.
 */
package cloud.ralsavia.core.resources

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/v2/consumer/token")
class TokenResource
